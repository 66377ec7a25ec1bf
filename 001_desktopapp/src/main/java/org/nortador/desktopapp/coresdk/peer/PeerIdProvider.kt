package org.nortador.desktopapp.coresdk.peer

import kotlinx.coroutines.flow.StateFlow

interface PeerIdProvider {
    /** The id of the connected dongle, null while none is connected. */
    val peerIdStream: StateFlow<String?>
}
