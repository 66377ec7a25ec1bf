/*
 * Koin definition creating a DiceSceneProvider from a GetApplicationScreen resolved in the same
 * container, which must therefore already be registered.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.sharedui.dice.DiceSceneProvider
import org.nortador.sharedui.viewmodels.usecases.GetApplicationScreen

val diceSceneProviderDefinition: Definition<DiceSceneProvider> = {
    DiceSceneProvider(get<GetApplicationScreen>())
}
