/*
 * Application state holders. DongleState derives a connected flag from peer ids, and
 * ObserveLoginStateUseCaseImpl turns stored token data into a login state. Both use StateFlows
 * started eagerly in a supplied scope, so they begin at construction and run until that scope is
 * cancelled. BrowserWebSocketConnectionState depends on ProductTypeHandler, which in turn depends
 * on StateHandler.
 */
package org.nortador.desktopapp.state

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.peer.PeerIdProvider
import org.nortador.desktopapp.http.BrowserConnectionState
import org.nortador.desktopapp.http.BrowserSender
import org.nortador.desktopapp.http.CognitoHelper
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.http.OAuth2Helper
import org.nortador.desktopapp.http.RefreshTokenProvider
import org.nortador.desktopapp.log.LogbackService
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.TokenDataDao
import org.nortador.sharedui.viewmodels.usecases.LoginState
import org.nortador.sharedui.viewmodels.usecases.ObserveBrowserExtensionConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase

class AnnotationsOverlayStateImpl

class SpotlightOverlayStateImpl

/**
 * A BrowserConnectionState implementation that BrowserWebSocketConnectionState takes as a
 * constructor argument.
 */
class BrowserWebSocketConnectionStateFlow : BrowserConnectionState

/**
 * Built on the connection state flow, the login state, the product type handler, the internal
 * browser agent, the browser application service and the browser sender.
 */
class BrowserWebSocketConnectionState(
    connectionStateFlow: BrowserWebSocketConnectionStateFlow,
    loginStateUseCase: ObserveLoginStateUseCase,
    productTypeHandler: ProductTypeHandler,
    agent: InternalBrowserAgent,
    browserApplicationService: BrowserApplicationService,
    browserSender: BrowserSender,
) : ObserveBrowserExtensionConnectionStateUseCase

/** A dongle is connected while the peer id provider has an id. */
class DongleState(peerIdProvider: PeerIdProvider, scope: CoroutineScope) {
    /**
     * Each peer id maps to whether it is non-null, starting from false. For example, ids null, a,
     * b, null give false, true, false: because StateFlow drops equal consecutive values, a and b
     * produce only one true.
     */
    val isConnected: StateFlow<Boolean> =
        peerIdProvider.peerIdStream.map { it != null }.stateIn(scope, SharingStarted.Eagerly, false)
}

/** The login state holds the stored access token, read again every second. */
class ObserveLoginStateUseCaseImpl(
    tokenDataDao: TokenDataDao,
    refresher: Lazy<RefreshTokenProvider>,
    scope: CoroutineScope,
) : ObserveLoginStateUseCase {
    /**
     * The initial value comes from a synchronous DAO read during construction. The loop never
     * exits by itself and stops only when the scope is cancelled.
     */
    private val loginState = flow {
        while (true) {
            // Reads through the DAO on every pass, so a token stored elsewhere shows up here on a
            // later pass.
            emit(LoginState(tokenDataDao.get().accessToken))
            delay(1.seconds)
        }
    }.stateIn(scope, SharingStarted.Eagerly, LoginState(tokenDataDao.get().accessToken))

    /**
     * Returns the same StateFlow on every call.
     */
    override fun invoke() = loginState
}

/**
 * Built on StateHandler, the persistent config DAO and the internal browser agent.
 */
class ProductTypeHandler(
    stateHandler: StateHandler,
    dao: PersistentConfigDao,
    internalBrowserAgent: InternalBrowserAgent,
)

/**
 * Built on the OAuth2 and Cognito helpers, token storage, the log service and the proxy
 * configuration.
 */
class StateHandler(
    oauthHelper: OAuth2Helper,
    tokenDataDao: TokenDataDao,
    logService: LogbackService,
    cognitoHelper: CognitoHelper,
    proxyConfiguration: GetProxyConfiguration,
)
