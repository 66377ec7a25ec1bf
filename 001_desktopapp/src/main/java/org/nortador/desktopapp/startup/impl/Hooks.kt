/*
 * Start-up hooks, each implementing Hook. RestoreStateHook holds a CompletableDeferred that
 * interruptDelay completes. Four hooks take an interval as a Long property: the update, firmware
 * update, frozen-remote and resource usage hooks. The others are built from shortcut, remote
 * config, battery level and macOS startup item collaborators, with the login state feeding the
 * shortcut and remote config hooks.
 */
package org.nortador.desktopapp.startup.impl

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import org.nortador.common.crashreporter.CrashReporter
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.usb.USBStaticRemoteInfoProvider
import org.nortador.desktopapp.crashreporter.ThreadDumpRecorder
import org.nortador.desktopapp.http.InstantHelper
import org.nortador.desktopapp.http.RefreshTokenProvider
import org.nortador.desktopapp.service.FirmwareUpdateService
import org.nortador.desktopapp.service.MsixInstallationInformation
import org.nortador.desktopapp.service.RestartFunction
import org.nortador.desktopapp.service.ShortcutService
import org.nortador.desktopapp.service.UpdateService
import org.nortador.desktopapp.service.impl.RCUServiceImpl
import org.nortador.desktopapp.startup.Hook
import org.nortador.desktopapp.state.DongleState
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveMacOsStartupItemNotificationUseCase
import org.nortador.sharedui.viewmodels.usecases.RequestAttentionNotificationUseCase
import org.nortador.sharedui.viewmodels.usecases.StatusDiagnosticEvents

/** Restores the signed-in state, waiting [authWorkerScheduleMillis] unless the delay is interrupted. */
class RestoreStateHook(refreshTokenProvider: RefreshTokenProvider, val authWorkerScheduleMillis: Long) : Hook {
    /**
     * The deferred starts incomplete; every coroutine awaiting it resumes once it completes.
     */
    val restoreDelay = CompletableDeferred<Unit>()

    /**
     * This can be called before any wait begins: the deferred stays completed, so a later await
     * returns at once.
     */
    fun interruptDelay() {
        // complete takes effect only once; later calls return false and change nothing, so calling
        // interruptDelay again has no further effect.
        restoreDelay.complete(Unit)
    }
}

/**
 * Combines the update service with attention notifications, diagnostic events and the MSIX
 * installation check.
 */
class CheckForUpdatesHook(
    stageConfig: StageConfig,
    updateService: UpdateService,
    requestAttentionNotificationUseCase: RequestAttentionNotificationUseCase,
    statusDiagnosticEvents: StatusDiagnosticEvents,
    msixInstallationInformation: MsixInstallationInformation,
    val checkForUpdatesPeriodMillis: Long,
) : Hook

/**
 * Takes the dongle connection observer alongside the firmware update service and the remote
 * config.
 */
class FirmwareUpdatesSyncHook(
    stageConfig: StageConfig,
    remoteConfig: RemoteConfig,
    firmwareUpdateService: FirmwareUpdateService,
    observeDongleConnectionStateUseCase: ObserveDongleConnectionStateUseCase,
    val checkForFirmwareUpdatesPeriod: Long,
) : Hook

/**
 * exitProcessOnError is a function supplied by the caller; the hook also takes a RestartFunction,
 * a crash reporter and a thread dump recorder.
 */
class RCUFrozenCheckHook(
    keyEventFlow: Flow<org.nortador.agent.KeyEvent>,
    val rcuFrozenCheckPeriod: Long,
    restartFunction: RestartFunction,
    usbDataReporter: USBStaticRemoteInfoProvider,
    crashReporter: CrashReporter,
    threadDumpRecorder: ThreadDumpRecorder,
    val exitProcessOnError: () -> Unit,
) : Hook

/**
 * Takes only its report interval, in milliseconds.
 */
class ResourceUsageHook(val resourceUsageReportPeriodMillis: Long) : Hook

/**
 * Built on the shortcut service, an InstantHelper and the login state observer.
 */
class ShortcutHook(
    shortcutService: ShortcutService,
    instantHelper: InstantHelper,
    observeLoginStateUseCase: ObserveLoginStateUseCase,
) : Hook

/**
 * Built on the remote config, the stage config and the login state observer.
 */
class FetchRemoteConfigHook(
    remoteConfig: RemoteConfig,
    stageConfig: StageConfig,
    observeLoginStateUseCase: ObserveLoginStateUseCase,
) : Hook

/**
 * RCUServiceImpl arrives as a Lazy, so building this hook does not create the service.
 */
class RCUBatteryLevelHook(uxServiceProvider: Lazy<RCUServiceImpl>, stageConfig: StageConfig, dongleState: DongleState) :
    Hook

/**
 * Built on the macOS startup-item notification use case alone.
 */
class SetMacOsStartupItemOneShotHook(
    observeMacOsStartupItemNotificationUseCase: ObserveMacOsStartupItemNotificationUseCase,
) : Hook
