/*
 * Declares the handler that links the core client to the desktop app's state. It takes the browser
 * agent, auth stream, key event processor, stored config and tokens, agent repository, overlay
 * states, timers, shortcuts, localization and transcription. It also takes init, a function with
 * no arguments and no result.
 */
package org.nortador.desktopapp.coresdk.state

import org.nortador.core.ClientCore
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.agent.AgentRepository
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.auth.AuthProvider
import org.nortador.desktopapp.coresdk.rcu.KeyEventProcessor
import org.nortador.desktopapp.service.ShortcutService
import org.nortador.desktopapp.service.impl.TranscriptionServiceImpl
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.state.AnnotationsOverlayStateImpl
import org.nortador.desktopapp.state.SpotlightOverlayStateImpl
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.TokenDataDao
import org.nortador.timers.domain.ExtendedTimersBL

/**
 * The overlay states and the transcription service are typed as concrete classes, not interfaces,
 * so only those classes fit here.
 */
class CoreSDKStateHandler(
    internalBrowserAgent: InternalBrowserAgent,
    authProvider: AuthProvider,
    keyEventProcessor: KeyEventProcessor,
    dao: PersistentConfigDao,
    tokenDao: TokenDataDao,
    clientCore: ClientCore,
    agentRepository: AgentRepository,
    getAnnotationsOverlayState: AnnotationsOverlayStateImpl,
    getSpotlightOverlayState: SpotlightOverlayStateImpl,
    timersUseCase: ExtendedTimersBL,
    stageConfig: StageConfig,
    shortCutService: ShortcutService,
    localizationService: LocalizationService,
    transcriptionService: TranscriptionServiceImpl,
    init: () -> Unit,
)
