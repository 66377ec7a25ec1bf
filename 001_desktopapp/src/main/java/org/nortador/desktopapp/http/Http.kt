package org.nortador.desktopapp.http

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.sharedui.viewmodels.usecases.StatusDiagnosticEvents

/** Reports the proxy that the system chooses for the app's HTTPS requests, null for a direct connection. */
class GetProxyConfiguration(preferences: PreferencesFileStorage? = null) {
    operator fun invoke(): Proxy? =
        ProxySelector.getDefault().select(URI("https://localhost")).first().takeIf { it.type() != Proxy.Type.DIRECT }
}

/** The HTTP client configuration: requests time out after [timeoutMillis] and go through the reported proxy. */
fun httpClientConfig(timeoutMillis: Long, getProxyConfiguration: GetProxyConfiguration): HttpClientConfig<*>.() -> Unit = {
    install(HttpTimeout) { requestTimeoutMillis = timeoutMillis }
    engine { proxy = getProxyConfiguration() }
}

interface BrowserConnectionState

interface BrowserSender

interface RefreshTokenProvider

class BrowserWebSocketRateLimiter(
    browserConnectionStateFlow: BrowserConnectionState,
    diagnosticsEvents: StatusDiagnosticEvents,
)

class CognitoHelper(stageConfig: StageConfig)

class OAuth2Helper(stageConfig: StageConfig, httpClient: HttpClient)

class InstantHelper(stageConfig: StageConfig)

class HttpServer(stageConfig: StageConfig)
