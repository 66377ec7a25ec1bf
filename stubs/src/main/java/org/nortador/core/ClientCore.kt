// Stand-in for the maker's core SDK: no network, the clients keep what they were given.
package org.nortador.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.nortador.agent.KeyEvent
import org.nortador.core.analytics.DefaultAnalyticsLoggerImpl
import org.nortador.core.cloudclient.RequestBuilder

/** Routes the core's requests to the web agents. */
interface WebAgentRouter

open class ClientCore(
    val hostType: String,
    val deviceName: String,
    val deviceId: String?,
    val hardwareKeyEventStream: Flow<KeyEvent>,
) : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    val renderStream = MutableSharedFlow<Any>()

    /** The request that the last [connect] prepared. */
    var connectRequest: RequestBuilder? = null
        private set

    suspend fun connect(requestBuilder: suspend RequestBuilder.() -> Unit) {
        connectRequest = RequestBuilder().apply { requestBuilder() }
    }
}

class PrimaryClientCore(
    hostType: String,
    deviceName: String,
    deviceId: String?,
    hardwareKeyEventStream: Flow<KeyEvent>,
    val localizeContextFlow: StateFlow<Any>,
) : ClientCore(hostType, deviceName, deviceId, hardwareKeyEventStream)

object Nortador {
    fun primary(
        hostType: String, deviceName: String, appName: String, appVersion: String, authDataStream: Flow<String?>,
        deviceId: String?, fcmToken: String?, webAgentRouter: WebAgentRouter, agentStream: Flow<List<Any>>,
        foregroundAgentStream: Flow<Any?>, hardwareKeyEventStream: Flow<KeyEvent>,
        analyticsLogger: DefaultAnalyticsLoggerImpl, localizeContextFlow: StateFlow<Any>,
    ) = PrimaryClientCore(hostType, deviceName, deviceId, hardwareKeyEventStream, localizeContextFlow)

    fun secondary(
        hostType: String, deviceName: String, authDataStream: Flow<String?>, deviceId: String?, fcmToken: String?,
        peerIdStream: Flow<String?>, webAgentRouter: WebAgentRouter, agentStream: Flow<List<Any>>,
        foregroundAgentStream: Flow<Any?>, hardwareKeyEventStream: Flow<KeyEvent>,
        analyticsLogger: DefaultAnalyticsLoggerImpl,
    ) = ClientCore(hostType, deviceName, deviceId, hardwareKeyEventStream)
}
