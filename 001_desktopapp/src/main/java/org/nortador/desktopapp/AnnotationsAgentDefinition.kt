/*
 * Builds an AnnotationsAgent for Koin. It resolves the show, hide, undo, clear, pen colour and
 * tool use cases, plus RemoteConfig, from the same container, so each of them must be registered
 * before this definition is first resolved.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.impl.AnnotationsAgent
import org.nortador.sharedui.viewmodels.usecases.ChangeAnnotationsPenColorUseCase
import org.nortador.sharedui.viewmodels.usecases.ChangeAnnotationsToolUseCase
import org.nortador.sharedui.viewmodels.usecases.ClearAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.HideAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowAnnotationsUseCase
import org.nortador.sharedui.viewmodels.usecases.UndoAnnotationsUseCase

/**
 * Arguments are passed by position, so their order must follow the AnnotationsAgent constructor.
 */
val annotationsAgentDefinition: Definition<AnnotationsAgent> = {
    AnnotationsAgent(
        get<ShowAnnotationsUseCase>(),
        get<HideAnnotationsUseCase>(),
        get<UndoAnnotationsUseCase>(),
        get<ClearAnnotationsUseCase>(),
        get<ChangeAnnotationsPenColorUseCase>(),
        get<ChangeAnnotationsToolUseCase>(),
        get<RemoteConfig>(),
    )
}
