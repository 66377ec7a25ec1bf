/*
 * Concrete service implementations for the desktop app. Restarting is layered: BaseRestartFunction
 * relaunches the current process's command and arguments and then exits. The Mac and Windows
 * variants inherit that execute unchanged, and RestartFunctionNotificationDecorator broadcasts a
 * restart before delegating to any RestartFunction it wraps. MsixInstallationInformationImpl
 * inspects the path of the running executable. The remaining classes are assembled from their
 * collaborators: services built on the REST client, keyboard and shortcut services, update and
 * firmware update services, and a diagnostic service that takes the state observers.
 */
package org.nortador.desktopapp.service.impl

import io.ktor.client.HttpClient
import java.awt.Robot
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import org.nortador.desktopapp.config.AppConfig
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.agent.impl.TranscriptionModeAgent
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.service.DiagnosticService
import org.nortador.desktopapp.service.FeatureFlagsService
import org.nortador.desktopapp.service.FeedbackService
import org.nortador.desktopapp.service.FirmwareUpdateService
import org.nortador.desktopapp.service.KeyboardService
import org.nortador.desktopapp.service.MsixInstallationInformation
import org.nortador.desktopapp.service.OtherDARunningService
import org.nortador.desktopapp.service.RCUConnectionCheckService
import org.nortador.desktopapp.service.RestartFunction
import org.nortador.desktopapp.service.SearchService
import org.nortador.desktopapp.service.ShortcutService
import org.nortador.desktopapp.service.TranscriptionModeService
import org.nortador.desktopapp.service.UpdateService
import org.nortador.desktopapp.service.UpdateServiceCompanion
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.service.rcu.FirmwareUpdateManager
import org.nortador.desktopapp.storage.ApplicationVersionMetaDataDao
import org.nortador.desktopapp.storage.FirmwareVersionMetaDataDao
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.desktopapp.storage.modernimpl.ShortcutDataDaoModernImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveLocalServerErrorsImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveUserInputErrorEventsImpl
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveBrowserExtensionConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase
import org.nortador.sharedui.viewmodels.usecases.QuitOrRestartBroadcastUseCase

/**
 * Restarts the app: starts it again with the same command line, then ends this process. Throws, and
 * the app keeps running, where the system does not tell the command line.
 */
open class BaseRestartFunction(stageConfig: StageConfig) : RestartFunction {
    override fun execute() {
        // The command and arguments both come from this one ProcessInfo; for example, command java
        // with arguments [-jar, app.jar] becomes the list [java, -jar, app.jar].
        val info = ProcessHandle.current().info()
        // inheritIO sends the new process's output to this process's standard streams, and start
        // returns once the process is launched, without waiting for it.
        ProcessBuilder(listOf(info.command().get()) + info.arguments().get()).inheritIO().start()
        // This runs only after start has returned, so the new instance is already launched when
        // this one ends. exitProcess never returns, so execute never completes normally.
        exitProcess(0)
    }
}

/**
 * Inherits BaseRestartFunction.execute unchanged and passes stageConfig to the base constructor.
 */
class MacRestartFunction(stageConfig: StageConfig) : BaseRestartFunction(stageConfig)

/**
 * Inherits BaseRestartFunction.execute unchanged and passes stageConfig to the base constructor.
 */
class WindowsRestartFunction(stageConfig: StageConfig) : BaseRestartFunction(stageConfig)

/** Broadcasts the restart through [broadcast], then restarts with [wrappee]. */
class RestartFunctionNotificationDecorator(
    val wrappee: RestartFunction,
    private val broadcast: QuitOrRestartBroadcastUseCase,
) : RestartFunction {
    override fun execute() {
        // The broadcast must come first: if wrappee is a BaseRestartFunction, its execute ends the
        // process and nothing after it runs. With QuitOrRestartBroadcastUseCaseImpl, the replay of
        // one lets a collector that subscribes later still see this signal.
        broadcast.broadcastRestart()
        wrappee.execute()
    }
}

class MsixInstallationInformationImpl : MsixInstallationInformation {
    /**
     * Returns true when the executable path contains WindowsApps, the folder Windows installs MSIX
     * packages into. When the command is unknown, there is nothing to match and the result is
     * false. contains is case-sensitive here, so windowsapps in lower case does not match.
     */
    override suspend fun isMsixInstallation() =
        ProcessHandle.current().info().command().orElse("").contains("WindowsApps")
}

class DummyRCUConnectionCheckServiceImpl : RCUConnectionCheckService

/**
 * Built from the USB provider, the dongle connection observer and a CoroutineScope supplied by the
 * caller.
 */
class WindowsRCUConnectionCheckServiceImpl(
    usbProvider: USBProvider,
    observeDongleConnectionStateUseCase: ObserveDongleConnectionStateUseCase,
    scope: CoroutineScope,
) : RCUConnectionCheckService

/**
 * By default nativeUpdate is lazyOf(isNativeUpdate), which is already initialised and holds the
 * same value; a caller can pass another Lazy to defer computing it.
 */
class UpdateServiceCompanionConveyorNativeImpl(
    isNativeUpdate: Boolean,
    nativeUpdate: Lazy<Boolean> = lazyOf(isNativeUpdate),
) : UpdateServiceCompanion

class UpdateServiceCompanionDummyImpl : UpdateServiceCompanion

/**
 * Built on the stage config, an HTTP client, a RestartFunction, stored application version data
 * and an UpdateServiceCompanion.
 */
class UpdateServiceImpl(
    stageConfig: StageConfig,
    httpClient: HttpClient,
    restartFunction: RestartFunction,
    applicationVersionMetaDataDao: ApplicationVersionMetaDataDao,
    updateServiceCompanion: UpdateServiceCompanion,
) : UpdateService

/**
 * The config, persistent-config and preferences parameters default to null, so httpClient is the
 * only argument a caller must supply.
 */
class OtherDARunningServiceImpl(
    namedAppConfig: AppConfig? = null,
    persistentConfigDao: PersistentConfigDao? = null,
    preferences: PreferencesFileStorage? = null,
    httpClient: HttpClient,
) : OtherDARunningService

/**
 * Takes a java.awt.Robot, which generates native input events, together with the host OS and the
 * stage config.
 */
class KeyboardServiceImpl(robot: Robot, hostOs: OS, stageConfig: StageConfig) : KeyboardService

/**
 * keyboardService arrives as a Lazy, so the KeyboardService is not created until it is first
 * accessed; the transcription service is taken as the concrete TranscriptionServiceImpl.
 */
class ShortcutServiceImpl(
    shortcutDataDao: ShortcutDataDaoModernImpl,
    service: BrowserApplicationService,
    keyboardService: Lazy<KeyboardService>,
    userInputErrorEvent: ObserveUserInputErrorEventsImpl,
    webView: DesktopWrapper,
    stageConfig: StageConfig,
    transcriptionService: TranscriptionServiceImpl,
) : ShortcutService

class SearchServiceImpl(restServicesClient: NortadorRestServicesClient) : SearchService

class FeedbackServiceImpl(restServicesClient: NortadorRestServicesClient) : FeedbackService

class FeatureFlagsServiceImpl(restServicesClient: NortadorRestServicesClient) : FeatureFlagsService

/**
 * Built from the REST client, the internal browser agent and the stage config.
 */
class TranscriptionModeServiceImpl(
    restServicesClient: NortadorRestServicesClient,
    internalBrowserAgent: InternalBrowserAgent,
    stageConfig: StageConfig,
) : TranscriptionModeService

/**
 * meetingAgent is a Lazy<TranscriptionModeAgent>, so the agent is created on first access and not
 * at construction.
 */
class TranscriptionServiceImpl(meetingAgent: Lazy<TranscriptionModeAgent>)

/**
 * Built on the USB provider; RCUBatteryLevelHook receives this class through a Lazy.
 */
class RCUServiceImpl(usbProvider: USBProvider)

/**
 * Takes seven observers, covering connection, login, dongle, browser extension, accessibility,
 * local server errors and microphone permission.
 */
class DiagnosticServiceImpl(
    observeConnectionStateUseCase: ObserveConnectionStateUseCase,
    observeLoginStateUseCase: ObserveLoginStateUseCase,
    observeDongleConnectionStateUseCase: ObserveDongleConnectionStateUseCase,
    observeBrowserExtensionConnectionStateUseCase: ObserveBrowserExtensionConnectionStateUseCase,
    observeAccessibilityPermissionsUseCase: ObserveAccessibilityPermissionsUseCase,
    observeWebServerRunning: ObserveLocalServerErrorsImpl,
    observeMicrophonePermissionsStateUseCase: ObserveMicrophonePermissionsStateUseCase,
) : DiagnosticService

/**
 * Built from a coroutine scope, the stage config, an HTTP client, stored firmware version data and
 * a FirmwareUpdateManager.
 */
class FirmwareUpdateServiceImpl(
    scope: CoroutineScope,
    stageConfig: StageConfig,
    httpClient: HttpClient,
    firmwareVersionMetaDataDao: FirmwareVersionMetaDataDao,
    firmwareUpdateManager: FirmwareUpdateManager,
) : FirmwareUpdateService
