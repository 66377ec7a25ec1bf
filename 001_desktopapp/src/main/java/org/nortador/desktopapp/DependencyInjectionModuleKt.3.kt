@file:JvmName("DependencyInjectionModuleKt")

package org.nortador.desktopapp

import javafx.scene.media.Media
import javafx.scene.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.core.ClientCore
import org.nortador.core.tts.NortadorTtsImpl
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.agent.impl.DesktopAppExtendedTimersAgent
import org.nortador.desktopapp.coresdk.agent.impl.PersonalityAgent
import org.nortador.desktopapp.coresdk.agent.impl.ReminderAgent
import org.nortador.desktopapp.coresdk.agent.impl.TextToSpeechAgent
import org.nortador.desktopapp.coresdk.rcu.KeyCode
import org.nortador.desktopapp.extendedtimers.TimerRinger
import org.nortador.desktopapp.personality.DateTimeProvider
import org.nortador.desktopapp.personality.GetDateTimeUtterance
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.sound.AudioStreamController
import org.nortador.desktopapp.state.DongleState
import org.nortador.desktopapp.state.ObserveLoginStateUseCaseImpl
import org.nortador.desktopapp.storage.TokenDataDao
import org.nortador.desktopapp.texttospeech.JvmTextToSpeechPlayableFactory
import org.nortador.desktopapp.texttospeech.TextToSpeechPlayerImpl
import org.nortador.desktopapp.texttospeech.TextToSpeechRepositoryImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveConnectionStateCircuitBreakerUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveConnectionStateUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveUserInputErrorEventsImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenLoginPageImpl
import org.nortador.sharedui.viewmodels.usecases.ObserveCoreRenderRequestsUseCase
import org.nortador.timers.agent.ExtendedTimersAgent
import org.nortador.timers.domain.ExtendedTimersBL
import org.nortador.timers.domain.TickerFactory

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
 * A named function, so TimerRinger can receive it as a reference and create a new MediaPlayer for
 * each Media.
 */
private fun createMediaPlayer(media: Media): MediaPlayer = MediaPlayer(media)

private fun Scope.createTimerRinger(
    it: ParametersHolder
): TimerRinger = TimerRinger(::createMediaPlayer)

/**
 * Each TickerFactory gets its own fresh scope on Dispatchers.Default that isn't tied to any other
 * job.
 */
private fun Scope.createTickerFactory(
    it: ParametersHolder
): TickerFactory = TickerFactory(CoroutineScope(Dispatchers.Default))

/**
 * This scope uses Dispatchers.Main, unlike the Dispatchers.Default scopes elsewhere here, so its
 * coroutines need a Main dispatcher available at runtime.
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
 * With ignoreUnknownKeys, fields that the target class doesn't declare are skipped instead of
 * making decoding throw.
 */
private fun configureJson(builder: JsonBuilder) {
    builder.ignoreUnknownKeys = true
}

/**
 * handledKeys passes the KeyCode enum constant names as strings. Each call builds a new JSON
 * instance and a new CoroutineScope with no parent job.
 */
private fun Scope.createDesktopAppExtendedTimersAgent(
    it: ParametersHolder
): DesktopAppExtendedTimersAgent = DesktopAppExtendedTimersAgent(
    extendedTimersBL = get(),
    _timersAgent = ExtendedTimersAgent(
        extendedTimersBL = get(),
        alertSystem = get(),
        json = Json { configureJson(this) },
        scope = CoroutineScope(Dispatchers.Default),
        resourcesProvider = get(),
        handledKeys = DesktopAppExtendedTimersAgent.HANDLED_KEYS_ON_TIMER_RING.map(KeyCode::name),
        agentName = "OriginTimer",
        agentVersion = "1.3.2"),
)

private fun Scope.createObserveCoreRenderRequestsUseCase(
    it: ParametersHolder
): ObserveCoreRenderRequestsUseCase = ObserveCoreRenderRequestsUseCase {
    // ClientCore is resolved and its renderStream read only when the use case is invoked, not when
    // this factory runs.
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
        // Runs on every call rather than once at construction, so the token stored at that moment
        // is used; if there is none, checkNotNull throws IllegalStateException "Token not
        // available" to the caller.
        val accessToken = get<TokenDataDao>().get().accessToken
        checkNotNull(accessToken) { "Token not available" }
        return accessToken
    },
    ttsLocaleProvider = fun(): String {
        // Reads the current value of the localization StateFlow on each call, so a locale change
        // affects the next request without rebuilding the repository.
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
 * The refresher is passed via inject(), a Koin Lazy, so it is resolved on first use instead of
 * when this use case is built.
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
