/*
 * Sets up push-to-talk speech handling from speech listeners, audio stream adapters, a session
 * manager and microphone-permission use cases. SpeechListenerLocator chooses between listeners
 * such as NoOpSpeechListener and AudioStoreSpeechListener, and SpeechSessionManager receives that
 * locator. The session manager is also built from key events, the localization context, an audio
 * adapter, and microphone-permission and dongle-state flows. Its hasMicPermission parameter has
 * the same StateFlow<Boolean> type that both microphone use cases expose as hasRecordPermissions.
 */
package org.nortador.desktopapp.ptt

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.nortador.core.PrimaryClientCore
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.service.localization.LocalizationContext
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveTranscriptionModeUseCase
import org.nortador.soundrecorder.permissions.mac.GetMacOSVersion
import org.nortador.soundrecorder.permissions.mac.GetPermissionStatus
import org.nortador.soundrecorder.permissions.mac.RequestAccessForPermissionType

interface SpeechListener

class NoOpSpeechListener : SpeechListener

/**
 * audiosPath is given at construction and is exposed as a read-only property.
 */
class AudioStoreSpeechListener(val audiosPath: String) : SpeechListener

/** Picks the speech listener by whether recorded audio is stored. */
class SpeechListenerLocator(private val speechListeners: Map<Boolean, SpeechListener>, remoteConfig: RemoteConfig) {
    /**
     * getValue throws NoSuchElementException when the key is missing, so the map must hold entries
     * for both true and false; for example, a map holding only false makes locate(true) throw.
     */
    fun locate(storeAudio: Boolean): SpeechListener = speechListeners.getValue(storeAudio)
}

interface AudioStreamAdapter

object DefaultAudioStreamAdapter : AudioStreamAdapter

class WASAPIAudioStreamAdapter : AudioStreamAdapter

/**
 * coreProvider is a function, so the PrimaryClientCore is obtained when it is called rather than
 * being fixed at construction.
 */
class SpeechSessionManager(
    coreProvider: () -> PrimaryClientCore,
    keyEventFlow: Flow<org.nortador.agent.KeyEvent>,
    localizeContextFlow: StateFlow<LocalizationContext>,
    audioStreamAdapter: AudioStreamAdapter,
    hasMicPermission: StateFlow<Boolean>,
    dongleConnected: StateFlow<Boolean>,
    otmUseCase: ObserveTranscriptionModeUseCase,
    remoteConfig: RemoteConfig,
    speechListenerLocator: SpeechListenerLocator,
)

class GrantedMicrophoneAccessUseCase : ObserveMicrophonePermissionsStateUseCase {
    /**
     * Permission always reads as granted: the flow starts at true and is exposed only as a
     * read-only StateFlow.
     */
    override val hasRecordPermissions: StateFlow<Boolean> = MutableStateFlow(true)
}

class MacMicrophoneAccessUseCase(
    macOSWrapper: DesktopWrapper,
    getPermissionStatus: GetPermissionStatus,
    requestAccess: RequestAccessForPermissionType,
    getMacOSVersion: GetMacOSVersion,
) : ObserveMicrophonePermissionsStateUseCase {
    /**
     * getPermissionStatus is called once, during construction, and the flow starts with that
     * answer; a later change in system permission reaches the flow only if something sets it.
     */
    override val hasRecordPermissions: StateFlow<Boolean> = MutableStateFlow(getPermissionStatus())
}
