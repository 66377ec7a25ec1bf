/*
 * Implements the agent repository and declares the concrete agents, each built from the use cases,
 * services and config it needs. AgentRepositoryImpl keeps the agent list and the foreground agent
 * in state flows, so a new collector gets the current value at once and then each change. Several
 * agents take Lazy dependencies, such as BrowserAgent's browser service, wrapper and shortcut
 * service, and TranscriptionModeAgent's gesture and volume agents. A Lazy creates its object only
 * when its value is first read. Some agents depend on other agents directly, as HelpAgent does on
 * the browser agent and OverlayAgent on the gestures agent.
 */
package org.nortador.desktopapp.coresdk.agent.impl

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import org.nortador.common.coroutines.DispatcherProvider
import org.nortador.core.analytics.DefaultAnalyticsLoggerImpl
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.AgentRepository
import org.nortador.desktopapp.coresdk.agent.DesktopAppAgent
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.agent.ProcessedOperations
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.MessageHandler
import org.nortador.desktopapp.coresdk.chat.ChatHandler
import org.nortador.desktopapp.coresdk.rcu.KeyCode
import org.nortador.desktopapp.http.BrowserConnectionState
import org.nortador.desktopapp.http.BrowserSender
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.personality.GetDateTimeUtterance
import org.nortador.desktopapp.service.FeedbackService
import org.nortador.desktopapp.service.KeyboardService
import org.nortador.desktopapp.service.ShortcutService
import org.nortador.desktopapp.service.TranscriptionModeService
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.sound.AudioStreamController
import org.nortador.desktopapp.sound.sound_effect.SoundEffectPlayer
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.texttospeech.TextToSpeechPlayerImpl
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.sharedui.viewmodels.usecases.ChangeAnnotationsPenColorUseCase
import org.nortador.sharedui.viewmodels.usecases.ChangeAnnotationsToolUseCase
import org.nortador.sharedui.viewmodels.usecases.ClearAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.HideAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.HideDiceUseCase
import org.nortador.sharedui.viewmodels.usecases.HideSpotlightUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveWidgetCommandsUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowDiceUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowSpotlightUseCase
import org.nortador.sharedui.viewmodels.usecases.UndoAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.UndoSpotlightUseCase
import org.nortador.timers.agent.ExtendedTimersAgent
import org.nortador.timers.domain.ExtendedTimersBL

class AgentRepositoryImpl(agents: List<DesktopAppAgent>) : AgentRepository {
    /**
     * Starts with the constructor's list. A state flow skips a new value equal to the current one,
     * so setting an equal list emits nothing.
     */
    private val agentStream = MutableStateFlow(agents)
    /**
     * Starts null, so no agent is in the foreground until a value is set.
     */
    private val foregroundAgentStream = MutableStateFlow<DesktopAppAgent?>(null)

    /**
     * The inferred return type is MutableStateFlow, so code holding AgentRepositoryImpl itself can
     * set the list, while callers through AgentRepository only read a Flow.
     */
    override fun getAgentStream() = agentStream

    /**
     * As above: writable through this class, read-only through the interface.
     */
    override fun getForegroundAgentStream() = foregroundAgentStream
}

class ProcessedOperationsImpl(operations: MutableSharedFlow<String>) : ProcessedOperations

/**
 * Implements both agent interfaces, so one object can sit in the agent list and also serve where
 * an InternalBrowserAgent is needed. messageHandlers is kept as a Set, so each handler instance
 * appears once.
 */
class BrowserAgent(
    sender: BrowserSender,
    deviceDataDao: DeviceDataDao,
    connectionState: BrowserConnectionState,
    val messageHandlers: Set<MessageHandler>,
    processedOperations: ProcessedOperations,
    stageConfig: StageConfig,
    restServicesClient: NortadorRestServicesClient,
    browserApplicationService: Lazy<BrowserApplicationService>,
    desktopWrapper: Lazy<DesktopWrapper>,
    shortcutService: Lazy<ShortcutService>,
    keyboardService: KeyboardService,
) : DesktopAppAgent, InternalBrowserAgent

class AnnotationsAgent(
    showAnnotations: ShowAnnotationsUseCase,
    hideAnnotations: HideAnnotationsUseCase,
    undoAnnotations: UndoAnnotationsUseCase,
    clearAnnotations: ClearAnnotationsUseCase,
    changePenColor: ChangeAnnotationsPenColorUseCase,
    changeTool: ChangeAnnotationsToolUseCase,
    remoteConfig: RemoteConfig,
) : DesktopAppAgent

class SpotlightAgent(
    showSpotlight: ShowSpotlightUseCase,
    hideSpotlight: HideSpotlightUseCase,
    undoSpotlight: UndoSpotlightUseCase,
    remoteConfig: RemoteConfig,
) : DesktopAppAgent

/**
 * Also a ChatHandler, the type the chat web socket commands are built from.
 */
class ChatAgent(
    config: StageConfig,
    sender: BrowserSender,
    browserApplicationService: BrowserApplicationService,
    browserConnectionState: BrowserConnectionState,
    restServicesClient: NortadorRestServicesClient,
    player: TextToSpeechPlayerImpl,
    analytics: DefaultAnalyticsLoggerImpl,
) : DesktopAppAgent, ChatHandler

/**
 * Wraps the timers library's ExtendedTimersAgent, exposed as timersAgent, together with the timers
 * business logic.
 */
class DesktopAppExtendedTimersAgent(extendedTimersBL: ExtendedTimersBL, val timersAgent: ExtendedTimersAgent) :
    DesktopAppAgent {
    companion object {
        /** The remote's keys that the timers agent handles while a timer rings. */
        val HANDLED_KEYS_ON_TIMER_RING = listOf(KeyCode.OK, KeyCode.BACK)
    }
}

/**
 * Takes a dispatcher provider and a Json instance in addition to the show and hide use cases and
 * remote config.
 */
class DiceAgent(
    showDice: ShowDiceUseCase,
    hideDice: HideDiceUseCase,
    remoteConfig: RemoteConfig,
    dispatcherProvider: DispatcherProvider,
    json: Json,
) : DesktopAppAgent

class FeedbackAgent(feedbackService: FeedbackService, stageConfig: StageConfig) : DesktopAppAgent

class HelpAgent(
    stageConfig: StageConfig,
    browserAgent: InternalBrowserAgent,
    restServicesClient: NortadorRestServicesClient,
    desktopWrapper: DesktopWrapper,
) : DesktopAppAgent

/**
 * Takes UserGesturesAgent by its concrete type, not as a DesktopAppAgent.
 */
class OverlayAgent(userGesturesAgent: UserGesturesAgent, observeWidgetCommands: ObserveWidgetCommandsUseCase) :
    DesktopAppAgent

class PersonalityAgent(
    getDateTimeUtterance: GetDateTimeUtterance,
    nortadorRestServicesClient: NortadorRestServicesClient,
    localizationService: LocalizationService,
) : DesktopAppAgent

/**
 * The only agent here built with no dependencies.
 */
class ReminderAgent : DesktopAppAgent

class RoutineClientAgent(shortcutService: ShortcutService, stageConfig: StageConfig) : DesktopAppAgent

class TextToSpeechAgent(textToSpeechPlayer: TextToSpeechPlayerImpl) : DesktopAppAgent

/**
 * The gesture and volume agents come in as Lazy, so they are created only when this agent first
 * reads them.
 */
class TranscriptionModeAgent(
    transcriptionModeService: TranscriptionModeService,
    userGestureAgent: Lazy<UserGesturesAgent>,
    audioStreamAgent: Lazy<VolumeAgent>,
    remoteConfig: RemoteConfig,
) : DesktopAppAgent

/**
 * Takes the host OS as the OS enum, as VolumeAgent does.
 */
class UserGesturesAgent(keyboardService: KeyboardService, stageConfig: StageConfig, hostOs: OS) : DesktopAppAgent

class VolumeAgent(
    audioStreamController: AudioStreamController,
    soundEffectPlayer: SoundEffectPlayer,
    keyboardService: KeyboardService,
    hostOs: OS,
) : DesktopAppAgent
