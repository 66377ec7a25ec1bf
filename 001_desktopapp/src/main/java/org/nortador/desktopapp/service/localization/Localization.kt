/*
 * A locale context held in a StateFlow, exposed through the localization service contract.
 */
package org.nortador.desktopapp.service.localization

import kotlinx.coroutines.flow.StateFlow

data class LocalizationContext(val locale: String)

interface LocalizationService {
    val localizationContextFlow: StateFlow<LocalizationContext>
}

interface LocalizationInitializeService
