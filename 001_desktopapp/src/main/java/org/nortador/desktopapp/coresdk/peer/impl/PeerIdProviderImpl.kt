/*
 * Overrides the read-only peer id stream with a writable state flow that starts at null.
 */
package org.nortador.desktopapp.coresdk.peer.impl

import kotlinx.coroutines.flow.MutableStateFlow
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.peer.PeerIdProvider

class PeerIdProviderImpl(stageConfig: StageConfig) : PeerIdProvider {
    override val peerIdStream = MutableStateFlow<String?>(null)
}
