package org.nortador.desktopapp

import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.common.crashreporter.CrashReporter
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.DesktopAppAgent
import org.nortador.desktopapp.coresdk.agent.impl.AgentRepositoryImpl
import org.nortador.desktopapp.coresdk.agent.impl.ProcessedOperationsImpl
import org.nortador.desktopapp.coresdk.rcu.KeyEventProcessor
import org.nortador.desktopapp.coresdk.usb.USBStaticRemoteInfoProvider
import org.nortador.desktopapp.crashreporter.ThreadDumpRecorder
import org.nortador.desktopapp.display.ScreenResolutionWatcher
import org.nortador.desktopapp.http.InstantHelper
import org.nortador.desktopapp.http.RefreshTokenProvider
import org.nortador.desktopapp.os.AppErrorExit
import org.nortador.desktopapp.os.ExitStatus
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.service.FeatureFlagsService
import org.nortador.desktopapp.service.FirmwareUpdateService
import org.nortador.desktopapp.service.MsixInstallationInformation
import org.nortador.desktopapp.service.RestartFunction
import org.nortador.desktopapp.service.ShortcutService
import org.nortador.desktopapp.service.UpdateService
import org.nortador.desktopapp.startup.Hook
import org.nortador.desktopapp.startup.HookComposite
import org.nortador.desktopapp.startup.impl.CheckForUpdatesHook
import org.nortador.desktopapp.startup.impl.FetchRemoteConfigHook
import org.nortador.desktopapp.startup.impl.FirmwareUpdatesSyncHook
import org.nortador.desktopapp.startup.impl.RCUBatteryLevelHook
import org.nortador.desktopapp.startup.impl.RCUFrozenCheckHook
import org.nortador.desktopapp.startup.impl.ResourceUsageHook
import org.nortador.desktopapp.startup.impl.RestoreStateHook
import org.nortador.desktopapp.startup.impl.SetMacOsStartupItemOneShotHook
import org.nortador.desktopapp.startup.impl.ShortcutHook
import org.nortador.desktopapp.state.DongleState
import org.nortador.desktopapp.storage.EncryptedFeatureFlagsDao
import org.nortador.sharedui.res.Strings
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveMacOsStartupItemNotificationUseCase
import org.nortador.sharedui.viewmodels.usecases.RequestAttentionNotificationUseCase
import org.nortador.sharedui.viewmodels.usecases.StatusDiagnosticEvents

/**
 * The hook order in this list is the order HookComposite receives them. Two hooks are built inline
 * because their periods come from StageConfig and are converted to milliseconds here.
 */
private fun createHookComposite(scope: Scope, holder: ParametersHolder): HookComposite {
    return HookComposite(
        listOf<Hook>(
            scope.get<RestoreStateHook>(),
            CheckForUpdatesHook(
                stageConfig = scope.get<StageConfig>(),
                updateService = scope.get<UpdateService>(),
                requestAttentionNotificationUseCase = scope.get<RequestAttentionNotificationUseCase>(),
                statusDiagnosticEvents = scope.get<StatusDiagnosticEvents>(),
                msixInstallationInformation = scope.get<MsixInstallationInformation>(),
                checkForUpdatesPeriodMillis = scope.get<StageConfig>().applicationConfig.checkForUpdatesPeriod.minutes.inWholeMilliseconds,
            ),
            FirmwareUpdatesSyncHook(
                stageConfig = scope.get<StageConfig>(),
                remoteConfig = scope.get<RemoteConfig>(),
                firmwareUpdateService = scope.get<FirmwareUpdateService>(),
                observeDongleConnectionStateUseCase = scope.get<ObserveDongleConnectionStateUseCase>(),
                checkForFirmwareUpdatesPeriod = scope.get<StageConfig>().applicationConfig.checkForFirmwareUpdatesHoursPeriod.hours.inWholeMilliseconds
            ),
            scope.get<RCUFrozenCheckHook>(),
            scope.get<ResourceUsageHook>(),
            scope.get<ShortcutHook>(),
            scope.get<FetchRemoteConfigHook>(),
            scope.get<RCUBatteryLevelHook>(),
            scope.get<SetMacOsStartupItemOneShotHook>(),
        )
    )
}

/**
 * The auth worker schedule is given in minutes; 15 becomes 900,000 ms.
 */
private fun createRestoreStateHook(scope: Scope, holder: ParametersHolder): RestoreStateHook {
    return RestoreStateHook(
        scope.get<RefreshTokenProvider>(),
        scope.get<StageConfig>().applicationConfig.authWorkerSchedule.minutes.inWholeMilliseconds
    )
}

/**
 * Builds the hook that watches the remote's key events, using a fixed 30-second period (30,000 ms)
 * that StageConfig does not control.
 */
private fun createRcuFrozenCheckHook(scope: Scope,holder: ParametersHolder): RCUFrozenCheckHook {
    return RCUFrozenCheckHook(
        keyEventFlow = scope.get<KeyEventProcessor>().keyEventPropagator,
        rcuFrozenCheckPeriod = 30.seconds.inWholeMilliseconds,
        restartFunction = scope.get<RestartFunction>(),
        usbDataReporter = scope.get<USBStaticRemoteInfoProvider>(),
        crashReporter = scope.get<CrashReporter>(),
        threadDumpRecorder = scope.get<ThreadDumpRecorder>(),
        exitProcessOnError = {
            AppErrorExit.exitWithDialog(
                ExitStatus.RcuFrozen,
                Strings.DIALOG_RCU_FROZEN_MESSAGE,
            )
        },
    )
}

/**
 * Each call creates a new IO-dispatcher CoroutineScope that is not tied to the Koin scope's
 * lifecycle. HostOS is passed as the object itself, not resolved from Koin.
 */
private fun createScreenResolutionWatcher(scope: Scope, holder: ParametersHolder): ScreenResolutionWatcher {
    return ScreenResolutionWatcher(
        hostOS = HostOS,
        isolatedScope = CoroutineScope(Dispatchers.IO)
    )
}

private fun createRemoteConfig(scope: Scope, holder: ParametersHolder): RemoteConfig {
    return RemoteConfig(
        featureFlagsService = scope.get<FeatureFlagsService>(),
        encryptedFeatureFlagsDao = scope.get<EncryptedFeatureFlagsDao>()
    )
}

private fun createFetchRemoteConfigHook(scope: Scope, holder: ParametersHolder): FetchRemoteConfigHook {
    return FetchRemoteConfigHook(
        remoteConfig = scope.get<RemoteConfig>(),
        stageConfig = scope.get<StageConfig>(),
        observeLoginStateUseCase = scope.get<ObserveLoginStateUseCase>()
    )
}

private fun createShortcutHook(scope: Scope, holder: ParametersHolder): ShortcutHook {
    return ShortcutHook(
        shortcutService = scope.get<ShortcutService>(),
        instantHelper = scope.get<InstantHelper>(),
        observeLoginStateUseCase = scope.get<ObserveLoginStateUseCase>()
    )
}

private fun createResourceUsageHook(scope: Scope, holder: ParametersHolder): ResourceUsageHook {
    // A fixed one-minute report period (60,000 ms) that does not come from config.
    return ResourceUsageHook(resourceUsageReportPeriodMillis = 1.minutes.inWholeMilliseconds)
}

private fun createRcuBatteryLevelHook(scope: Scope, holder: ParametersHolder): RCUBatteryLevelHook {
    // inject() returns a Lazy, so the UX service provider is resolved on first access rather than
    // when this hook is constructed.
    return RCUBatteryLevelHook(
        uxServiceProvider = scope.inject(),
        stageConfig = scope.get<StageConfig>(),
        dongleState = scope.get<DongleState>()
    )
}

private fun createSetMacOsStartupItemOneShotHook(scope: Scope, holder: ParametersHolder): SetMacOsStartupItemOneShotHook {
    return SetMacOsStartupItemOneShotHook(
        observeMacOsStartupItemNotificationUseCase = scope.get<ObserveMacOsStartupItemNotificationUseCase>()
    )
}

private fun createProcessedOperationsImpl(scope: Scope, holder: ParametersHolder): ProcessedOperationsImpl {
    // A MutableSharedFlow with default settings has no replay, so a collector that subscribes
    // later does not see operations emitted before it subscribed.
    return ProcessedOperationsImpl(operations = MutableSharedFlow())
}

/**
 * Collects every DesktopAppAgent bound in Koin; if none are registered, the repository gets an
 * empty list.
 */
private fun createAgentRepositoryImpl(scope: Scope, holder: ParametersHolder): AgentRepositoryImpl {
    return AgentRepositoryImpl(
        agents = scope.getAll<DesktopAppAgent>()
    )
}
