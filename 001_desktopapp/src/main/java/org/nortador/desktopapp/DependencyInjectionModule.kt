/*
 * Wires the desktop app's object graph into Koin through two modules. startupModule holds storage,
 * preferences, logging, the static AppConfig and the shared HttpClient. desktopAppModule holds
 * everything else and resolves types that only startupModule defines, such as
 * PreferencesFileStorage, RegionDao and HttpClient, so both modules must be loaded into the same
 * Koin application. Definitions come in three forms: top-level Definition vals, factory functions
 * that take a Scope and a ParametersHolder, and Module extension functions that desktopAppModule
 * calls; most are singles built on first get. HostOS.hostOs and the product type stored in
 * PersistentConfigDao choose the platform classes, the key mapper, the state handler and whether
 * ClientCore is a primary SOLO core or a secondary NEMO core, while agents and intent handlers are
 * multi-bound so AgentRepositoryImpl and BrowserAgent can collect them with getAll.
 */
package org.nortador.desktopapp

import io.ktor.client.HttpClient
import java.awt.Robot
import java.io.File
import java.nio.file.Paths
import java.util.prefs.Preferences
import javafx.scene.media.Media
import javafx.scene.media.MediaPlayer
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import mu.KotlinLogging
import net.harawata.appdirs.AppDirs
import net.harawata.appdirs.AppDirsFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import org.nortador.common.coroutines.DispatcherProvider
import org.nortador.common.crashreporter.CrashReporter
import org.nortador.core.ClientCore
import org.nortador.core.Nortador
import org.nortador.core.PrimaryClientCore
import org.nortador.core.WebAgentRouter
import org.nortador.core.analytics.AnalyticsContextState
import org.nortador.core.analytics.DefaultAnalyticsLoggerImpl
import org.nortador.core.cloudclient.RequestBuilder
import org.nortador.core.tts.NortadorTtsImpl
import org.nortador.desktopapp.checker.ChromeExtensionChecker
import org.nortador.desktopapp.checker.OriginPermissionChecker
import org.nortador.desktopapp.checker.providers.OriginDongleProvider
import org.nortador.desktopapp.checker.providers.OriginProxyConfigurationProvider
import org.nortador.desktopapp.checker.providers.OriginRCUProvider
import org.nortador.desktopapp.checker.providers.OriginSystemProvider
import org.nortador.desktopapp.checker.providers.OriginUserProvider
import org.nortador.desktopapp.config.AppConfig
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.config.getAppConfigLoaderBuilder
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.AgentRepository
import org.nortador.desktopapp.coresdk.agent.DesktopAppAgent
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.agent.ProcessedOperations
import org.nortador.desktopapp.coresdk.agent.impl.AgentRepositoryImpl
import org.nortador.desktopapp.coresdk.agent.impl.BrowserAgent
import org.nortador.desktopapp.coresdk.agent.impl.ChatAgent
import org.nortador.desktopapp.coresdk.agent.impl.DesktopAppExtendedTimersAgent
import org.nortador.desktopapp.coresdk.agent.impl.DiceAgent
import org.nortador.desktopapp.coresdk.agent.impl.FeedbackAgent
import org.nortador.desktopapp.coresdk.agent.impl.HelpAgent
import org.nortador.desktopapp.coresdk.agent.impl.OverlayAgent
import org.nortador.desktopapp.coresdk.agent.impl.PersonalityAgent
import org.nortador.desktopapp.coresdk.agent.impl.ProcessedOperationsImpl
import org.nortador.desktopapp.coresdk.agent.impl.ReminderAgent
import org.nortador.desktopapp.coresdk.agent.impl.RoutineClientAgent
import org.nortador.desktopapp.coresdk.agent.impl.TextToSpeechAgent
import org.nortador.desktopapp.coresdk.agent.impl.TranscriptionModeAgent
import org.nortador.desktopapp.coresdk.agent.impl.UserGesturesAgent
import org.nortador.desktopapp.coresdk.agent.impl.VolumeAgent
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.CloseTabsIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.MessageHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.NavigateTabIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.OpenBookmarkIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.OpenIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.ScrollIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.SearchIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.ShowBookmarksIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.WeatherIntentHandler
import org.nortador.desktopapp.coresdk.auth.AuthProvider
import org.nortador.desktopapp.coresdk.auth.impl.AuthProviderImpl
import org.nortador.desktopapp.coresdk.chat.ChatHandler
import org.nortador.desktopapp.coresdk.chat.QuestionRequestIdRecorder
import org.nortador.desktopapp.coresdk.chat.QuestionRequestIds
import org.nortador.desktopapp.coresdk.peer.PeerIdProvider
import org.nortador.desktopapp.coresdk.peer.impl.PeerIdProviderImpl
import org.nortador.desktopapp.coresdk.rcu.KeyCode
import org.nortador.desktopapp.coresdk.rcu.KeyEventProcessor
import org.nortador.desktopapp.coresdk.rcu.KeyStrokeToKeyCodeMapper
import org.nortador.desktopapp.coresdk.rcu.NativeButtonProvider
import org.nortador.desktopapp.coresdk.rcu.RcuButtonProviderImpl
import org.nortador.desktopapp.coresdk.rcu.impl.KeyCodesHandlerCache
import org.nortador.desktopapp.coresdk.rcu.impl.KeyEventProcessorImpl
import org.nortador.desktopapp.coresdk.rcu.impl.LongPressService
import org.nortador.desktopapp.coresdk.rcu.impl.NativeHookButtonProvider
import org.nortador.desktopapp.coresdk.rcu.impl.NemoNativeHookKeyMapper
import org.nortador.desktopapp.coresdk.rcu.impl.ResetHelper
import org.nortador.desktopapp.coresdk.rcu.impl.SoloNativeHookKeyMapper
import org.nortador.desktopapp.coresdk.state.CoreSDKStateHandler
import org.nortador.desktopapp.coresdk.usb.NortadorDeviceRegistry
import org.nortador.desktopapp.coresdk.usb.USBDriverInstaller
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.USBStaticRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.hid.HidVendorEventsController
import org.nortador.desktopapp.coresdk.usb.hid.HidVendorEventsProcessor
import org.nortador.desktopapp.coresdk.usb.impl.DefaultUSBDriverInstaller
import org.nortador.desktopapp.coresdk.usb.impl.NortadorDeviceRegistryImpl
import org.nortador.desktopapp.coresdk.usb.impl.USBProviderImpl
import org.nortador.desktopapp.coresdk.usb.impl.WindowsUSBDriverInstaller
import org.nortador.desktopapp.crashreporter.CrashReporterPostInitializationSetup
import org.nortador.desktopapp.crashreporter.ThreadDumpRecorder
import org.nortador.desktopapp.dataplatform.DataPlatformEventsImpl
import org.nortador.desktopapp.device.GetDeviceId
import org.nortador.desktopapp.display.ScreenResolutionWatcher
import org.nortador.desktopapp.extendedtimers.TimerRinger
import org.nortador.desktopapp.http.BrowserConnectionState
import org.nortador.desktopapp.http.BrowserSender
import org.nortador.desktopapp.http.BrowserWebSocketRateLimiter
import org.nortador.desktopapp.http.CognitoHelper
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.http.HttpServer
import org.nortador.desktopapp.http.InstantHelper
import org.nortador.desktopapp.http.OAuth2Helper
import org.nortador.desktopapp.http.RefreshTokenProvider
import org.nortador.desktopapp.http.commands.WebSocketCommandLocator
import org.nortador.desktopapp.http.commands.action.BaseAction
import org.nortador.desktopapp.http.commands.impl.DisambiguationHandler
import org.nortador.desktopapp.http.commands.impl.KeyCombo
import org.nortador.desktopapp.http.commands.impl.LogBatch
import org.nortador.desktopapp.http.commands.impl.MessageSenderToCloud
import org.nortador.desktopapp.http.commands.impl.PlayChatTts
import org.nortador.desktopapp.http.commands.impl.SetChatContext
import org.nortador.desktopapp.http.commands.impl.SetChatMuted
import org.nortador.desktopapp.http.commands.impl.SetContext
import org.nortador.desktopapp.http.httpClientConfig
import org.nortador.desktopapp.http.impl.BrowserSenderImpl
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.http.impl.RefreshTokenProviderImpl
import org.nortador.desktopapp.log.LogbackService
import org.nortador.desktopapp.log.LogsDirectoryPackager
import org.nortador.desktopapp.log.layout.AppLogLayout
import org.nortador.desktopapp.log.layout.MetricsLogLayout
import org.nortador.desktopapp.os.AppErrorExit
import org.nortador.desktopapp.os.ExitStatus
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.permissions.AccessibilityPermissions
import org.nortador.desktopapp.personality.DateTimeProvider
import org.nortador.desktopapp.personality.GetDateTimeUtterance
import org.nortador.desktopapp.ptt.AudioStoreSpeechListener
import org.nortador.desktopapp.ptt.DefaultAudioStreamAdapter
import org.nortador.desktopapp.ptt.GrantedMicrophoneAccessUseCase
import org.nortador.desktopapp.ptt.MacMicrophoneAccessUseCase
import org.nortador.desktopapp.ptt.NoOpSpeechListener
import org.nortador.desktopapp.ptt.SpeechListenerLocator
import org.nortador.desktopapp.ptt.SpeechSessionManager
import org.nortador.desktopapp.ptt.WASAPIAudioStreamAdapter
import org.nortador.desktopapp.recommendations.RecommendationMetricTrackerImpl
import org.nortador.desktopapp.recommendations.RecommendationSettingsDaoImpl
import org.nortador.desktopapp.search.ScreenCaptureImpl
import org.nortador.desktopapp.search.ScreenCaptureUseCaseImpl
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
import org.nortador.desktopapp.service.browser.BrowserApplications
import org.nortador.desktopapp.service.browser.BrowserLookup
import org.nortador.desktopapp.service.browser.applications.BaseBrowserApplication
import org.nortador.desktopapp.service.browser.applications.ChromeBrowserApplication
import org.nortador.desktopapp.service.browser.applications.ChromiumBrowserApplication
import org.nortador.desktopapp.service.browser.applications.EdgeBrowserApplication
import org.nortador.desktopapp.service.browser.impl.BrowserApplicationServiceImpl
import org.nortador.desktopapp.service.browser.impl.BrowserLookupImpl
import org.nortador.desktopapp.service.browser.impl.BrowserSetForegroundServiceImpl
import org.nortador.desktopapp.service.impl.BaseRestartFunction
import org.nortador.desktopapp.service.impl.DiagnosticServiceImpl
import org.nortador.desktopapp.service.impl.DummyRCUConnectionCheckServiceImpl
import org.nortador.desktopapp.service.impl.FeatureFlagsServiceImpl
import org.nortador.desktopapp.service.impl.FeedbackServiceImpl
import org.nortador.desktopapp.service.impl.FirmwareUpdateServiceImpl
import org.nortador.desktopapp.service.impl.KeyboardServiceImpl
import org.nortador.desktopapp.service.impl.MacRestartFunction
import org.nortador.desktopapp.service.impl.MsixInstallationInformationImpl
import org.nortador.desktopapp.service.impl.OtherDARunningServiceImpl
import org.nortador.desktopapp.service.impl.RCUServiceImpl
import org.nortador.desktopapp.service.impl.RestartFunctionNotificationDecorator
import org.nortador.desktopapp.service.impl.SearchServiceImpl
import org.nortador.desktopapp.service.impl.ShortcutServiceImpl
import org.nortador.desktopapp.service.impl.TranscriptionModeServiceImpl
import org.nortador.desktopapp.service.impl.TranscriptionServiceImpl
import org.nortador.desktopapp.service.impl.UpdateServiceCompanionConveyorNativeImpl
import org.nortador.desktopapp.service.impl.UpdateServiceCompanionDummyImpl
import org.nortador.desktopapp.service.impl.UpdateServiceImpl
import org.nortador.desktopapp.service.impl.WindowsRCUConnectionCheckServiceImpl
import org.nortador.desktopapp.service.impl.WindowsRestartFunction
import org.nortador.desktopapp.service.localization.LocalizationInitializeService
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.service.localization.impl.LocalizationInitializeServiceImpl
import org.nortador.desktopapp.service.localization.impl.LocalizationServiceImpl
import org.nortador.desktopapp.service.rcu.FirmwareUpdateManager
import org.nortador.desktopapp.service.rcu.OriginFirmwareUpdateManager
import org.nortador.desktopapp.sound.AudioStreamController
import org.nortador.desktopapp.sound.mute.MuteStreamHelper
import org.nortador.desktopapp.sound.mute.platform.JVMMuteController
import org.nortador.desktopapp.sound.sound_effect.DefaultSoundEffectPlayer
import org.nortador.desktopapp.sound.sound_effect.SoundEffectPlayer
import org.nortador.desktopapp.sound.sound_effect.WindowsSoundEffectPlayer
import org.nortador.desktopapp.sound.volume.VolumeStreamHelper
import org.nortador.desktopapp.startup.Hook
import org.nortador.desktopapp.startup.HookComposite
import org.nortador.desktopapp.startup.early.impl.PreferencesMigrator
import org.nortador.desktopapp.startup.impl.CheckForUpdatesHook
import org.nortador.desktopapp.startup.impl.FetchRemoteConfigHook
import org.nortador.desktopapp.startup.impl.FirmwareUpdatesSyncHook
import org.nortador.desktopapp.startup.impl.RCUBatteryLevelHook
import org.nortador.desktopapp.startup.impl.RCUFrozenCheckHook
import org.nortador.desktopapp.startup.impl.ResourceUsageHook
import org.nortador.desktopapp.startup.impl.RestoreStateHook
import org.nortador.desktopapp.startup.impl.SetMacOsStartupItemOneShotHook
import org.nortador.desktopapp.startup.impl.ShortcutHook
import org.nortador.desktopapp.state.BrowserWebSocketConnectionState
import org.nortador.desktopapp.state.BrowserWebSocketConnectionStateFlow
import org.nortador.desktopapp.state.DongleState
import org.nortador.desktopapp.state.ObserveLoginStateUseCaseImpl
import org.nortador.desktopapp.state.ProductTypeHandler
import org.nortador.desktopapp.state.StateHandler
import org.nortador.desktopapp.storage.ApplicationVersionMetaDataDao
import org.nortador.desktopapp.storage.BrowserApplicationConfigDao
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.storage.EncryptedFeatureFlagsDao
import org.nortador.desktopapp.storage.FirmwareVersionMetaDataDao
import org.nortador.desktopapp.storage.LocaleDao
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.ProductType
import org.nortador.desktopapp.storage.RegionDao
import org.nortador.desktopapp.storage.TokenDataDao
import org.nortador.desktopapp.storage.credentials.TokenCredentialsStore
import org.nortador.desktopapp.storage.credentials.getTokenCredentialsStore
import org.nortador.desktopapp.storage.getOrDefault
import org.nortador.desktopapp.storage.modernimpl.ApplicationVersionMetaDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.BrowserApplicationConfigDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.DeviceDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.EncryptedFeatureFlagsDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.FirmwareVersionMetaDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.FtueDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.LocaleDaoImpl
import org.nortador.desktopapp.storage.modernimpl.LoggingEventDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.PersistentConfigDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.desktopapp.storage.modernimpl.RegionDaoImpl
import org.nortador.desktopapp.storage.modernimpl.ShortcutDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.SqliteDatabase
import org.nortador.desktopapp.storage.modernimpl.TokenDataDaoModernImpl
import org.nortador.desktopapp.texttospeech.JvmTextToSpeechPlayableFactory
import org.nortador.desktopapp.texttospeech.TextToSpeechPlayerImpl
import org.nortador.desktopapp.texttospeech.TextToSpeechRepositoryImpl
import org.nortador.desktopapp.view.javafx.adapters.AvatarStateManager
import org.nortador.desktopapp.view.javafx.adapters.GetSoloApplicationScreen
import org.nortador.desktopapp.view.javafx.adapters.ObserveAccessibilityPermissionsUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveConnectionStateCircuitBreakerUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveConnectionStateUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveDongleConnectionStateUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveLocalServerErrorsImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveTranscriptionModeUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveUserInputErrorEventsImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveUserTranscriptionUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveWidgetCommandsUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenAccessibilitySettingsDummy
import org.nortador.desktopapp.view.javafx.adapters.OpenAccessibilitySettingsReminderDecorator
import org.nortador.desktopapp.view.javafx.adapters.OpenDiagnosticPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenGetBrowserExtensionPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenInstallDriverImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenLoginPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenLogoutPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenMacAccessibilitySettings
import org.nortador.desktopapp.view.javafx.adapters.OpenMacScreenCaptureSettings
import org.nortador.desktopapp.view.javafx.adapters.OpenPrivacyPolicyPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenReminderLinkImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenScreenCaptureSettingsDummy
import org.nortador.desktopapp.view.javafx.adapters.OpenTeacherToolkitPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenTermsAndConditionsPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenWindowsAccessibilitySettings
import org.nortador.desktopapp.view.javafx.adapters.QuitOrRestartBroadcastUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.SoloGetApplicationName
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.desktopapp.view.wrapper.impl.DesktopWrapperImpl
import org.nortador.diagnostics.Checker
import org.nortador.diagnostics.DiagnosticsRunner
import org.nortador.diagnostics.checkers.AWSWhitelistChecker
import org.nortador.diagnostics.checkers.DongleChecker
import org.nortador.diagnostics.checkers.DongleProvider
import org.nortador.diagnostics.checkers.NortadorUserChecker
import org.nortador.diagnostics.checkers.NortadorWhitelistChecker
import org.nortador.diagnostics.checkers.RCUChecker
import org.nortador.diagnostics.checkers.RCUProvider
import org.nortador.diagnostics.checkers.SpeedChecker
import org.nortador.diagnostics.checkers.SystemDetailsChecker
import org.nortador.diagnostics.checkers.SystemProvider
import org.nortador.diagnostics.checkers.UserProvider
import org.nortador.diagnostics.network.ProxyConfigurationProvider
import org.nortador.native_audio_controller.NativeMuteController
import org.nortador.native_audio_controller.NativeMuteControllerProvider
import org.nortador.native_audio_controller.NativeSystemVolumeControllerProvider
import org.nortador.native_audio_controller.NativeVolumeController
import org.nortador.sharedui.res.Strings
import org.nortador.sharedui.utils.driverInstallationLogsPath
import org.nortador.sharedui.viewmodels.usecases.AccessibilityPermissionsRestartReminderUseCase
import org.nortador.sharedui.viewmodels.usecases.ChangeAnnotationsPenColorUseCase
import org.nortador.sharedui.viewmodels.usecases.ChangeAnnotationsToolUseCase
import org.nortador.sharedui.viewmodels.usecases.ClearAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.GetApplicationName
import org.nortador.sharedui.viewmodels.usecases.GetApplicationScreen
import org.nortador.sharedui.viewmodels.usecases.HideAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.HideDiceUseCase
import org.nortador.sharedui.viewmodels.usecases.HideSpotlightUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveBrowserExtensionConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveCoreRenderRequestsUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveFeedbackUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveMacOsStartupItemNotificationUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveRcuBatteryLevelUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveRestartErrorUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveTranscriptionModeUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveTranscriptionRenderUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveUserTranscriptionUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveWidgetCommandsUseCase
import org.nortador.sharedui.viewmodels.usecases.OpenAccessibilitySettings
import org.nortador.sharedui.viewmodels.usecases.OpenScreenCaptureSettings
import org.nortador.sharedui.viewmodels.usecases.QuitOrRestartBroadcastUseCase
import org.nortador.sharedui.viewmodels.usecases.RequestAttentionNotificationUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowDiceUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowSpotlightUseCase
import org.nortador.sharedui.viewmodels.usecases.StatusDiagnosticEvents
import org.nortador.sharedui.viewmodels.usecases.UndoAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.UndoSpotlightUseCase
import org.nortador.sharedui.viewmodels.usecases.awaitAccessToken
import org.nortador.solouihelper.SoloScreenCaptureHelper
import org.nortador.solouihelper.SoloUIHelper
import org.nortador.soundrecorder.permissions.mac.GetMacOSVersion
import org.nortador.soundrecorder.permissions.mac.GetPermissionStatus
import org.nortador.soundrecorder.permissions.mac.RequestAccessForPermissionType
import org.nortador.timers.agent.ExtendedTimersAgent
import org.nortador.timers.domain.AlertSystem
import org.nortador.timers.domain.ExtendedTimersBL
import org.nortador.timers.domain.ResourcesProvider
import org.nortador.timers.domain.TickerFactory

const val METRIC_PRODUCER_ID = "DesktopApp"

const val DESKTOP_APP_LOG_LAYOUT = "DesktopAppLogLayout"

const val DESKTOP_METRICS_LOG_LAYOUT = "DesktopMetricsLogLayout"

// Resolves an instance from the global Koin context outside of a module definition.
inline fun <reified T> getKoinInstance(params: Any? = null): T {
    // Each call builds a throwaway KoinComponent. Its inject delegate is lazy, but reading value
    // at once forces resolution before returning, so a missing definition throws right here. The
    // params argument, even when null, is passed as the single definition parameter.
    return object : KoinComponent {
        val value: T by inject { parametersOf(params) }
    }.value
}

/**
 * Does the same as getKoinInstance, but looks the definition up under a qualifier.
 * desktopAppModule uses it with named("db") and named("web") to reach the qualified singles
 * registered near its end. It resolves them from the global Koin context, not from the scope of
 * the definition that calls it.
 */
inline fun <reified T> getQualifiedKoinInstance(qualifier: Qualifier, params: Any? = null): T {
    return object : KoinComponent {
        val value: T by inject(qualifier) { parametersOf(params) }
    }.value
}

// Definitions

private val LocalizationServiceDefinition: Definition<LocalizationServiceImpl> = {
  LocalizationServiceImpl(get<LocaleDao>(),
      get<RegionDao>(),
      get<NortadorRestServicesClient>(),
      inject(),
      { /*noop*/ },
      {
        // The last constructor argument is the restart callback. RestartFunction is resolved each
        // time the callback runs, not when the service is built. Any Throwable from the restart,
        // errors included, is caught and turned into a restart-error notification, so it never
        // propagates back into LocalizationServiceImpl.
        try {
          get<RestartFunction>().execute()
        } catch (e: Throwable) {
          get<ObserveRestartErrorUseCase>().triggerNotifyRestartError()
        }
      })
}

/**
 * All three dependencies are singles, so every consumer of BrowserApplicationService works from
 * the same stored browser config and the same browser list.
 */
private val BrowserApplicationServiceDefinition: Definition<BrowserApplicationServiceImpl> = {
  BrowserApplicationServiceImpl(get<BrowserApplicationConfigDao>(),
      get<BrowserApplications>(),
      get<BrowserLookup>())
}

/**
 * The host OS is captured once, on first resolution, because the single is cached for the life of
 * the Koin application.
 */
private val BrowserLookupDefinition: Definition<BrowserLookupImpl> = {
  BrowserLookupImpl(get<BrowserApplications>(),
      HostOS.hostOs)
}

/**
 * Stored through the same PreferencesFileStorage single as the other modern DAOs, so all of them
 * write to one preferences backend.
 */
private val BrowserApplicationConfigDaoDefinition: Definition<BrowserApplicationConfigDaoModernImpl> = {
  BrowserApplicationConfigDaoModernImpl(get<PreferencesFileStorage>())
}

private val BrowserSetForegroundServiceDefinition: Definition<BrowserSetForegroundServiceImpl> = {
  BrowserSetForegroundServiceImpl(HostOS.hostOs,
      get<BrowserApplications>(),
      get<BrowserApplicationService>())
}

/**
 * Only Chrome, Chromium and Edge are listed, and each is built with the AppDirs single and the
 * host OS. BrowserLookup, BrowserApplicationService, BrowserSetForegroundService and
 * ShowBookmarksIntentHandler all read this one list, so a browser must be added here before any of
 * them can see it.
 */
private val BrowserApplicationsDefinition: Definition<BrowserApplications> = {
  BrowserApplications(listOf<BaseBrowserApplication>(
      ChromeBrowserApplication(get<AppDirs>(),
          HostOS.hostOs),
      ChromiumBrowserApplication(get<AppDirs>(),
          HostOS.hostOs),
      EdgeBrowserApplication(get<AppDirs>(),
          HostOS.hostOs)))
}

/**
 * The update service restarts through the shared RestartFunction single. A restart after an update
 * therefore also passes through the notification decorator and the quit-or-restart broadcast.
 */
private val UpdateServiceDefinition: Definition<UpdateServiceImpl> = {
  UpdateServiceImpl(get<StageConfig>(),
      get<HttpClient>(),
      get<RestartFunction>(),
      get<ApplicationVersionMetaDataDao>(),
      get<UpdateServiceCompanion>())
}

/**
 * The when has no else branch, so it must cover every OS value, and a new OS constant would stop
 * this from compiling. On Windows the flag comes from the suspend () -> Boolean single, which is
 * MsixInstallationInformation::isMsixInstallation. runBlocking blocks whichever thread first reads
 * the lazy value until that check returns. Linux gets the dummy companion.
 */
private val UpdateServiceCompanionDefinition: Definition<UpdateServiceCompanion> = {
  when (HostOS.hostOs) {
      OS.MacOS -> { UpdateServiceCompanionConveyorNativeImpl(true) }
      // On Windows the native update flag is resolved lazily on first use
      OS.Windows -> { UpdateServiceCompanionConveyorNativeImpl(false,
          lazy { runBlocking { get<suspend () -> Boolean>().invoke() } }) }
      OS.Linux -> { UpdateServiceCompanionDummyImpl() }
  }
}

private val MsixInstallationInformationDefinition: Definition<MsixInstallationInformationImpl> = {
  MsixInstallationInformationImpl()
}

/**
 * Every platform restart function is wrapped in RestartFunctionNotificationDecorator together with
 * the quit-or-restart broadcast. Callers of RestartFunction, such as the update service, the RCU
 * frozen check and the localization restart callback, all reach this one decorated instance. Linux
 * falls through to BaseRestartFunction via else.
 */
private val RestartFunctionDefinition: Definition<RestartFunctionNotificationDecorator> = {
  RestartFunctionNotificationDecorator(when (HostOS.hostOs) {
    OS.MacOS -> { MacRestartFunction(get<StageConfig>()) }
    OS.Windows -> { WindowsRestartFunction(get<StageConfig>()) }
    else -> { BaseRestartFunction(get<StageConfig>()) }
  }, get<QuitOrRestartBroadcastUseCase>())
}

/**
 * Only Windows gets a working check; macOS and any other OS get the dummy. The Windows check
 * receives its own CoroutineScope on Dispatchers.Default. CoroutineScope() gives that scope a
 * fresh Job, so it is not tied to any other scope in this module.
 */
private val RCUConnectionCheckServiceDefinition: Definition<RCUConnectionCheckService> = {
  when (HostOS.hostOs) {
    OS.MacOS -> { DummyRCUConnectionCheckServiceImpl() }
    OS.Windows -> {
        WindowsRCUConnectionCheckServiceImpl(get<USBProvider>(), get<ObserveDongleConnectionStateUseCase>(),
            CoroutineScope(Dispatchers.Default)
        )
    }
    else -> { DummyRCUConnectionCheckServiceImpl() }
  }
}

// Factory functions that build the desktop app's services, DAOs and handlers for the Koin singles.
private fun Scope.createWebSocketCommandLocator(it: ParametersHolder): WebSocketCommandLocator {
        // Commands are grouped. BaseAction wraps KeyCombo and DisambiguationHandler, and the
        // latter receives, through getAll, every definition registered for its handler type.
        // SetContext and MessageSenderToCloud reach the BrowserAgent single through the
        // InternalBrowserAgent binding. The three chat commands all act on the one ChatAgent
        // instance registered as ChatHandler.
        return WebSocketCommandLocator(webSocketCommands =	listOf(
			BaseAction(webSocketCommands = 
				listOf(
					KeyCombo(
							keyboardService = get(),
							browserStateHandler = get()
						),
					DisambiguationHandler(disambiguationHandlers = getAll())
			)),
			SetContext(agent = get<InternalBrowserAgent>(), agentRepository = get()),
			LogBatch(logService = get<LogbackService>()),
			MessageSenderToCloud(
				agent = get<InternalBrowserAgent>(),
			),
			SetChatContext(
				handler = get<ChatHandler>()
			),
			SetChatMuted(
				handler = get<ChatHandler>()
			),
			PlayChatTts(
				handler = get<ChatHandler>()
			)
		))
	}
private fun Scope.createBrowserWebSocketConnectionStateFlow(it: ParametersHolder): BrowserWebSocketConnectionStateFlow {
        // This single is also registered as BrowserConnectionState. The rate limiter,
        // BrowserSenderImpl, BrowserAgent and ChatAgent all ask for that type, so they observe
        // this one flow object.
        return BrowserWebSocketConnectionStateFlow()
    }
private fun Scope.createBrowserWebSocketConnectionState(it: ParametersHolder): BrowserWebSocketConnectionState {
        // Registered as ObserveBrowserExtensionConnectionStateUseCase, the type that
        // ChromeExtensionChecker and DiagnosticServiceImpl read. All of its inputs are singles, so
        // it shares the login state, product type handler, browser agent and sender with the rest
        // of the app.
        return BrowserWebSocketConnectionState(
			connectionStateFlow = get(),
			loginStateUseCase = get<ObserveLoginStateUseCase>(),
			productTypeHandler = get<ProductTypeHandler>(),
			agent = get<InternalBrowserAgent>(),
			browserApplicationService = get<BrowserApplicationService>(),
			browserSender = get<BrowserSender>(),
		)
    }
private fun Scope.createBrowserWebSocketRateLimiter(it: ParametersHolder): BrowserWebSocketRateLimiter {
		// The BrowserConnectionState it watches is the BrowserWebSocketConnectionStateFlow single.
		// It reports through the shared StatusDiagnosticEvents single, the same one
		// CheckForUpdatesHook receives.
		return BrowserWebSocketRateLimiter(browserConnectionStateFlow = get<BrowserConnectionState>(),
			diagnosticsEvents = get<StatusDiagnosticEvents>(),
		)
	}
private fun Scope.createHttpServer(it: ParametersHolder): HttpServer {
        return HttpServer(stageConfig = get<StageConfig>())
    }
private fun Scope.createRobot(it: ParametersHolder): Robot {
        // java.awt.Robot's constructor throws AWTException when the platform does not allow
        // low-level input control, and HeadlessException in a headless environment.
        // KeyboardServiceImpl depends on this single, so such a failure surfaces the first time
        // the keyboard service is resolved.
        return Robot()
    }
private fun Scope.createDesktopWrapperImpl(it: ParametersHolder): DesktopWrapperImpl {
        // The host OS is fixed at first resolution. DesktopWrapper is the type that the page
        // openers, accessibility and screen-capture settings openers and HelpAgent ask for.
        return DesktopWrapperImpl(hostOsInfo = HostOS.hostOs)
    }
private fun Scope.createDeviceDataDaoModernImpl(it: ParametersHolder): DeviceDataDaoModernImpl {
        return DeviceDataDaoModernImpl(preferencesFileStorage = get<PreferencesFileStorage>())
    }
private fun Scope.createTokenDataDaoModernImpl(it: ParametersHolder): TokenDataDaoModernImpl {
        // The TokenCredentialsStore and PreferencesFileStorage it needs are defined only in
        // startupModule, so that module must be loaded alongside this one before token data can be
        // read.
        return TokenDataDaoModernImpl(
			tokenCredentialsStore = get<TokenCredentialsStore>(),
			preferencesFileStorage = get(),
		)
    }
private fun Scope.createLoggingEventDaoModernImpl(it: ParametersHolder): LoggingEventDaoModernImpl {
        return LoggingEventDaoModernImpl(db = get<SqliteDatabase>())
    }
private fun Scope.createPersistentConfigDaoModernImpl(it: ParametersHolder): PersistentConfigDaoModernImpl {
        return PersistentConfigDaoModernImpl(get<PreferencesFileStorage>())
    }
private fun Scope.createFtueDaoModernImpl(it: ParametersHolder): FtueDaoModernImpl {
        return FtueDaoModernImpl(preferencesFileStorage = get<PreferencesFileStorage>())
    }
private fun Scope.createShortcutDataDaoModernImpl(it: ParametersHolder): ShortcutDataDaoModernImpl {
        // ShortcutDataDao also needs StageConfig. Resolving it therefore needs a stored region,
        // because the StageConfig definition checks RegionDao for a non-null value.
        return ShortcutDataDaoModernImpl(
			preferencesFileStorage = get<PreferencesFileStorage>(),
			stageConfig = get<StageConfig>(),
		)
    }
private fun Scope.createEncryptedFeatureFlagsDaoModernImpl(it: ParametersHolder): EncryptedFeatureFlagsDaoModernImpl {
        return EncryptedFeatureFlagsDaoModernImpl(preferencesFileStorage = get())
    }
private fun Scope.createStateHandler(it: ParametersHolder): StateHandler {
        // StateHandler combines the OAuth2 and Cognito helpers, token storage, logging and proxy
        // configuration. RefreshTokenProviderImpl and ProductTypeHandler take it as stateHandler,
        // and the recommendation tracker injects its stateHandler lazily.
        return StateHandler(
			oauthHelper = get<OAuth2Helper>(),
			tokenDataDao = get<TokenDataDao>(),
			logService = get<LogbackService>(),
			cognitoHelper = get<CognitoHelper>(),
			proxyConfiguration = get<GetProxyConfiguration>(),
		)
    }
private fun Scope.createApplicationVersionMetaDataDaoModernImpl(it: ParametersHolder): ApplicationVersionMetaDataDaoModernImpl {
        return ApplicationVersionMetaDataDaoModernImpl(preferencesFileStorage = get())
    }
private fun Scope.createRecommendationSettingsDaoImpl(it: ParametersHolder): RecommendationSettingsDaoImpl {
        return RecommendationSettingsDaoImpl(preferencesFileStorage = get())
    }
private fun Scope.createFirmwareVersionMetaDataDaoModernImpl(it: ParametersHolder): FirmwareVersionMetaDataDaoModernImpl {
        return FirmwareVersionMetaDataDaoModernImpl(
			preferencesFileStorage = get()
		)
    }

// Koin definitions for the desktop app's open-page actions, accessibility and microphone
// permission use cases, the SoloUI helpers, crash reporting and device id.
fun Module.createOpenLogoutPage() {
    // Unlike the other page openers here, the logout page also needs OAuth2Helper alongside the
    // desktop wrapper.
    single {
        OpenLogoutPageImpl(get<DesktopWrapper>(), get<OAuth2Helper>())
    }
}

fun Module.createOpenPrivacyPolicyPage() {
    single {
        OpenPrivacyPolicyPageImpl(get<DesktopWrapper>())
    }
}

fun Module.createOpenDiagnosticPage() {
    // The diagnostic page also reads StageConfig, so opening it depends on a region being stored
    // for the StageConfig definition.
    single {
        OpenDiagnosticPageImpl(get<StageConfig>(), get<DesktopWrapper>())
    }
}

fun Module.createOpenTermsAndConditionsPage() {
    single {
        OpenTermsAndConditionsPageImpl(get<DesktopWrapper>())
    }
}

fun Module.createOpenTeacherToolkitPage() {
    single {
        // This is the only page opener here that also takes the REST services client, besides the
        // wrapper and StageConfig.
        OpenTeacherToolkitPageImpl(
            get<DesktopWrapper>(), get<StageConfig>(), get<NortadorRestServicesClient>()
        )
    }
}

fun Module.createOpenInstallDriver() {
    // Delegates to the USBDriverInstaller single, which is WindowsUSBDriverInstaller on Windows
    // and DefaultUSBDriverInstaller on every other OS.
    single {
        OpenInstallDriverImpl(
            get<USBDriverInstaller>()
        )
    }
}

fun Module.createOpenReminderLink() {
    single {
        OpenReminderLinkImpl(get<DesktopWrapper>())
    }
}

fun Module.createOpenGetBrowserExtensionPage() {
    single {
        OpenGetBrowserExtensionPageImpl(get<DesktopWrapper>(), get<StageConfig>())
    }
}

fun Module.createOpenAccessibilitySettingsReminder() {
    single {
        // The concrete opener is picked once, when the single is first resolved. Linux and any
        // other OS get OpenAccessibilitySettingsDummy, built with the host OS value.
        val openAccessibilitySettings: OpenAccessibilitySettings = when (HostOS.hostOs) {
            OS.MacOS -> OpenMacAccessibilitySettings(get<DesktopWrapper>())
            OS.Windows -> OpenWindowsAccessibilitySettings(get<DesktopWrapper>())
            else -> OpenAccessibilitySettingsDummy(HostOS.hostOs)
        }

        // Every opener is wrapped, so a request to open accessibility settings also goes through
        // the AccessibilityPermissionsRestartReminderUseCase single registered near the end of
        // desktopAppModule.
        OpenAccessibilitySettingsReminderDecorator(
            wrappee = openAccessibilitySettings,
            reminder = get<AccessibilityPermissionsRestartReminderUseCase>(),
        )
    }
}

fun Module.createObserveWidgetCommands() {
    single {
        // The bind lets OverlayAgent, which asks for ObserveWidgetCommandsUseCase, receive this
        // same instance.
        ObserveWidgetCommandsUseCaseImpl()
    } bind ObserveWidgetCommandsUseCase::class
}

fun Module.createObserveMicrophonePermissionsState() {
    single<ObserveMicrophonePermissionsStateUseCase> {
        // Only macOS checks and requests microphone access, through the GetPermissionStatus,
        // RequestAccessForPermissionType and GetMacOSVersion objects built here. Every other OS
        // gets GrantedMicrophoneAccessUseCase. SpeechSessionManager reads hasRecordPermissions
        // from this single, and OriginPermissionChecker and DiagnosticServiceImpl read it too.
        when (HostOS.hostOs) {
            OS.MacOS -> MacMicrophoneAccessUseCase(
                macOSWrapper = get<DesktopWrapper>(),
                getPermissionStatus = GetPermissionStatus(),
                requestAccess = RequestAccessForPermissionType(),
                getMacOSVersion = GetMacOSVersion(),
            )

            else -> GrantedMicrophoneAccessUseCase()
        }
    }
}

fun Module.createObserveDongleConnectionState() {
    single {
        // DongleState is a single, so this use case, RCUBatteryLevelHook and
        // SpeechSessionManager's dongleConnected input all observe the same dongle state.
        ObserveDongleConnectionStateUseCaseImpl(
            get<DongleState>()
        )
    } bind ObserveDongleConnectionStateUseCase::class
}

fun Module.createObserveLocalServerErrors() {
    single {
        ObserveLocalServerErrorsImpl()
    }
}

fun Module.createSoloUIHelper() {
    single {
        // The JVM throws UnsatisfiedLinkError when a native library or native method cannot be
        // linked, and that is the only failure handled here.
        try {
            SoloUIHelper()
        } catch (ex: UnsatisfiedLinkError) {
            // On that failure, the logs directory is zipped into a new temp file named
            // logs-<random>.zip and sent with the error to the crash reporter. The error is then
            // rethrown, so resolving SoloUIHelper, and anything that depends on it, still fails.
            // LogsDirectoryPackager is resolved only on this path.
            val logsDirectoryPackager = get<LogsDirectoryPackager>()

            val zipFile = File.createTempFile("logs-", ".zip")
            logsDirectoryPackager.zipLogs(zipFile)

            CrashReporter.getInstance().captureExceptionWithLogs(
                throwable = ex, logFilePath = zipFile.absolutePath
            )

            throw ex
        }
    }
}

fun Module.createSoloGetApplicationName() {
    // A factory, so each request for GetApplicationName builds a new SoloGetApplicationName from
    // the StageConfig single.
    factory {
        SoloGetApplicationName(
            get<StageConfig>()
        )
    } bind GetApplicationName::class
}

fun Module.createViewSoloUIHelper() {
    single {
        // The fully qualified name tells this view-layer SoloUIHelper apart from the imported
        // org.nortador.solouihelper.SoloUIHelper, which it wraps.
        org.nortador.desktopapp.view.SoloUIHelper(
            get<SoloUIHelper>(), get<GetApplicationName>()
        )

    }
}

fun Module.createGetSoloApplicationScreen() {
    factory {
        // A factory: every get of GetApplicationScreen creates a new instance bound to the current
        // host OS.
        GetSoloApplicationScreen(HostOS.hostOs)
    } bind GetApplicationScreen::class
}

fun Module.createAccessibilityPermissions() {
    // Also a factory. ObserveAccessibilityPermissionsUseCaseImpl keeps the instance created when
    // that single is first resolved.
    factory {
        AccessibilityPermissions(
            HostOS.hostOs
        )
    }
}

fun Module.createObserveAccessibilityPermissionsUseCase() {
    single {
        // Its CoroutineScope uses Dispatchers.Main, which requires a Main dispatcher
        // implementation on the classpath. DiagnosticServiceImpl and OriginPermissionChecker both
        // read this single through its interface.
        ObserveAccessibilityPermissionsUseCaseImpl(
            accessibilityPermissions = get<AccessibilityPermissions>(),
            coroutineScope = CoroutineScope(Dispatchers.Main),
        )
    } bind ObserveAccessibilityPermissionsUseCase::class
}

fun Module.createSoloAppWrapper() {
    single {
        SoloAppWrapper(get<DesktopWrapper>())
    }
}

fun Module.createCrashReporter() {
    // The single caches the first value CrashReporter.getInstance() returns. createSoloUIHelper
    // calls getInstance directly rather than going through Koin.
    single<CrashReporter> {
        CrashReporter.getInstance()
    }
}

fun Module.createThreadDumpRecorder() {
    single {
        ThreadDumpRecorder()
    }
}

fun Module.createGetDeviceId() {
    factory {
        // A factory; each GetDeviceId reads the DeviceDataDaoModernImpl single through the
        // DeviceDataDao binding.
        GetDeviceId(get<DeviceDataDao>())
    }
}

fun Module.createCrashReporterPostInitializationSetup() {
    factory {
        // A factory. Each resolution pairs the CrashReporter single with a newly built
        // GetDeviceId.
        CrashReporterPostInitializationSetup(get<CrashReporter>(), getDeviceId = get<GetDeviceId>())
    }
}

private fun createHookComposite(scope: Scope, holder: ParametersHolder): HookComposite {
    // Hooks are listed in this order, starting with RestoreStateHook. Only CheckForUpdatesHook and
    // FirmwareUpdatesSyncHook are built inline; the others are the singles defined below. Both
    // inline periods are converted to milliseconds: a checkForUpdatesPeriod of 60 minutes gives
    // 3,600,000 ms, and a checkForFirmwareUpdatesHoursPeriod of 24 hours gives 86,400,000 ms.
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

private fun createRestoreStateHook(scope: Scope, holder: ParametersHolder): RestoreStateHook {
    // authWorkerSchedule is in minutes, so a value of 15 becomes 900,000 ms. This hook is the same
    // single that CoreSDKStateHandler's init calls interruptDelay on, so it must stay a single for
    // that call to reach the instance in HookComposite.
    return RestoreStateHook(
        scope.get<RefreshTokenProvider>(),
        scope.get<StageConfig>().applicationConfig.authWorkerSchedule.minutes.inWholeMilliseconds
    )
}

private fun createRcuFrozenCheckHook(scope: Scope,holder: ParametersHolder): RCUFrozenCheckHook {
    // Watches the key event propagator of the KeyEventProcessor single with a check period of 30
    // seconds, passed as 30,000 ms. The exitProcessOnError callback exits through
    // AppErrorExit.exitWithDialog with the RcuFrozen status and the frozen-remote dialog message.
    // The restart function, USB info, crash reporter and thread dump recorder are handed in
    // alongside.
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

private fun createScreenResolutionWatcher(scope: Scope, holder: ParametersHolder): ScreenResolutionWatcher {
    // Passes the HostOS object itself rather than HostOS.hostOs, plus a dedicated CoroutineScope
    // on Dispatchers.IO.
    return ScreenResolutionWatcher(
        hostOS = HostOS,
        isolatedScope = CoroutineScope(Dispatchers.IO)
    )
}

private fun createRemoteConfig(scope: Scope, holder: ParametersHolder): RemoteConfig {
    // RemoteConfig is one single shared by hooks, agents, the key handler cache, the transcription
    // mode use case and the speech classes, so all of them read the same instance backed by the
    // feature-flags service and the encrypted flags DAO.
    return RemoteConfig(
        featureFlagsService = scope.get<FeatureFlagsService>(),
        encryptedFeatureFlagsDao = scope.get<EncryptedFeatureFlagsDao>()
    )
}

private fun createFetchRemoteConfigHook(scope: Scope, holder: ParametersHolder): FetchRemoteConfigHook {
    // Receives the same RemoteConfig single, plus the login state use case it observes.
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
    // Resource usage is reported with a period of one minute, passed as 60,000 ms.
    return ResourceUsageHook(resourceUsageReportPeriodMillis = 1.minutes.inWholeMilliseconds)
}

private fun createRcuBatteryLevelHook(scope: Scope, holder: ParametersHolder): RCUBatteryLevelHook {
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
    // MutableSharedFlow() has no replay and no extra buffer. An emit suspends until every current
    // subscriber has taken the value, and a value emitted while there are no subscribers is lost.
    // BrowserAgent receives this single as its ProcessedOperations.
    return ProcessedOperationsImpl(operations = MutableSharedFlow())
}

private fun createAgentRepositoryImpl(scope: Scope, holder: ParametersHolder): AgentRepositoryImpl {
    // getAll collects every definition bound to DesktopAppAgent and creates each one when the
    // repository is built. An agent registered without bind DesktopAppAgent never reaches the
    // repository, and so never reaches the agent streams given to ClientCore.
    return AgentRepositoryImpl(
        agents = scope.getAll<DesktopAppAgent>()
    )
}

// Factory and single definitions that build the browser sender, the browser agent
// and its intent handlers, and the other agents.
private fun createBrowserSender(scope: Scope, it: ParametersHolder): BrowserSenderImpl {
    // Sends through the browser application service and tracks the BrowserConnectionState binding,
    // which is the BrowserWebSocketConnectionStateFlow single.
    return BrowserSenderImpl(
        scope.get<BrowserApplicationService>(), scope.get<BrowserConnectionState>()
    )
}
private fun createBrowserAgent(scope: Scope, it: ParametersHolder): BrowserAgent {
    // getAll<MessageHandler> gathers the intent handler singles bound to MessageHandler at the end
    // of desktopAppModule, and toSet drops any instance that appears twice. The three scope.inject
    // arguments are Lazy values typed by the constructor and resolved on first use. This one
    // single is also registered as InternalBrowserAgent, WebAgentRouter and DesktopAppAgent.
    return BrowserAgent(
        scope.get<BrowserSender>(),
        scope.get<DeviceDataDao>(),
        scope.get<BrowserConnectionState>(),
        scope.getAll<MessageHandler>().toSet(),
        scope.get<ProcessedOperations>(),
        scope.get<StageConfig>(),
        scope.get<NortadorRestServicesClient>(),
        scope.inject(),
        scope.inject(),
        scope.inject(),
        scope.get<KeyboardService>()
    )
}
private fun createCloseTabsIntentHandler(scope: Scope, it: ParametersHolder): CloseTabsIntentHandler {
    // The close-tabs, navigate-tab, open and weather handlers share the SearchService single. The
    // search, scroll and open-bookmark handlers take no dependencies.
    return CloseTabsIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createNavigateTabIntentHandler(scope: Scope, it: ParametersHolder): NavigateTabIntentHandler {
    return NavigateTabIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createOpenIntentHandler(scope: Scope, it: ParametersHolder): OpenIntentHandler {
    return OpenIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createSearchIntentHandler(scope: Scope, it: ParametersHolder): SearchIntentHandler {
    return SearchIntentHandler()
}
private fun createWeatherIntentHandler(scope: Scope, it: ParametersHolder): WeatherIntentHandler {
    return WeatherIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createScrollIntentHandler(scope: Scope, it: ParametersHolder): ScrollIntentHandler {
    return ScrollIntentHandler()
}
private fun createOpenBookmarkIntentHandler(scope: Scope, it: ParametersHolder): OpenBookmarkIntentHandler {
    return OpenBookmarkIntentHandler()
}
private fun createShowBookmarksIntentHandler(scope: Scope, it: ParametersHolder): ShowBookmarksIntentHandler {
    // Unlike the other handlers, the bookmarks handler needs the browser service and the browser
    // list rather than search.
    return ShowBookmarksIntentHandler(
        scope.get<BrowserApplicationService>(), scope.get<BrowserApplications>()
    )
}
private fun createVolumeAgent(scope: Scope, it: ParametersHolder): VolumeAgent {
    // The host OS is read through HostOS.hostOs instead of the scope, each time this
    // definition runs.
    return VolumeAgent(
        scope.get<AudioStreamController>(),
        scope.get<SoundEffectPlayer>(),
        scope.get<KeyboardService>(),
        hostOs = HostOS.hostOs
    )
}
private fun createUserGesturesAgent(scope: Scope, it: ParametersHolder): UserGesturesAgent {
    // UserGesturesAgent is a single, so the instance bound as DesktopAppAgent is also the one that
    // OverlayAgent and KeyEventProcessorImpl receive.
    return UserGesturesAgent(
        scope.get<KeyboardService>(),
        scope.get<StageConfig>(),
        hostOs = HostOS.hostOs
    )
}
private fun createOverlayAgent(scope: Scope, it: ParametersHolder): OverlayAgent {
    return OverlayAgent(
        scope.get<UserGesturesAgent>(),
        scope.get<ObserveWidgetCommandsUseCase>()
    )
}
private fun createFeedbackAgent(scope: Scope, it: ParametersHolder): FeedbackAgent {
    return FeedbackAgent(
        scope.get<FeedbackService>(),
        scope.get<StageConfig>()
    )
}
private fun createTranscriptionModeAgent(scope: Scope, it: ParametersHolder): TranscriptionModeAgent {
    // userGestureAgent and audioStreamAgent are Lazy values resolved on first use. The final
    // RemoteConfig argument is positional after named ones, which compiles only because it sits in
    // its declared position.
    return TranscriptionModeAgent(
        scope.get<TranscriptionModeService>(),
        userGestureAgent = scope.inject(),
        audioStreamAgent = scope.inject(),
        scope.get<RemoteConfig>()
    )
}
private fun createHelpAgent(scope: Scope, it: ParametersHolder): HelpAgent {
    // Reaches the browser through the InternalBrowserAgent binding, which is the BrowserAgent
    // single, and opens pages through the shared DesktopWrapper.
    return HelpAgent(
        scope.get<StageConfig>(),
        scope.get<InternalBrowserAgent>(),
        scope.get<NortadorRestServicesClient>(),
        scope.get<DesktopWrapper>()
    )
}
private fun createRoutineClientAgent(scope: Scope, it: ParametersHolder): RoutineClientAgent {
    // Runs routines through the ShortcutService single, the same ShortcutServiceImpl that
    // ShortcutHook and CoreSDKStateHandler receive.
    return RoutineClientAgent(
        scope.get<ShortcutService>(), scope.get<StageConfig>()
    )
}

// Factory functions that build the desktop app's Koin dependencies: audio, timers,
// text-to-speech, login and connection state, and the agents.
private fun Scope.createAudioStreamController(
    it: ParametersHolder
): AudioStreamController = AudioStreamController(
    volumeStreamHelper = get(),
    muteStreamHelper = get(),
)

private fun Scope.createDateTimeProvider(
    it: ParametersHolder
): DateTimeProvider = DateTimeProvider()

private fun Scope.createPersonalityAgent(
    it: ParametersHolder
): PersonalityAgent = PersonalityAgent(
    getDateTimeUtterance = get<GetDateTimeUtterance>(),
    nortadorRestServicesClient = get(),
    localizationService = get(),
)

/**
 * Passed to TimerRinger as a function reference, so every Media handed to it gets its own new
 * MediaPlayer instead of a shared one.
 */
private fun createMediaPlayer(media: Media): MediaPlayer = MediaPlayer(media)

private fun Scope.createTimerRinger(
    it: ParametersHolder
): TimerRinger = TimerRinger(::createMediaPlayer)

/**
 * The ticker factory owns a CoroutineScope on Dispatchers.Default created here, separate from the
 * Main scope of the timers logic.
 */
private fun Scope.createTickerFactory(
    it: ParametersHolder
): TickerFactory = TickerFactory(CoroutineScope(Dispatchers.Default))

/**
 * ExtendedTimersBL runs its own scope on Dispatchers.Main. Its soundEffectPlayer resolves to the
 * SoundEffectPlayer single, which is bound to both the desktop and the timers domain
 * SoundEffectPlayer types, so either parameter type reaches that same instance.
 */
private fun Scope.createExtendedTimersBL(
    it: ParametersHolder
): ExtendedTimersBL = ExtendedTimersBL(
    tickerFactory = get(),
    resourcesProvider = get(),
    soundEffectPlayer = get(),
    scope = CoroutineScope(Dispatchers.Main),
)

/**
 * The ExtendedTimersBL single is passed to both the wrapper and the inner ExtendedTimersAgent, so
 * both work on the same instance. handledKeys is the list of KeyCode constant names in
 * HANDLED_KEYS_ON_TIMER_RING. The Json instance is built with configureJson, so unknown keys are
 * skipped.
 */
private fun Scope.createDesktopAppExtendedTimersAgent(
    it: ParametersHolder
): DesktopAppExtendedTimersAgent = DesktopAppExtendedTimersAgent(
    extendedTimersBL = get(),
    timersAgent = ExtendedTimersAgent(
        extendedTimersBL = get(),
        alertSystem = get(),
        json = Json { configureJson() },
        scope = CoroutineScope(Dispatchers.Default),
        resourcesProvider = get(),
        handledKeys = DesktopAppExtendedTimersAgent.HANDLED_KEYS_ON_TIMER_RING.map(KeyCode::name),
        agentName = "OriginTimer",
        agentVersion = "1.3.2"),
)

private fun Scope.createObserveCoreRenderRequestsUseCase(
    it: ParametersHolder
): ObserveCoreRenderRequestsUseCase = ObserveCoreRenderRequestsUseCase {
    // ClientCore is looked up each time this function runs, not when the use case is built, so
    // creating the use case does not force the core into existence.
    get<ClientCore>().renderStream
}

private fun Scope.createNortadorTtsImpl(
    it: ParametersHolder
): NortadorTtsImpl = NortadorTtsImpl(
    basePath = get<StageConfig>().environmentConfig.ttsUrl,
)

private fun Scope.createTextToSpeechRepositoryImpl(
    it: ParametersHolder
): TextToSpeechRepositoryImpl = TextToSpeechRepositoryImpl(
    nortadorTts = get(),
    accessTokenProvider = fun(): String {
        // Read on every call, so a refreshed token is used by the next request. checkNotNull
        // throws IllegalStateException with the message "Token not available" when no access token
        // is stored.
        val accessToken = get<TokenDataDao>().get().accessToken
        checkNotNull(accessToken) { "Token not available" }
        return accessToken
    },
    ttsLocaleProvider = fun(): String {
        // Takes the current value of the localization context flow at call time, so a locale
        // change applies to the next TTS request.
        return get<LocalizationService>().localizationContextFlow.value.locale
    },
)

private fun Scope.createJvmTextToSpeechPlayableFactory(
    it: ParametersHolder
): JvmTextToSpeechPlayableFactory = JvmTextToSpeechPlayableFactory(
    textToSpeechRepository = get(),
)

private fun Scope.createTextToSpeechPlayerImpl(
    it: ParametersHolder
): TextToSpeechPlayerImpl = TextToSpeechPlayerImpl(
    textToSpeechPlayableFactory = get(),
)

private fun Scope.createTextToSpeechAgent(
    it: ParametersHolder
): TextToSpeechAgent = TextToSpeechAgent(
    textToSpeechPlayer = get(),
)

/**
 * refresher is a Lazy from inject and is resolved on first use. The use case gets its own
 * CoroutineScope on Dispatchers.Default.
 */
private fun Scope.createObserveLoginStateUseCaseImpl(
    it: ParametersHolder
): ObserveLoginStateUseCaseImpl = ObserveLoginStateUseCaseImpl(
    tokenDataDao = get(),
    refresher = inject(),
    scope = CoroutineScope(Dispatchers.Default),
)

private fun Scope.createObserveConnectionStateCircuitBreakerUseCaseImpl(
    it: ParametersHolder
): ObserveConnectionStateCircuitBreakerUseCaseImpl =
    ObserveConnectionStateCircuitBreakerUseCaseImpl()

/**
 * Shares the circuit breaker single defined just above and runs on its own Dispatchers.Default
 * scope.
 */
private fun Scope.createObserveConnectionStateUseCaseImpl(
    it: ParametersHolder
): ObserveConnectionStateUseCaseImpl = ObserveConnectionStateUseCaseImpl(
    clientCore = get(),
    scope = CoroutineScope(Dispatchers.Default),
    observeConnectionStateCircuitBreakerUseCase = get()
)

private fun Scope.createObserveUserInputErrorEventsImpl(
    it: ParametersHolder
): ObserveUserInputErrorEventsImpl = ObserveUserInputErrorEventsImpl()

/**
 * Gets the peer id provider by inferred type and its own Default-dispatcher scope. The same
 * DongleState single then feeds the dongle use case, the battery hook and SpeechSessionManager.
 */
private fun Scope.createDongleState(
    it: ParametersHolder
): DongleState = DongleState(
    peerIdProvider = get(),
    scope = CoroutineScope(Dispatchers.Default),
)

private fun Scope.createReminderAgent(
    it: ParametersHolder
): ReminderAgent = ReminderAgent()

private fun Scope.createOpenLoginPageImpl(
    it: ParametersHolder
): OpenLoginPageImpl = OpenLoginPageImpl(
    avatarStateManager = get(),
    desktopWrapper = get(),
    oAuth2Helper = get(),
)

// Factory functions that build the desktop app's services, providers, checkers and capture helpers
// for the Koin module.

private fun createFirmwareUpdateService(scope: Scope, params: ParametersHolder): FirmwareUpdateServiceImpl {
    // Runs on its own CoroutineScope on Dispatchers.IO. It uses the shared HttpClient and reaches
    // the remote through the OriginFirmwareUpdateManager single bound as FirmwareUpdateManager.
    return FirmwareUpdateServiceImpl(
        scope = CoroutineScope(Dispatchers.IO),
        stageConfig = scope.get<StageConfig>(),
        httpClient = scope.get<HttpClient>(),
        firmwareVersionMetaDataDao = scope.get<FirmwareVersionMetaDataDao>(),
        firmwareUpdateManager = scope.get<FirmwareUpdateManager>(),
    )
}

/**
 * dataDir comes from the "datadir" Koin property, and getProperty throws when that property is not
 * set.
 */
private fun createOriginFirmwareUpdateManager(scope: Scope, params: ParametersHolder) = OriginFirmwareUpdateManager(
    usbProvider = scope.get<USBProvider>(),
    usbRemoteInfoProvider = scope.get<USBRemoteInfoProvider>(),
    dataDir = scope.getProperty<String>("datadir"),
    firmwareVersionMetaDataDao = scope.get<FirmwareVersionMetaDataDao>(),
)

private fun createQuitOrRestartBroadcastUseCase(scope: Scope, params: ParametersHolder) = QuitOrRestartBroadcastUseCaseImpl()

/**
 * Each Origin provider is bound at the end of desktopAppModule to the diagnostics interface its
 * checker asks for: SystemProvider, UserProvider, RCUProvider, DongleProvider or
 * ProxyConfigurationProvider.
 */
private fun createOriginSystemProvider(scope: Scope, params: ParametersHolder) = OriginSystemProvider(
    stageConfig = scope.get<StageConfig>(),
    localizationService = scope.get<LocalizationService>(),
    deviceDataDao = scope.get<DeviceDataDao>(),
)

private fun createOriginUserProvider(scope: Scope, params: ParametersHolder) = OriginUserProvider(
    observeConnectionState = scope.get<ObserveConnectionStateUseCase>(),
    observeLoginState = scope.get<ObserveLoginStateUseCase>(),
)

private fun createOriginRCUProvider(scope: Scope, params: ParametersHolder) = OriginRCUProvider(
    usbRemoteInfoProvider = scope.get<USBRemoteInfoProvider>()
)

private fun createOriginDongleProvider(scope: Scope, params: ParametersHolder) = OriginDongleProvider(
    observeState = scope.get<ObserveDongleConnectionStateUseCase>(),
    usbRemoteInfoProvider = scope.get<USBRemoteInfoProvider>()
)

private fun createOriginProxyConfigurationProvider(scope: Scope, params: ParametersHolder) =
    OriginProxyConfigurationProvider(getProxyConfiguration = scope.get<GetProxyConfiguration>())

/**
 * Checkers are listed in this order. Each one reaches its data through the provider interfaces
 * bound above. NortadorWhitelistChecker, AWSWhitelistChecker and SpeedChecker share the one
 * ProxyConfigurationProvider, which is OriginProxyConfigurationProvider over
 * GetProxyConfiguration. The runner is registered as a factory, so each get builds a fresh runner
 * with new checker objects.
 */
private fun createDiagnosticsRunner(scope: Scope, params: ParametersHolder) =
    DiagnosticsRunner(listOf<Checker>(
        SystemDetailsChecker(
            systemProvider = scope.get<SystemProvider>()
        ),
        OriginPermissionChecker(
            observeAccessibility = scope.get<ObserveAccessibilityPermissionsUseCase>(),
            observeMicrophone = scope.get<ObserveMicrophonePermissionsStateUseCase>(),
        ),
        NortadorWhitelistChecker(
            proxyProvider = scope.get<ProxyConfigurationProvider>()
        ),
        AWSWhitelistChecker(
            proxyProvider = scope.get<ProxyConfigurationProvider>()
        ),
        ChromeExtensionChecker(
            observeState = scope.get<ObserveBrowserExtensionConnectionStateUseCase>()
        ),
        SpeedChecker(
            3000L,
            5000L,
            scope.get<ProxyConfigurationProvider>(),
        ),
        NortadorUserChecker(
            userProvider = scope.get<UserProvider>()
        ),
        DongleChecker(
            dongleProvider = scope.get<DongleProvider>()
        ),
        RCUChecker(
            rcuProvider = scope.get<RCUProvider>()
        ),
    ))

private fun createScreenCaptureImpl(scope: Scope, params: ParametersHolder) = ScreenCaptureImpl(
    soloScreenCaptureHelper = scope.get<SoloScreenCaptureHelper>(),
    hostOS = HostOS,
)

private fun createSoloScreenCaptureHelper(scope: Scope, params: ParametersHolder) = SoloScreenCaptureHelper()

/**
 * localLanguageCode reads the current locale from the localization context flow each time it is
 * called, not once at construction.
 */
private fun createScreenCaptureUseCaseImpl(scope: Scope, params: ParametersHolder) = ScreenCaptureUseCaseImpl(
    nortadorRestServicesClient = scope.get<NortadorRestServicesClient>(),
    localLanguageCode = { scope.get<LocalizationService>().localizationContextFlow.value.locale }
)

private fun createOpenScreenCaptureSettings(scope: Scope, params: ParametersHolder): OpenScreenCaptureSettings {
    // Only macOS has a real opener; every other OS gets the dummy, built with the host OS value.
    return when (HostOS.hostOs) {
        OS.MacOS -> OpenMacScreenCaptureSettings(scope.get<DesktopWrapper>())
        else -> OpenScreenCaptureSettingsDummy(HostOS.hostOs)
    }
}

private fun JsonBuilder.configureJson() {
    // With ignoreUnknownKeys, JSON fields that the target class lacks are skipped instead of
    // making decoding throw. DiceAgent and ExtendedTimersAgent each get their own Json configured
    // this way.
    ignoreUnknownKeys = true
}

private fun createDiceAgent(scope: Scope, params: ParametersHolder) = DiceAgent(
    showDice = scope.get<ShowDiceUseCase>(),
    hideDice = scope.get<HideDiceUseCase>(),
    remoteConfig = scope.get<RemoteConfig>(),
    dispatcherProvider = scope.get<DispatcherProvider>(),
    json = Json { configureJson() }
)

// The modules come after the definitions they register, which are initialized first.
val startupModule = module {
    single {
        // userNodeForPackage(String::class.java) picks the user preferences node for String's
        // package, java.lang, so the node path is /java/lang rather than a path named after this
        // app.
        PreferencesFileStorage(
            preferences = Preferences.userNodeForPackage(String::class.java)
        )
    }

    single<SqliteDatabase> {
        SqliteDatabase()
    }

    single {
        // The encryption key is read from the generated BuildConfig.
        TokenCredentialsStore(encryptionKey = BuildConfig.ENCRYPTION_KEY)
    } bind TokenCredentialsStore::class

    single {
        // Reads the raw Preferences node held by the PreferencesFileStorage single.
        // migrationPreferences is resolved by its parameter type.
        PreferencesMigrator(
            preferences = get<PreferencesFileStorage>().preferences,
            migrationPreferences = get(),
        )
    }

    single { LocaleDaoImpl(get()) } bind LocaleDao::class

    single { RegionDaoImpl(get()) } bind RegionDao::class

    single { LocalizationInitializeServiceImpl(get(), get()) } bind LocalizationInitializeService::class

    single { LogbackService() }

    single { LogsDirectoryPackager() }

    // Built from BuildConfig and registered under the "static" qualifier that desktopAppModule and
    // the HttpClient below ask for. reachabilityUrl drops the first and last character, so a value
    // written as 'abc' becomes abc, and a value shorter than two characters makes substring throw.
    // A deviceId equal to the text null becomes a real null. Blank default addresses and a blank
    // PEM location also become null.
    single(qualifier = named("static")) {
        AppConfig(
            appEnv = BuildConfig.APP_ENV,
            environmentPrefix = BuildConfig.ENV_PREFIX,
            reachabilityUrl = with(BuildConfig.REACHABILITY_URL) { substring(1, this.lastIndex) },
            identityContext = BuildConfig.IDENTITY_CONTEXT,
            appClientId = BuildConfig.APP_CLIENT_ID,
            webAppClientId = BuildConfig.WEB_APP_CLIENT_ID,
            appScope = BuildConfig.SCOPE,
            userName = BuildConfig.USERNAME,
            deviceId = with(HardwareInfo.deviceId) { if (this == "null") null else this },
            hardwareInfo = HardwareInfo.definition,
            productName = BuildConfig.PRODUCT_NAME,
            logLevel = BuildConfig.LOG_LEVEL,
            logDestination = BuildConfig.LOG_DESTINATION,
            defaultDAAddress = with(BuildConfig.DEFAULT_DA_ADDRESS) { if (this.isBlank()) null else this },
            defaultKioskApi = with(BuildConfig.DEFAULT_KIOSK_API) { if (this.isBlank()) null else this },
            defaultSelfServiceConfigurationApi = with(BuildConfig.DEFAULT_SELF_SERVICE_CONFIGURATION_API) { if (this.isBlank()) null else this },
            defaultPemFileLocation = with(BuildConfig.PEM_FILE_LOCATION) { if (this.isBlank()) null else this},
        )
    } bind AppConfig::class

    // Built from preferences resolved by its parameter type.
    single<GetProxyConfiguration> {
        GetProxyConfiguration(
            preferences = get()
        )
    }

    single<HttpClient> {
        createHttpClient(get())
    }

    single<OtherDARunningServiceImpl> {
        OtherDARunningServiceImpl(
            persistentConfigDao = get(),
            preferences = get(),
            httpClient = get(),
        )
    } bind OtherDARunningService::class

    // Built from the "datadir" Koin property; getProperty throws when that property is unset.
    single { PreferencesFileStorage(datadir = getProperty("datadir")) }

    single { SqliteDatabase(datadir = getProperty("datadir")) }

    single<TokenCredentialsStore> {
        // The credentials store is obtained from getTokenCredentialsStore using the "appname" Koin
        // property.
        getTokenCredentialsStore(getProperty("appname"))
    }

    single { PreferencesMigrator(datadir = getProperty("datadir")) }

    single { LocaleDaoImpl(get()) } bind LocaleDao::class

    single { RegionDaoImpl(get()) } bind RegionDao::class

    single { LocalizationInitializeServiceImpl(get(), get()) } bind LocalizationInitializeService::class

    single { LogbackService() }

    single {
        // Logs are packaged from <datadir>/logs, made absolute, so a datadir of /data gives
        // /data/logs.
        val logsDirectory = Paths.get(getProperty<String>("datadir"), "logs").toAbsolutePath().toString()
        // macOS keeps crash reports in the user's DiagnosticReports directory
        val macLogsDirectory = if (HostOS.hostOs == OS.MacOS) {
            Paths.get(System.getProperty("user.home"), "Library", "Logs", "DiagnosticReports").toAbsolutePath()
                .toString()
        } else null
        // Driver installation logs are added only on Windows; other OSes pass null for that
        // directory.
        val driverLogsDirectory = if (HostOS.hostOs == OS.Windows) driverInstallationLogsPath else null
        LogsDirectoryPackager(
            logsDirectoryPath = logsDirectory,
            macDiagnosticReportsDirectory = macLogsDirectory,
            driverLogsDirectory = driverLogsDirectory
        )
    }

    single { getAppConfigLoaderBuilder().loadConfig<AppConfig>().getUnsafe() }

    single { GetProxyConfiguration() }

    single {
        // clientTimeout from the static AppConfig is in seconds, so 30 becomes 30,000 ms for
        // httpClientConfig. Proxy settings come from the GetProxyConfiguration single.
        HttpClient(
            httpClientConfig(
                timeoutMillis = get<AppConfig>(named("static")).clientTimeout.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
                getProxyConfiguration = get()
            )
        )
    }

    single {
        OtherDARunningServiceImpl(namedAppConfig = get(named("static")), httpClient = get())
    } bind OtherDARunningService::class
}

val desktopAppModule = module {
    single {
        // maxSessions from the static AppConfig sets numberOfAvailablePaths. pathSupplier builds a
        // new SupplyPath each time it is invoked. At that moment it resolves the "db"
        // NamedLocationRepository through the global Koin context and ProduceAuthenticatedVncPath
        // from this scope.
        PathProviderKtor(
            numberOfAvailablePaths = get<AppConfig>(named("static")).maxSessions,
            pathSupplier = {
                SupplyPath(
                    namedLocationRepository = getQualifiedKoinInstance(named("db")),
                    produceAuthenticatedVncPath = get(),
                )
            }
        )
    } bind PathProvider::class

    single {
        // The "db" save and deauthentication services are fetched through the global context with
        // getQualifiedKoinInstance; the remaining arguments resolve from this scope.
        Authorizer(
            namedAppConfig = get(named("static")),
            namedSaveAuthenticationService = getQualifiedKoinInstance(named("db")),
            namedDeauthenticationService = getQualifiedKoinInstance(named("db")),
            httpClient = get(),
            notifyWhoopsieForMaxAdminTokenViolation = get(),
        )
    } bind Authorizer::class

    single {
        // reportLogsService is the "web" ReportLogsService single, fetched through the global
        // context; the other arguments resolve from this scope.
        AppMetrics(
            namedAppConfig = get(named("static")),
            keyStoreFacade = get(),
            metricsPushService = get(),
            appVersion = get(),
            reportLogsService = getQualifiedKoinInstance(named("web")),
            channelStoreService = get(),
        )
    } bind AppMetrics::class

    single<HostsFileProvider> { HostsFileProviderImpl(namedAppConfig = get(named("static"))) }

    single { HiddenServiceProviderImpl(namedAppConfig = get(named("static"))) } bind
            HiddenServiceProvider::class

    single {
        // Reads the "web" SharedPreferencesService single through the global Koin context.
        CalmModeSettings(
            namedSharedPreferencesService = getQualifiedKoinInstance(named("web"))
        )
    }

    // The key mapping depends on the configured product; an unset product falls back to the default.
    single<KeyStrokeToKeyCodeMapper> {
        // Because this is a single, the product type is read only at first resolution. A product
        // type stored later does not change the mapper for the rest of the process.
        when (get<PersistentConfigDao>().get().productType.getOrDefault()) {
            ProductType.SOLO -> SoloNativeHookKeyMapper()
            else -> NemoNativeHookKeyMapper()
        }
    }

    // Top-level Koin definitions of the desktop app module.
    // They build the providers, helpers and services from the scope's dependencies.

    single<AppDirs>(createdAtStart = true) {

        // Init expected application directories by a platform.
        AppDirsFactory.getInstance()
    }

    single { RcuButtonProviderImpl() }
    // Maps native key strokes with the product-specific mapper above. resetHelper resolves to the
    // ResetHelper single registered near the end of this module.
    single { NativeHookButtonProvider(
        keyStrokeToKeyCodeMapper = get(),
        keyEventDispatcher = get(),
        resetHelper = get()
    ) } bind NativeButtonProvider::class

    single {
        PeerIdProviderImpl(stageConfig = get())
    } bind PeerIdProvider::class

    single { AuthProviderImpl() } bind AuthProvider::class

    single {
        // checkNotNull throws IllegalStateException when RegionDao has no region stored, so a
        // region must be saved before anything first resolves StageConfig, and many definitions
        // here need it. The HTTP client timeout is fixed at one minute.
        StageConfig(
            httpClientTimeout = 1.minutes,
            meetingOverlayRegion = checkNotNull(get<RegionDao>().get())
        )
    }

    single {
        OAuth2Helper(
            stageConfig = get(),
            httpClient = get()
        )
    }
    single { CognitoHelper(stageConfig = get()) }
    // Combines the shared HttpClient, StageConfig and the token DAO. The search, feedback,
    // transcription mode, feature-flag and screen-capture services all reuse this one client.
    single { NortadorRestServicesClient(httpClient = get(), stageConfig = get(), tokenDataDao = get()) }

    single {
        // Sends keys through the Robot single, so Robot's construction failures surface the first
        // time the keyboard service is resolved.
        KeyboardServiceImpl(
            robot = get<Robot>(),
            hostOs = HostOS.hostOs,
            stageConfig = get(),
        )
    } bind KeyboardService::class
    single {
        // keyboardService is a Lazy from inject and is resolved only on first use; every other
        // argument is resolved when the service is built.
        ShortcutServiceImpl(
            shortcutDataDao = get(),
            service = get(),
            keyboardService = inject(),
            userInputErrorEvent = get(),
            webView = get(),
            stageConfig = get(),
            transcriptionService = get(),
        )
    } bind ShortcutService::class

    // These services each wrap the same REST client single, so they share its HTTP client and
    // token handling.
    single { SearchServiceImpl(restServicesClient = get()) } bind SearchService::class
    single { FeedbackServiceImpl(restServicesClient = get()) } bind FeedbackService::class
    single { TranscriptionModeServiceImpl(restServicesClient = get(), internalBrowserAgent = get(), stageConfig = get()) } bind
            TranscriptionModeService::class
    single { FeatureFlagsServiceImpl(restServicesClient = get()) } bind FeatureFlagsService::class
    // Gathers the observation use cases in one place. observeWebServerRunning resolves by its
    // parameter type.
    single { DiagnosticServiceImpl(
        observeConnectionStateUseCase = get(),
        observeLoginStateUseCase = get(),
        observeDongleConnectionStateUseCase = get(),
        observeBrowserExtensionConnectionStateUseCase = get(),
        observeAccessibilityPermissionsUseCase = get(),
        observeWebServerRunning = get(),
        observeMicrophonePermissionsStateUseCase = get()
    )
    } bind DiagnosticService::class
    // meetingAgent is injected lazily and resolved on first use.
    single { TranscriptionServiceImpl(meetingAgent = inject()) }

    single { RCUServiceImpl(usbProvider = get()) }

    single { ProductTypeHandler(stateHandler = get(), dao = get(), internalBrowserAgent = get()) }

    single { ObserveUserTranscriptionUseCaseImpl(clientCore = get()) } bind ObserveUserTranscriptionUseCase::class
    single {
        // Runs its CoroutineScope on Dispatchers.Main, reads RemoteConfig, and is the otmUseCase
        // that SpeechSessionManager receives.
        ObserveTranscriptionModeUseCaseImpl(
            remoteConfig = get(),
            coroutineScope = CoroutineScope(context = Dispatchers.Main),
        )
    } bind ObserveTranscriptionModeUseCase::class

    single {
        // The map is keyed by a Boolean: false gives NoOpSpeechListener, and true gives an
        // AudioStoreSpeechListener with audiosPath set to <datadir>/audios, made absolute.
        // RemoteConfig is passed alongside.
        SpeechListenerLocator(
            mapOf(
                false to NoOpSpeechListener(),
                true to AudioStoreSpeechListener(
                    audiosPath = Paths.get(
                        getProperty<String>("datadir"),
                        "audios",
                    ).toAbsolutePath().toString(),
                ),
            ),
            remoteConfig = get(),
        )
    }

    factory {
        // A factory, so the product type is read on every resolution and each get builds a new
        // handler. The when has no else, so SOLO, NEMO and UNDEFINED must be all the ProductType
        // values, and a new value needs a branch here. UNDEFINED throws a plain Exception.
        when (get<PersistentConfigDao>().get().productType.getOrDefault()) {
            ProductType.SOLO, ProductType.NEMO -> CoreSDKStateHandler(
                internalBrowserAgent = get(),
                authProvider = get(),
                keyEventProcessor = get(),
                dao = get(),
                tokenDao = get(),
                clientCore = get(),
                agentRepository = get(),
                getAnnotationsOverlayState = get(),
                getSpotlightOverlayState = get(),
                timersUseCase = get(),
                stageConfig = get(),
                shortCutService = get(),
                localizationService = get(),
                transcriptionService = get(),
                // Lets the state handler cut the restore delay short
                init = {
                    get<RestoreStateHook>().interruptDelay()
                }
            )

            ProductType.UNDEFINED -> throw Exception("StateHandler cannot be get without setting NEMO or SOLO")
        }
    }

    factory {
        // A factory, so each get builds a new layout, while all of them share
        // logbackCoroutineScope. The metrics layout below takes the same inputs without the core.
        AppLogLayout(
            coroutineScope = logbackCoroutineScope,
            clientCore = get(),
            getDeviceData = get(),
            getLoginState = get(),
            stageConfig = get(),
        )
    }

    factory {
        MetricsLogLayout(
            coroutineScope = logbackCoroutineScope,
            getDeviceData = get(),
            getLoginState = get(),
            stageConfig = get(),
        )
    }

    single { AnalyticsContextState() }

    single {
        DefaultAnalyticsLoggerImpl(
            appName = APP_NAME,
            contextState = get(),
        )
    }

    single { DataPlatformEventsImpl(analyticsLogger = get()) }

    single { InstantHelper(stageConfig = get()) }

    // Bound as RefreshTokenProvider, which RestoreStateHook receives; it also uses the
    // StateHandler and InstantHelper singles.
    single { RefreshTokenProviderImpl(dao = get(), oAuth2Helper = get(), stateHandler = get(), instantHelper = get()) } bind
        RefreshTokenProvider::class

    single {
        // SupervisorJob keeps a failing child coroutine in extendedScope from cancelling its
        // siblings or the scope itself.
        RecommendationMetricTrackerImpl(
            analyticsLogger = get(),
            outputTranscriptionUseCase = get(),
            // resolved lazily on first use
            stateHandler = inject(),
            extendedScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        )
    }

    // Koin definitions for the USB, remote-info, key-handling, HID vendor event and
    // chat-related services.
    single { USBProviderImpl(get(), get(), get(), get(), get(), analytics = get()) } bind USBProvider::class
    // Both remote info providers are read from properties of the USBProvider single at their first
    // resolution and then cached, so every consumer shares what USBProviderImpl exposed at that
    // moment.
    single<USBStaticRemoteInfoProvider> { get<USBProvider>().usbStaticRemoteInfoProvider }
    single<USBRemoteInfoProvider> { get<USBProvider>().usbRemoteInfoProvider }
    // The device registry is built from StageConfig's applicationConfig, so it needs a stored
    // region like every StageConfig consumer.
    single { NortadorDeviceRegistryImpl(get<StageConfig>().applicationConfig) } bind NortadorDeviceRegistry::class
    // Windows gets its own driver installer; macOS and every other OS use the default one.
    single<USBDriverInstaller> {
        when (HostOS.hostOs) {
            OS.MacOS -> DefaultUSBDriverInstaller()
            OS.Windows -> WindowsUSBDriverInstaller()
            else -> DefaultUSBDriverInstaller()
        }
    }
    single { LongPressService() }

    // getAll gathers every definition registered for the handler parameter's type, and the cache
    // also reads RemoteConfig.
    single<KeyCodesHandlerCache> {
        KeyCodesHandlerCache(
            handlers = getAll(),
            remoteConfig = get()
        )
    }

    // Both agents are looked up by their concrete classes, so each must be registered under that
    // class.
    single<KeyEventProcessorImpl> {
        KeyEventProcessorImpl(
            buttonProvider = get(),
            keyCodesHandlerCache = get(),
            agentRepository = get(),
            userGesturesAgent = get<UserGesturesAgent>(),
            feedbackAgent = get<FeedbackAgent>(),
            peerIdProvider = get(),
            deviceDataDao = get(),
            longPressService = get()
        )
    } bind KeyEventProcessor::class

    single {
        HidVendorEventsProcessor(keyEventDispatcher = get())
    }

    single {
        // The controller feeds HID vendor events to the HidVendorEventsProcessor single above,
        // which forwards them to the key event dispatcher.
        HidVendorEventsController(
            peerIdProvider = get(),
            deviceRegistry = get(),
            deviceDataDao = get(),
            hidVendorEventsProcessor = get()
        )
    }

    // Prepares cloud requests: bearer token from the login state and the environment's cloud URL
    factory<suspend (RequestBuilder) -> Unit> {
        // A factory, so each resolution builds a new lambda around the login use case and
        // StageConfig captured here. Each run gets a token through awaitAccessToken, adds the
        // header authorization: Bearer <token>, and sets the environment's cloud URL.
        val authStateObserver: ObserveLoginStateUseCase = get()
        val config: StageConfig = get()
        val requestBuilder: suspend (RequestBuilder) -> Unit = {
            val token = awaitAccessToken(authStateObserver)
            it.addHeader("authorization", "Bearer $token")
            it.url(config.environmentConfig.cloudUrl)
        }
        requestBuilder
    }
    single { QuestionRequestIds() }
    single { QuestionRequestIdRecorder(get()) }

    single {
        // Bound as ChatHandler and DesktopAppAgent, so one instance serves both the chat WebSocket
        // commands and the agent repository.
        ChatAgent(
            config = get(),
            sender = get(),
            browserApplicationService = get(),
            browserConnectionState = get(),
            restServicesClient = get(),
            player = get(),
            analytics = get()
        )
    } binds arrayOf(ChatHandler::class, DesktopAppAgent::class)

    single {
        // coreProvider resolves ClientCore on each call and casts it, and the cast throws
        // ClassCastException whenever the core is not a PrimaryClientCore. Windows reads audio
        // through WASAPIAudioStreamAdapter and every other OS through DefaultAudioStreamAdapter.
        // Microphone permission and dongle connection come from the permission use case and
        // DongleState singles.
        SpeechSessionManager(
            coreProvider = { get<ClientCore>() as PrimaryClientCore },
            keyEventFlow = get<KeyEventProcessor>().keyEventPropagator,
            localizeContextFlow = get<LocalizationService>().localizationContextFlow,
            audioStreamAdapter = when (HostOS.hostOs) {
                OS.Windows -> WASAPIAudioStreamAdapter()
                else -> DefaultAudioStreamAdapter
            },
            hasMicPermission = get<ObserveMicrophonePermissionsStateUseCase>().hasRecordPermissions,
            dongleConnected = get<DongleState>().isConnected,
            otmUseCase = get<ObserveTranscriptionModeUseCase>(),
            remoteConfig = get(),
            speechListenerLocator = get<SpeechListenerLocator>(),
        )
    }

    single<ClientCore> {
        val log = KotlinLogging.logger { }
        // Device data and the other inputs are resolved before the product type is checked, so a
        // failing dependency throws even when the product type is unsupported.
        val deviceInfo = get<DeviceDataDao>().get()
        val stageConfig = get<StageConfig>()
        val authProvider = get<AuthProvider>()
        val agentRepository = get<AgentRepository>()
        // Requested as a receiver-style suspend function type, while the factory above declares
        // suspend (RequestBuilder) -> Unit. Koin keys definitions by class, and both spellings are
        // the same function class, so this resolves to that factory. Only the NEMO branch uses it.
        val requestBuilder = get<suspend RequestBuilder.() -> Unit>()
        // distinctUntilChanged drops an event equal to the one just before it, so two identical
        // key events in a row reach the core only once.
        val keyEventStream = get<KeyEventProcessor>().keyEventPropagator
            .distinctUntilChanged()

        log.debug { "Device ID for this client: ${deviceInfo.deviceId}" }
        log.debug { "Generated alternate ID: ${deviceInfo.alternateId}" }
        val productType = get<PersistentConfigDao>().get().productType.getOrDefault()
        // productType falls back to UNDEFINED when nothing is persisted, so the else branch is
        // reached unless SOLO or NEMO is stored.
        when (productType) {
            // The SOLO primary core gets the app name, version and localization flow. The host OS
            // id is uppercased for hostType, so an id abc would be sent as ABC.
            ProductType.SOLO -> {
                Nortador.primary(
                    hostType = HostOS.hostOs.id.uppercase(),
                    deviceName = stageConfig.applicationConfig.deviceName,
                    appName = stageConfig.applicationConfig.appNameForBackend,
                    appVersion = stageConfig.applicationConfig.appVersion,
                    authDataStream = authProvider.getAuthStream(),
                    deviceId = deviceInfo.deviceId,
                    fcmToken = deviceInfo.alternateId,
                    webAgentRouter = get(),
                    agentStream = agentRepository.getAgentStream(),
                    foregroundAgentStream = agentRepository.getForegroundAgentStream(),
                    hardwareKeyEventStream = keyEventStream,
                    analyticsLogger = get(),
                    localizeContextFlow = get<LocalizationService>().localizationContextFlow
                )
            }

            // The NEMO secondary core takes the peer id stream instead of app name and version.
            // The StageConfig, AuthProvider and AgentRepository fetched again here are singles, so
            // they are the same instances resolved above.
            ProductType.NEMO -> {
                Nortador.secondary(
                    hostType = HostOS.hostOs.id.uppercase(),
                    deviceName = get<StageConfig>().applicationConfig.deviceName,
                    authDataStream = get<AuthProvider>().getAuthStream(),
                    deviceId = deviceInfo.deviceId,
                    fcmToken = deviceInfo.alternateId,
                    peerIdStream = get<PeerIdProvider>().peerIdStream,
                    webAgentRouter = get(),
                    agentStream = get<AgentRepository>().getAgentStream(),
                    foregroundAgentStream = get<AgentRepository>().getForegroundAgentStream(),
                    hardwareKeyEventStream = keyEventStream,
                    analyticsLogger = get()
                ).apply {
                    // The secondary core connects in its own scope using the injected request builder
                    launch { connect(requestBuilder) }
                }
            }

            else -> throw Exception("CoreSDK cannot be instantiated with ${productType.uiText}")
        }
    }

    single<SoundEffectPlayer> {
        // On Windows the default player is wrapped in lazy, so it is created only when
        // WindowsSoundEffectPlayer first needs it. The extra bind lets the timers domain resolve
        // this same single.
        when (HostOS.hostOs) {
            OS.Windows -> WindowsSoundEffectPlayer(
                defaultPlayer = lazy { DefaultSoundEffectPlayer() }
            )
            else -> DefaultSoundEffectPlayer()
        }
    } bind org.nortador.timers.domain.SoundEffectPlayer::class

    single<NativeMuteController> {
        // Linux uses the JVM mute controller; other OSes use the controller from the native
        // provider.
        when (HostOS.hostOs) {
            OS.Linux -> JVMMuteController()
            else -> NativeMuteControllerProvider.nativeMuteController
        }
    }

    single<NativeVolumeController> {
        NativeSystemVolumeControllerProvider.nativeVolumeController
    }

    single {
        // The volume and mute helpers take their native controllers by inferred type and are
        // combined by AudioStreamController.
        VolumeStreamHelper(get())
    }

    single {
        MuteStreamHelper(get())
    }

    // What the module's other definitions read and nothing else builds.
    single(named("db")) { NamedLocationRepository() }
    single(named("db")) { SaveAuthenticationService() }
    single(named("db")) { DeauthenticationService() }
    single(named("web")) { ReportLogsService() }
    single(named("web")) { SharedPreferencesService() }
    single { ProduceAuthenticatedVncPath() }
    single { NotifyWhoopsieForMaxAdminTokenViolation() }
    single { KeyStoreFacade() }
    single { MetricsPushService() }
    single { AppVersion() }
    single { ChannelStoreService() }
    single { ResetHelper() }
    single { GetDateTimeUtterance(get()) }
    single { AvatarStateManager() }
    // Exposes MsixInstallationInformation::isMsixInstallation as a suspend () -> Boolean tied to
    // the MsixInstallationInformation single. The Windows update companion calls it inside
    // runBlocking.
    single<suspend () -> Boolean> { get<MsixInstallationInformation>()::isMsixInstallation }
    single { AccessibilityPermissionsRestartReminderUseCase() }
    single { ShowAnnotationsUseCase() }
    single { HideAnnotationsUseCase() }
    single { UndoAnnotationsUseCase() }
    single { ClearAnnotationsUseCase() }
    single { ChangeAnnotationsPenColorUseCase() }
    single { ChangeAnnotationsToolUseCase() }
    single { ShowSpotlightUseCase() }
    single { HideSpotlightUseCase() }
    single { UndoSpotlightUseCase() }
    single { ShowDiceUseCase() }
    single { HideDiceUseCase() }
    single { ObserveFeedbackUseCase() }
    single { ObserveMacOsStartupItemNotificationUseCase() }
    single { ObserveRcuBatteryLevelUseCase() }
    single { ObserveTranscriptionRenderUseCase() }
    single { RequestAttentionNotificationUseCase() }
    single { StatusDiagnosticEvents() }
    single { ObserveRestartErrorUseCase() }

    // Each Definition val registers under the type its Definition declares, and bind adds the
    // interface that consumers ask for.
    single(definition = LocalizationServiceDefinition) bind LocalizationService::class
    single(definition = BrowserApplicationServiceDefinition) bind BrowserApplicationService::class
    single(definition = BrowserLookupDefinition) bind BrowserLookup::class
    single(definition = BrowserApplicationConfigDaoDefinition) bind BrowserApplicationConfigDao::class
    // Registered without bind, so it can be resolved only as BrowserSetForegroundServiceImpl.
    single(definition = BrowserSetForegroundServiceDefinition)
    single(definition = BrowserApplicationsDefinition)
    single(definition = UpdateServiceDefinition) bind UpdateService::class
    // Registered under UpdateServiceCompanion, the type the Definition declares, which
    // UpdateServiceImpl asks for.
    single(definition = UpdateServiceCompanionDefinition)
    single(definition = MsixInstallationInformationDefinition) bind MsixInstallationInformation::class
    single(definition = RestartFunctionDefinition) bind RestartFunction::class
    // Registered under the declared RCUConnectionCheckService type.
    single(definition = RCUConnectionCheckServiceDefinition)

    single { createWebSocketCommandLocator(it) }
    single { createBrowserWebSocketConnectionStateFlow(it) } bind BrowserConnectionState::class
    single { createBrowserWebSocketConnectionState(it) } bind ObserveBrowserExtensionConnectionStateUseCase::class
    single { createBrowserWebSocketRateLimiter(it) }
    single { createHttpServer(it) }
    single { createRobot(it) }
    single { createDesktopWrapperImpl(it) } bind DesktopWrapper::class
    single { createDeviceDataDaoModernImpl(it) } bind DeviceDataDao::class
    single { createTokenDataDaoModernImpl(it) } bind TokenDataDao::class
    single { createLoggingEventDaoModernImpl(it) }
    single { createPersistentConfigDaoModernImpl(it) } bind PersistentConfigDao::class
    single { createFtueDaoModernImpl(it) }
    single { createShortcutDataDaoModernImpl(it) }
    single { createEncryptedFeatureFlagsDaoModernImpl(it) } bind EncryptedFeatureFlagsDao::class
    single { createStateHandler(it) }
    single { createApplicationVersionMetaDataDaoModernImpl(it) } bind ApplicationVersionMetaDataDao::class
    single { createRecommendationSettingsDaoImpl(it) }
    single { createFirmwareVersionMetaDataDaoModernImpl(it) } bind FirmwareVersionMetaDataDao::class

    // Each call adds the single or factory from the matching Module extension function to this
    // module.
    createOpenLogoutPage()
    createOpenPrivacyPolicyPage()
    createOpenDiagnosticPage()
    createOpenTermsAndConditionsPage()
    createOpenTeacherToolkitPage()
    createOpenInstallDriver()
    createOpenReminderLink()
    createOpenGetBrowserExtensionPage()
    createOpenAccessibilitySettingsReminder()
    createObserveWidgetCommands()
    createObserveMicrophonePermissionsState()
    createObserveDongleConnectionState()
    createObserveLocalServerErrors()
    createSoloUIHelper()
    createSoloGetApplicationName()
    createViewSoloUIHelper()
    createGetSoloApplicationScreen()
    createAccessibilityPermissions()
    createObserveAccessibilityPermissionsUseCase()
    createSoloAppWrapper()
    createCrashReporter()
    createThreadDumpRecorder()
    createGetDeviceId()
    createCrashReporterPostInitializationSetup()

    // The hooks in the composite are the singles registered on the following lines, apart from the
    // two built inline.
    single { createHookComposite(this, it) }
    single { createRestoreStateHook(this, it) }
    single { createRcuFrozenCheckHook(this, it) }
    single { createScreenResolutionWatcher(this, it) }
    single { createRemoteConfig(this, it) }
    single { createFetchRemoteConfigHook(this, it) }
    single { createShortcutHook(this, it) }
    single { createResourceUsageHook(this, it) }
    single { createRcuBatteryLevelHook(this, it) }
    single { createSetMacOsStartupItemOneShotHook(this, it) }
    single { createProcessedOperationsImpl(this, it) } bind ProcessedOperations::class
    single { createAgentRepositoryImpl(this, it) } bind AgentRepository::class

    single { createBrowserSender(this, it) } bind BrowserSender::class
    // One BrowserAgent instance answers for all three types.
    single { createBrowserAgent(this, it) } binds
        arrayOf(InternalBrowserAgent::class, WebAgentRouter::class, DesktopAppAgent::class)
    // Several definitions share the MessageHandler binding; BrowserAgent collects all of them with
    // getAll.
    single { createCloseTabsIntentHandler(this, it) } bind MessageHandler::class
    single { createNavigateTabIntentHandler(this, it) } bind MessageHandler::class
    single { createOpenIntentHandler(this, it) } bind MessageHandler::class
    single { createSearchIntentHandler(this, it) } bind MessageHandler::class
    single { createWeatherIntentHandler(this, it) } bind MessageHandler::class
    single { createScrollIntentHandler(this, it) } bind MessageHandler::class
    single { createOpenBookmarkIntentHandler(this, it) } bind MessageHandler::class
    single { createShowBookmarksIntentHandler(this, it) } bind MessageHandler::class
    // Each agent bound to DesktopAppAgent joins the list that AgentRepositoryImpl collects with
    // getAll.
    single { createVolumeAgent(this, it) } bind DesktopAppAgent::class
    single { createUserGesturesAgent(this, it) } bind DesktopAppAgent::class
    single { createOverlayAgent(this, it) } bind DesktopAppAgent::class
    single { createFeedbackAgent(this, it) } bind DesktopAppAgent::class
    single { createTranscriptionModeAgent(this, it) } bind DesktopAppAgent::class
    single { createHelpAgent(this, it) } bind DesktopAppAgent::class
    single { createRoutineClientAgent(this, it) } bind DesktopAppAgent::class

    single { createAudioStreamController(it) }
    single { createDateTimeProvider(it) }
    single { createPersonalityAgent(it) } bind DesktopAppAgent::class
    single { createTimerRinger(it) }
    single { createTickerFactory(it) }
    single { createExtendedTimersBL(it) }
    single { createDesktopAppExtendedTimersAgent(it) } bind DesktopAppAgent::class
    single { createObserveCoreRenderRequestsUseCase(it) }
    single { createNortadorTtsImpl(it) }
    single { createTextToSpeechRepositoryImpl(it) }
    single { createJvmTextToSpeechPlayableFactory(it) }
    single { createTextToSpeechPlayerImpl(it) }
    single { createTextToSpeechAgent(it) } bind DesktopAppAgent::class
    single { createObserveLoginStateUseCaseImpl(it) } bind ObserveLoginStateUseCase::class
    single { createObserveConnectionStateCircuitBreakerUseCaseImpl(it) }
    single { createObserveConnectionStateUseCaseImpl(it) } bind ObserveConnectionStateUseCase::class
    single { createObserveUserInputErrorEventsImpl(it) }
    single { createDongleState(it) }
    single { createReminderAgent(it) } bind DesktopAppAgent::class
    single { createOpenLoginPageImpl(it) }

    single { createFirmwareUpdateService(this, it) } bind FirmwareUpdateService::class
    single { createOriginFirmwareUpdateManager(this, it) } bind FirmwareUpdateManager::class
    single { createQuitOrRestartBroadcastUseCase(this, it) } bind QuitOrRestartBroadcastUseCase::class
    single { createOriginSystemProvider(this, it) } bind SystemProvider::class
    single { createOriginUserProvider(this, it) } bind UserProvider::class
    single { createOriginRCUProvider(this, it) } bind RCUProvider::class
    single { createOriginDongleProvider(this, it) } bind DongleProvider::class
    single { createOriginProxyConfigurationProvider(this, it) } bind ProxyConfigurationProvider::class
    // Registered as a factory, so each get builds a fresh DiagnosticsRunner.
    factory { createDiagnosticsRunner(this, it) }
    single { createScreenCaptureImpl(this, it) }
    single { createSoloScreenCaptureHelper(this, it) }
    single { createScreenCaptureUseCaseImpl(this, it) }
    single { createOpenScreenCaptureSettings(this, it) }
    single { createDiceAgent(this, it) } bind DesktopAppAgent::class

    // The annotations and spotlight agents also join the DesktopAppAgent list.
    single(definition = annotationsAgentDefinition) bind DesktopAppAgent::class
    single(definition = spotlightAgentDefinition) bind DesktopAppAgent::class
    single(definition = annotationsOverlayStateDefinition)
    single(definition = spotlightOverlayStateDefinition)
    single(definition = copyScreenCaptureTextDefinition)
    // Bound to DispatcherProvider, the type DiceAgent asks for.
    single(definition = defaultDispatcherProviderDefinition) bind DispatcherProvider::class
    single(definition = diceSceneProviderDefinition)
    // Supplies the AlertSystem and ResourcesProvider types from the timers domain.
    single(definition = timerAlertSystemDefinition) bind AlertSystem::class
    single(definition = timersResourceProviderDefinition) bind ResourcesProvider::class
    // Each creator object is instantiated and then invoked with the definition's scope and
    // parameters, and the single caches whatever that call returns.
    single { HardwareProvidersCreator()(this, it) }
    single { OpenScreenCaptureSearchCreator()(this, it) }
    single { OpenSupportInformationPageCreator()(this, it) }
}
