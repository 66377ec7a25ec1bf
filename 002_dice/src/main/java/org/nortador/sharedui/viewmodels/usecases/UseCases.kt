/*
 * Declares the use-case types that the shared view models depend on. Most are empty types that
 * carry nothing yet. A few carry flows: login state, microphone permission, restart broadcasts and
 * restart errors. awaitAccessToken turns the login state flow into a single suspending read of the
 * first token present.
 */
package org.nortador.sharedui.viewmodels.usecases

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

/**
 * A null accessToken is skipped by awaitAccessToken, which keeps waiting for a non-null one.
 */
data class LoginState(val accessToken: String?)

interface ObserveLoginStateUseCase {
    operator fun invoke(): Flow<LoginState>
}

/** Suspends until the login state holds an access token, then returns it. */
suspend fun awaitAccessToken(observeLoginStateUseCase: ObserveLoginStateUseCase): String =
    observeLoginStateUseCase().mapNotNull { it.accessToken }.first()

/**
 * A StateFlow always holds a current value, so callers can read .value without collecting.
 */
interface ObserveMicrophonePermissionsStateUseCase {
    val hasRecordPermissions: StateFlow<Boolean>
}

interface QuitOrRestartBroadcastUseCase {
    val restartBroadcasts: SharedFlow<Unit>

    fun broadcastRestart()
}

class ObserveRestartErrorUseCase {
    /**
     * With replay 1 the cache keeps only the latest Unit, so two reported errors still leave
     * exactly one entry for late collectors.
     */
    val restartErrors = MutableSharedFlow<Unit>(replay = 1)

    /**
     * tryEmit never suspends, so this can be called from ordinary code; its Boolean result is not
     * used.
     */
    fun triggerNotifyRestartError() {
        restartErrors.tryEmit(Unit)
    }
}

/**
 * As a fun interface it can be built from a lambda; the flow is produced anew at each invoke.
 */
fun interface ObserveCoreRenderRequestsUseCase {
    operator fun invoke(): Flow<Any>
}

interface GetApplicationName

interface OpenAccessibilitySettings

interface OpenScreenCaptureSettings

interface ObserveAccessibilityPermissionsUseCase

interface ObserveBrowserExtensionConnectionStateUseCase

interface ObserveConnectionStateUseCase

interface ObserveDongleConnectionStateUseCase

interface ObserveTranscriptionModeUseCase

interface ObserveUserTranscriptionUseCase

interface ObserveWidgetCommandsUseCase

class AccessibilityPermissionsRestartReminderUseCase

class ChangeAnnotationsPenColorUseCase

class ChangeAnnotationsToolUseCase

class ClearAnnotationsUseCase

class HideAnnotationsUseCase

class ShowAnnotationsUseCase

class UndoAnnotationsUseCase

class HideSpotlightUseCase

class ShowSpotlightUseCase

class UndoSpotlightUseCase

class HideDiceUseCase

class ShowDiceUseCase

class ObserveFeedbackUseCase

class ObserveMacOsStartupItemNotificationUseCase

class ObserveRcuBatteryLevelUseCase

class ObserveTranscriptionRenderUseCase

class RequestAttentionNotificationUseCase

class StatusDiagnosticEvents
