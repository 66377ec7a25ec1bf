/*
 * Koin definition building a SpotlightAgent from the show, hide and undo spotlight use cases plus
 * RemoteConfig, all resolved from the same container.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.impl.SpotlightAgent
import org.nortador.sharedui.viewmodels.usecases.HideSpotlightUseCase
import org.nortador.sharedui.viewmodels.usecases.ShowSpotlightUseCase
import org.nortador.sharedui.viewmodels.usecases.UndoSpotlightUseCase

/**
 * Arguments are positional, so keep them in the constructor's order.
 */
val spotlightAgentDefinition: Definition<SpotlightAgent> = {
    SpotlightAgent(
        get<ShowSpotlightUseCase>(),
        get<HideSpotlightUseCase>(),
        get<UndoSpotlightUseCase>(),
        get<RemoteConfig>(),
    )
}
