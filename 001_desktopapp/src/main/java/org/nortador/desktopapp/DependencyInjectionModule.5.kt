package org.nortador.desktopapp

import java.awt.Robot
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.chat.ChatHandler
import org.nortador.desktopapp.http.BrowserConnectionState
import org.nortador.desktopapp.http.BrowserSender
import org.nortador.desktopapp.http.BrowserWebSocketRateLimiter
import org.nortador.desktopapp.http.CognitoHelper
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.http.HttpServer
import org.nortador.desktopapp.http.OAuth2Helper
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
import org.nortador.desktopapp.log.LogbackService
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.recommendations.RecommendationSettingsDaoImpl
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.state.BrowserWebSocketConnectionState
import org.nortador.desktopapp.state.BrowserWebSocketConnectionStateFlow
import org.nortador.desktopapp.state.ProductTypeHandler
import org.nortador.desktopapp.state.StateHandler
import org.nortador.desktopapp.storage.TokenDataDao
import org.nortador.desktopapp.storage.credentials.TokenCredentialsStore
import org.nortador.desktopapp.storage.modernimpl.ApplicationVersionMetaDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.DeviceDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.EncryptedFeatureFlagsDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.FirmwareVersionMetaDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.FtueDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.LoggingEventDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.PersistentConfigDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.desktopapp.storage.modernimpl.ShortcutDataDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.SqliteDatabase
import org.nortador.desktopapp.storage.modernimpl.TokenDataDaoModernImpl
import org.nortador.desktopapp.view.wrapper.impl.DesktopWrapperImpl
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase
import org.nortador.sharedui.viewmodels.usecases.StatusDiagnosticEvents

// Factory functions that build the desktop app's services, DAOs and handlers for the Koin singles.
private fun Scope.createWebSocketCommandLocator(it: ParametersHolder): WebSocketCommandLocator {
        // BaseAction receives KeyCombo and the DisambiguationHandler as its own nested command
        // list, so those two are reached through it rather than sitting beside the other top-level
        // commands. getAll() gathers every definition registered for the expected type, which
        // gives an empty list, not a failure, when none exist. The ParametersHolder is ignored
        // here, as in every factory in this file.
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
/**
 * Takes no dependencies, so it can be built before anything else in the graph.
 */
private fun Scope.createBrowserWebSocketConnectionStateFlow(it: ParametersHolder): BrowserWebSocketConnectionStateFlow {
        return BrowserWebSocketConnectionStateFlow()
    }
/**
 * Each untyped get() is resolved by the type of the constructor parameter it fills. Every
 * dependency must already be defined, or construction fails when this is first resolved.
 */
private fun Scope.createBrowserWebSocketConnectionState(it: ParametersHolder): BrowserWebSocketConnectionState {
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
		return BrowserWebSocketRateLimiter(browserConnectionStateFlow = get<BrowserConnectionState>(),
			diagnosticsEvents = get<StatusDiagnosticEvents>(),
		)
	}
private fun Scope.createHttpServer(it: ParametersHolder): HttpServer {
        return HttpServer(stageConfig = get<StageConfig>())
    }
/**
 * The java.awt.Robot constructor throws AWTException when the platform does not allow low-level
 * input control, and HeadlessException in a headless environment. Nothing here catches either, so
 * resolving this definition fails in those cases.
 */
private fun Scope.createRobot(it: ParametersHolder): Robot {
        return Robot()
    }
private fun Scope.createDesktopWrapperImpl(it: ParametersHolder): DesktopWrapperImpl {
        // The host OS comes straight from HostOS.hostOs, not from the container, so a module
        // override cannot substitute it.
        return DesktopWrapperImpl(hostOsInfo = HostOS.hostOs)
    }
private fun Scope.createDeviceDataDaoModernImpl(it: ParametersHolder): DeviceDataDaoModernImpl {
        return DeviceDataDaoModernImpl(preferencesFileStorage = get<PreferencesFileStorage>())
    }
/**
 * Token data depends on both the credential store and the preferences file, so both must be
 * resolvable before this DAO.
 */
private fun Scope.createTokenDataDaoModernImpl(it: ParametersHolder): TokenDataDaoModernImpl {
        return TokenDataDaoModernImpl(
			tokenCredentialsStore = get<TokenCredentialsStore>(),
			preferencesFileStorage = get(),
		)
    }
/**
 * Logging events go to the SQLite database, while the other DAOs here are backed by
 * PreferencesFileStorage.
 */
private fun Scope.createLoggingEventDaoModernImpl(it: ParametersHolder): LoggingEventDaoModernImpl {
        return LoggingEventDaoModernImpl(db = get<SqliteDatabase>())
    }
private fun Scope.createPersistentConfigDaoModernImpl(it: ParametersHolder): PersistentConfigDaoModernImpl {
        // Passed positionally, so this depends on the storage being the constructor's first
        // parameter.
        return PersistentConfigDaoModernImpl(get<PreferencesFileStorage>())
    }
private fun Scope.createFtueDaoModernImpl(it: ParametersHolder): FtueDaoModernImpl {
        return FtueDaoModernImpl(preferencesFileStorage = get<PreferencesFileStorage>())
    }
private fun Scope.createShortcutDataDaoModernImpl(it: ParametersHolder): ShortcutDataDaoModernImpl {
        return ShortcutDataDaoModernImpl(
			preferencesFileStorage = get<PreferencesFileStorage>(),
			stageConfig = get<StageConfig>(),
		)
    }
private fun Scope.createEncryptedFeatureFlagsDaoModernImpl(it: ParametersHolder): EncryptedFeatureFlagsDaoModernImpl {
        return EncryptedFeatureFlagsDaoModernImpl(preferencesFileStorage = get())
    }
private fun Scope.createStateHandler(it: ParametersHolder): StateHandler {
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
