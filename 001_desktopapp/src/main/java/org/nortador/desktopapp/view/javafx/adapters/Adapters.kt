/*
 * UI adapters implementing shared view-model use cases. GetSoloApplicationScreen answers with the
 * JavaFX primary screen. QuitOrRestartBroadcastUseCaseImpl publishes restart signals through a
 * replaying shared flow, which RestartFunctionNotificationDecorator triggers before a restart. The
 * observe use cases are built on state sources such as DongleState, the client core and the remote
 * config. Settings openers come in Mac, Windows and dummy variants, plus a reminder decorator, and
 * most page openers take the desktop wrapper.
 */
package org.nortador.desktopapp.view.javafx.adapters

import javafx.stage.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import org.nortador.core.ClientCore
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.usb.USBDriverInstaller
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.USBStaticRemoteInfoProvider
import org.nortador.desktopapp.http.OAuth2Helper
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.permissions.AccessibilityPermissions
import org.nortador.desktopapp.service.DiagnosticService
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.state.DongleState
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.sharedui.viewmodels.usecases.AccessibilityPermissionsRestartReminderUseCase
import org.nortador.sharedui.viewmodels.usecases.GetApplicationName
import org.nortador.sharedui.viewmodels.usecases.GetApplicationScreen
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveRcuBatteryLevelUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveTranscriptionModeUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveUserTranscriptionUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveWidgetCommandsUseCase
import org.nortador.sharedui.viewmodels.usecases.OpenAccessibilitySettings
import org.nortador.sharedui.viewmodels.usecases.OpenScreenCaptureSettings
import org.nortador.sharedui.viewmodels.usecases.QuitOrRestartBroadcastUseCase

/** The screen the app shows on. */
class GetSoloApplicationScreen(hostOs: OS) : GetApplicationScreen {
    /**
     * Screen.getPrimary returns the same primary screen whichever monitor the user is on.
     */
    override fun invoke(): Screen = Screen.getPrimary()
}

class QuitOrRestartBroadcastUseCaseImpl : QuitOrRestartBroadcastUseCase {
    /**
     * replay = 1 keeps the latest restart signal, so a collector that subscribes after
     * broadcastRestart still receives it; with no subscribers, each emit just replaces the
     * replayed value.
     */
    override val restartBroadcasts = MutableSharedFlow<Unit>(replay = 1)

    override fun broadcastRestart() {
        // tryEmit does not suspend, so this can be called from non-coroutine code such as
        // RestartFunctionNotificationDecorator.execute.
        restartBroadcasts.tryEmit(Unit)
    }
}

/**
 * Built from the stage config; SoloUIHelper takes a GetApplicationName.
 */
class SoloGetApplicationName(stageConfig: StageConfig) : GetApplicationName

class AvatarStateManager

class CopyScreenCaptureTextImpl

/**
 * Built on AccessibilityPermissions and a CoroutineScope supplied by the caller.
 */
class ObserveAccessibilityPermissionsUseCaseImpl(
    accessibilityPermissions: AccessibilityPermissions,
    coroutineScope: CoroutineScope,
) : ObserveAccessibilityPermissionsUseCase

class ObserveConnectionStateCircuitBreakerUseCaseImpl

/**
 * Combines the client core with the circuit-breaker use case, taken as its concrete class, in the
 * given scope.
 */
class ObserveConnectionStateUseCaseImpl(
    clientCore: ClientCore,
    scope: CoroutineScope,
    observeConnectionStateCircuitBreakerUseCase: ObserveConnectionStateCircuitBreakerUseCaseImpl,
) : ObserveConnectionStateUseCase

/**
 * Built on DongleState, whose isConnected flow derives a connected flag from peer ids.
 */
class ObserveDongleConnectionStateUseCaseImpl(dongleState: DongleState) : ObserveDongleConnectionStateUseCase

class ObserveLocalServerErrorsImpl

/**
 * Built on the remote config and a CoroutineScope.
 */
class ObserveTranscriptionModeUseCaseImpl(remoteConfig: RemoteConfig, coroutineScope: CoroutineScope) :
    ObserveTranscriptionModeUseCase

class ObserveUserInputErrorEventsImpl

/**
 * Built on the client core; RecommendationMetricTrackerImpl consumes an
 * ObserveUserTranscriptionUseCase.
 */
class ObserveUserTranscriptionUseCaseImpl(clientCore: ClientCore) : ObserveUserTranscriptionUseCase

class ObserveWidgetCommandsUseCaseImpl : ObserveWidgetCommandsUseCase

/**
 * The dummy takes the host OS, while the Mac and Windows variants take the desktop wrapper.
 */
class OpenAccessibilitySettingsDummy(hostOs: OS) : OpenAccessibilitySettings

class OpenMacAccessibilitySettings(desktopWrapper: DesktopWrapper) : OpenAccessibilitySettings

class OpenWindowsAccessibilitySettings(desktopWrapper: DesktopWrapper) : OpenAccessibilitySettings

/**
 * Holds another OpenAccessibilitySettings as wrappee, along with the restart reminder, so it can
 * wrap any of the variants above.
 */
class OpenAccessibilitySettingsReminderDecorator(
    val wrappee: OpenAccessibilitySettings,
    reminder: AccessibilityPermissionsRestartReminderUseCase,
) : OpenAccessibilitySettings

/**
 * Screen capture settings have two variants, this dummy and the Mac one.
 */
class OpenScreenCaptureSettingsDummy(hostOs: OS) : OpenScreenCaptureSettings

class OpenMacScreenCaptureSettings(desktopWrapper: DesktopWrapper) : OpenScreenCaptureSettings

class OpenDiagnosticPageImpl(stageConfig: StageConfig, desktopWrapper: DesktopWrapper)

class OpenGetBrowserExtensionPageImpl(desktopWrapper: DesktopWrapper, stageConfig: StageConfig)

/**
 * Takes the USB driver installer rather than the desktop wrapper.
 */
class OpenInstallDriverImpl(usbDriverInstaller: USBDriverInstaller)

/**
 * Besides the wrapper and OAuth2 helper, this also takes the AvatarStateManager, which the logout
 * opener does not.
 */
class OpenLoginPageImpl(avatarStateManager: AvatarStateManager, desktopWrapper: DesktopWrapper, oAuth2Helper: OAuth2Helper)

class OpenLogoutPageImpl(desktopWrapper: DesktopWrapper, oAuth2Helper: OAuth2Helper)

class OpenPrivacyPolicyPageImpl(desktopWrapper: DesktopWrapper)

class OpenReminderLinkImpl(desktopWrapper: DesktopWrapper)

class OpenScreenCaptureSearchImpl(desktopWrapper: DesktopWrapper)

/**
 * Gathers support details from the stage config, localization, device data, USB info, battery
 * level and diagnostics, without a desktop wrapper.
 */
class OpenSupportInformationPageImpl(
    stageConfig: StageConfig,
    localizationService: LocalizationService,
    deviceDataDao: DeviceDataDao,
    usbStaticRemoteInfoProvider: USBStaticRemoteInfoProvider,
    usbRemoteInfoProvider: USBRemoteInfoProvider,
    observeRcuBatteryLevelUseCase: ObserveRcuBatteryLevelUseCase,
    diagnosticService: DiagnosticService,
)

/**
 * Also takes the REST client, besides the wrapper and the stage config.
 */
class OpenTeacherToolkitPageImpl(
    desktopWrapper: DesktopWrapper,
    stageConfig: StageConfig,
    restServicesClient: NortadorRestServicesClient,
)

class OpenTermsAndConditionsPageImpl(desktopWrapper: DesktopWrapper)
