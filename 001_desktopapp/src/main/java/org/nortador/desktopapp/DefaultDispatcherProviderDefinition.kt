/*
 * Koin definition building a DefaultDispatcherProvider with no arguments; how often it runs
 * depends on how its module registers it.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.common.coroutines.DefaultDispatcherProvider

val defaultDispatcherProviderDefinition: Definition<DefaultDispatcherProvider> = {
    DefaultDispatcherProvider()
}
