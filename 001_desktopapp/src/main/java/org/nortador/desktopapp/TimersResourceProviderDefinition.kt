/*
 * Koin definition constructing a TimersResourceProvider with no arguments or resolved
 * dependencies.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.desktopapp.extendedtimers.TimersResourceProvider

val timersResourceProviderDefinition: Definition<TimersResourceProvider> = {
    TimersResourceProvider()
}
