/*
 * Declares the REST client, built on an HTTP client, stage config and stored tokens. It also
 * declares the browser sender and the refresh token provider.
 */
package org.nortador.desktopapp.http.impl

import io.ktor.client.HttpClient
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.http.BrowserConnectionState
import org.nortador.desktopapp.http.BrowserSender
import org.nortador.desktopapp.http.InstantHelper
import org.nortador.desktopapp.http.OAuth2Helper
import org.nortador.desktopapp.http.RefreshTokenProvider
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.state.StateHandler
import org.nortador.desktopapp.storage.TokenDataDao

class NortadorRestServicesClient(httpClient: HttpClient, stageConfig: StageConfig, tokenDataDao: TokenDataDao)

class BrowserSenderImpl(
    browserApplicationService: BrowserApplicationService,
    browserConnectionState: BrowserConnectionState,
) : BrowserSender

/**
 * Built from the stored tokens, the OAuth2Helper and InstantHelper, and the app's StateHandler.
 */
class RefreshTokenProviderImpl(
    dao: TokenDataDao,
    oAuth2Helper: OAuth2Helper,
    stateHandler: StateHandler,
    instantHelper: InstantHelper,
) : RefreshTokenProvider
