/*
 * Koin definition that creates an AnnotationsOverlayStateImpl with no dependencies whenever Koin
 * invokes it.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.desktopapp.state.AnnotationsOverlayStateImpl

val annotationsOverlayStateDefinition: Definition<AnnotationsOverlayStateImpl> = {
    AnnotationsOverlayStateImpl()
}
