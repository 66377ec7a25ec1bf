/*
 * Checks the rules the app's Koin wiring follows after a full start through startApp, each test on
 * a fresh temporary data directory. The product type chooses the key mapper, the state handler and
 * the kind of core. The static config feeds the HTTP client's timeout. The cloud request builder,
 * text to speech and screen capture read the token and the locale from the preferences file when
 * asked. Restarts report failures through the shared flows. A native load failure is sent to the
 * crash reporter with zipped logs. The stop hook after each test clears the global Koin for the
 * next start.
 */
package org.nortador.desktopapp

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import java.io.File
import java.net.ServerSocket
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.nortador.common.crashreporter.CrashReporter
import org.nortador.core.ClientCore
import org.nortador.core.PrimaryClientCore
import org.nortador.core.cloudclient.RequestBuilder
import org.nortador.desktopapp.config.AppConfig
import org.nortador.desktopapp.coresdk.agent.impl.DesktopAppExtendedTimersAgent
import org.nortador.desktopapp.coresdk.rcu.KeyStrokeToKeyCodeMapper
import org.nortador.desktopapp.coresdk.rcu.impl.NemoNativeHookKeyMapper
import org.nortador.desktopapp.coresdk.rcu.impl.SoloNativeHookKeyMapper
import org.nortador.desktopapp.coresdk.state.CoreSDKStateHandler
import org.nortador.desktopapp.ptt.AudioStoreSpeechListener
import org.nortador.desktopapp.ptt.NoOpSpeechListener
import org.nortador.desktopapp.ptt.SpeechListenerLocator
import org.nortador.desktopapp.search.ScreenCaptureUseCaseImpl
import org.nortador.desktopapp.service.RestartFunction
import org.nortador.desktopapp.service.impl.RestartFunctionNotificationDecorator
import org.nortador.desktopapp.service.localization.impl.LocalizationServiceImpl
import org.nortador.desktopapp.texttospeech.TextToSpeechRepositoryImpl
import org.nortador.sharedui.viewmodels.usecases.ObserveCoreRenderRequestsUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveRestartErrorUseCase
import org.nortador.sharedui.viewmodels.usecases.QuitOrRestartBroadcastUseCase

class RulesTest {
    /**
     * Runs after every test, so the global Koin that startApp leaves behind is gone before the
     * next test starts one.
     */
    @AfterEach
    fun stop() = stopKoin()

    /**
     * Always stores region "eu" and the given product type, followed by any extra preferences.
     */
    private fun app(productType: String, vararg preferences: Pair<String, String>): Koin =
        startApp("region" to "eu", "productType" to productType, *preferences)

    /**
     * generateSequence stops at the first null cause, so last() is the innermost throwable. A
     * throwable with no cause is its own root.
     */
    private fun rootCause(error: Throwable) = generateSequence(error) { it.cause }.last()

    @Test
    fun `the product type chooses the key mapper, the state handler and the core`() {
        app("SOLO").run {
            assertInstanceOf(SoloNativeHookKeyMapper::class.java, get<KeyStrokeToKeyCodeMapper>())
            // For SOLO the state handler is only required to resolve without error.
            get<CoreSDKStateHandler>()
            assertInstanceOf(PrimaryClientCore::class.java, get<ClientCore>())
        }
        // Stops the global Koin before the next app(...) call, which starts it again with another
        // product type.
        stopKoin()
        app("NEMO", "accessToken" to "t0ken").run {
            assertInstanceOf(NemoNativeHookKeyMapper::class.java, get<KeyStrokeToKeyCodeMapper>())
            get<CoreSDKStateHandler>()
            val core = get<ClientCore>()
            assertFalse(core is PrimaryClientCore)
            // The NEMO core's connectRequest is expected to appear some time after resolution, so
            // the test polls every 50 ms and fails after 10 s.
            runBlocking { withTimeout(10_000) { while (core.connectRequest == null) delay(50) } }
            // The accessToken "t0ken" stored in preferences must come back as the header "Bearer
            // t0ken".
            assertEquals("Bearer t0ken", core.connectRequest!!.headers["authorization"])
        }
        stopKoin()
        // An "UNDEFINED" product type must make the start itself fail; the message is read from
        // the innermost cause.
        val core = assertThrows<Exception> { app("UNDEFINED") }
        assertEquals("CoreSDK cannot be instantiated with Undefined", rootCause(core).message)
        // The message check only passes if the failed start still left a global Koin, whose state
        // handler then refuses the undefined product type.
        val stateHandler = assertThrows<Exception> { GlobalContext.get().get<CoreSDKStateHandler>() }
        assertEquals("StateHandler cannot be get without setting NEMO or SOLO", rootCause(stateHandler).message)
    }

    @Test
    fun `the app configs and the client timeout`() {
        val koin = app("SOLO")
        // The config under the "static" qualifier holds the fixed values; the unqualified
        // AppConfig is checked separately below.
        val static = koin.get<AppConfig>(named("static"))
        assertEquals("http://localhost:8080", static.reachabilityUrl)
        assertNull(static.defaultDAAddress)
        // The device id is expected to equal HardwareInfo.deviceId, except that the text "null"
        // must become a real null.
        assertEquals(HardwareInfo.deviceId.takeIf { it != "null" }, static.deviceId)
        assertEquals("local", koin.get<AppConfig>().appEnv)

        stopKoin() // the singles are built anew, the client with a one-second timeout
        val client = koinApplication {
            // The second module's static config replaces the one from startupModule, so the
            // HttpClient is built with clientTimeout 1. The error message below shows it as
            // request_timeout=1000 ms, i.e. the value is taken in seconds.
            modules(startupModule, module { single(named("static")) { static.copy(clientTimeout = 1) } })
        }.koin.get<HttpClient>()
        // Port 0 binds a free port. The socket never accepts or answers, so the request can only
        // end by timing out.
        ServerSocket(0).use { silent ->
            val error = assertThrows<HttpRequestTimeoutException> {
                runBlocking { client.get("http://localhost:${silent.localPort}/") }
            }
            assertTrue(error.message!!.contains("request_timeout=1000 ms"), error.message)
        }
    }

    @Test
    fun `the cloud request builder waits for a token`() {
        val datadir = datadir("region" to "eu", "productType" to "SOLO")
        // The request builder is registered as a suspend function type and is resolved by that
        // type.
        val builder = startApp(datadir).get<suspend (RequestBuilder) -> Unit>()
        val request = RequestBuilder()
        runBlocking {
            val built = async { builder(request) }
            // After 1.5 s the builder must still be suspended, because the preferences file holds
            // no accessToken yet.
            delay(1500)
            assertFalse(built.isCompleted)
            // The leading newline keeps the new line apart from the last stored preference.
            // Appending it is what must let the suspended builder finish within 10 s.
            File(datadir, "preferences.properties").appendText("\naccessToken=abc")
            withTimeout(10_000) { built.await() }
        }
        assertEquals("Bearer abc", request.headers["authorization"])
        assertEquals("http://localhost:8080/eu", request.urlString)
    }

    @Test
    fun `the locale restart runs the restart function and reports its failure`() {
        val koin = app("SOLO")
        var restarts = 0
        // Loading this module replaces the RestartFunction with one that counts its runs.
        loadKoinModules(module { single<RestartFunction> { object : RestartFunction { override fun execute() { restarts++ } } } })
        val service = koin.get<LocalizationServiceImpl>()
        service.restartApplication()
        assertEquals(1, restarts)
        // restartErrors replays one value, so an empty replay cache shows that no error was ever
        // reported after the successful restart.
        assertTrue(koin.get<ObserveRestartErrorUseCase>().restartErrors.replayCache.isEmpty())

        val broadcast = koin.get<QuitOrRestartBroadcastUseCase>()
        // The decorator wraps the counting function: executing it runs that function once, raising
        // the count to 2, and puts one Unit on restartBroadcasts.
        RestartFunctionNotificationDecorator(koin.get(), broadcast).execute()
        assertEquals(2, restarts)
        assertEquals(listOf(Unit), broadcast.restartBroadcasts.replayCache)

        // The replacement now throws an Error, so the next restart must fail.
        loadKoinModules(module { single<RestartFunction> { object : RestartFunction { override fun execute() = throw Error() } } })
        service.restartApplication()
        // The failure must show up as one Unit in the restart error flow.
        assertEquals(listOf(Unit), koin.get<ObserveRestartErrorUseCase>().restartErrors.replayCache)

        // A command line too long for the system to tell cannot be started again: the app stays and says so.
        val datadir = datadir("region" to "eu", "productType" to "SOLO")
        // Starts a separate JVM with the same classpath. The 5000-character padding property
        // lengthens its command line, and the marker file makes RestartingApp start only once.
        val app = ProcessBuilder(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
            "-Dpadding=${"x".repeat(5000)}", RestartingApp::class.java.name, datadir.path, File(datadir, "restarted").path,
        ).redirectErrorStream(true).start()
        // Reading all of the merged output before waitFor keeps the child from blocking on a full
        // output pipe.
        val output = app.inputStream.bufferedReader().readText()
        assertTrue(app.waitFor(60, TimeUnit.SECONDS))
        // The child prints the size of its restart error replay cache; the test expects exactly
        // one reported error.
        assertTrue(output.contains("restart errors: 1"), output)
    }

    @Test
    fun `a native failure of the UI helper is reported with the zipped logs`() {
        val datadir = datadir("region" to "eu", "productType" to "SOLO")
        File(datadir, "logs").mkdir()
        File(datadir, "logs/app.log").writeText("log")
        // Points the UI helper at a library name that the test expects to fail to load.
        System.setProperty("solouihelper.library", "missing-helper")
        try {
            val koin = startApp(datadir)
            // Resolving the helper must fail, with an UnsatisfiedLinkError as the innermost cause.
            val error = assertThrows<Throwable> { koin.get<org.nortador.solouihelper.SoloUIHelper>() }
            assertInstanceOf(UnsatisfiedLinkError::class.java, rootCause(error))
        } finally {
            // Cleared in finally, so later tests that resolve the helper do not see the failing
            // name.
            System.clearProperty("solouihelper.library")
        }
        // The last crash report pairs the reported throwable with the path of a zip of the logs
        // folder.
        val (reported, path) = CrashReporter.getInstance().reports.last()
        assertInstanceOf(UnsatisfiedLinkError::class.java, reported)
        assertTrue(File(path).name.matches(Regex("logs-.*\\.zip")))
        // The zip must keep the "logs/app.log" entry name and its content "log".
        ZipFile(path).use { assertEquals("log", it.getInputStream(it.getEntry("logs/app.log")).reader().readText()) }
    }

    @Test
    fun `text to speech and screen capture read the token and the locale when asked`() {
        val datadir = datadir("region" to "eu", "productType" to "SOLO", "locale" to "fr-FR")
        val koin = startApp(datadir)
        val repository = koin.get<TextToSpeechRepositoryImpl>()
        // With no token stored yet, the provider must throw "Token not available" instead of
        // waiting.
        assertEquals("Token not available", assertThrows<IllegalStateException> { repository.accessTokenProvider() }.message)
        File(datadir, "preferences.properties").appendText("\naccessToken=abc")
        // The same provider now returns "abc", so it reads the preferences on each call rather
        // than once at start.
        assertEquals("abc", repository.accessTokenProvider())
        assertEquals("fr-FR", repository.ttsLocaleProvider())
        assertEquals("fr-FR", koin.get<ScreenCaptureUseCaseImpl>().localLanguageCode())
    }

    @Test
    fun `the speech listener follows the flag`() {
        val datadir = datadir("region" to "eu", "productType" to "SOLO")
        val locator = startApp(datadir).get<SpeechListenerLocator>()
        // The flag chooses the listener: false gives the no-op listener, true gives the audio
        // store.
        assertInstanceOf(NoOpSpeechListener::class.java, locator.locate(false))
        val store = locator.locate(true) as AudioStoreSpeechListener
        // The audio store writes into the "audios" folder of the data directory, given as an
        // absolute path.
        assertEquals(Paths.get(datadir.path, "audios").toAbsolutePath().toString(), store.audiosPath)
    }

    @Test
    fun `render requests are read from the core only when invoked`() {
        val koin = app("SOLO")
        val renderRequests = koin.get<ObserveCoreRenderRequestsUseCase>()
        // The use case must return the current core's renderStream itself, not a copy.
        assertSame(koin.get<ClientCore>().renderStream, renderRequests())
        val replacement = ClientCore("LINUX", "device", null, emptyFlow())
        // Loads a replacement ClientCore single after the use case has been built.
        loadKoinModules(module { single { replacement } })
        // After the replacement the same use case returns the new stream, so the core is looked up
        // at each invoke.
        assertSame(replacement.renderStream, renderRequests())
    }

    @Test
    fun `the extended timers agent handles the ring keys`() {
        val agent = app("SOLO").get<DesktopAppExtendedTimersAgent>().timersAgent
        // The agent's handled keys are the names of HANDLED_KEYS_ON_TIMER_RING, in the same order.
        assertEquals(DesktopAppExtendedTimersAgent.HANDLED_KEYS_ON_TIMER_RING.map { it.name }, agent.handledKeys)
        assertEquals("OriginTimer" to "1.3.2", agent.agentName to agent.agentVersion)
        // The agent's JSON must ignore unknown keys, so extra fields in a message do not fail
        // decoding.
        assertTrue(agent.json.configuration.ignoreUnknownKeys)
    }
}
