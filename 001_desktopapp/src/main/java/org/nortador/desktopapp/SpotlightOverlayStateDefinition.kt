/*
 * Koin definition that creates a SpotlightOverlayStateImpl without any constructor dependencies.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.desktopapp.state.SpotlightOverlayStateImpl

val spotlightOverlayStateDefinition: Definition<SpotlightOverlayStateImpl> = {
    SpotlightOverlayStateImpl()
}
