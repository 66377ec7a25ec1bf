/*
 * Localization services over the locale and region DAOs. LocalizationServiceImpl keeps its context
 * in a MutableStateFlow and receives callbacks for locale changes and restarts from its caller.
 * Its StageConfig arrives as a Lazy.
 */
package org.nortador.desktopapp.service.localization.impl

import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.service.localization.LocalizationContext
import org.nortador.desktopapp.service.localization.LocalizationInitializeService
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.storage.LocaleDao
import org.nortador.desktopapp.storage.RegionDao

class LocalizationInitializeServiceImpl(localeDao: LocaleDao, regionDao: RegionDao) : LocalizationInitializeService

/** The locale is the stored one, else the system's; [restartApplication] restarts the app in a new locale. */
class LocalizationServiceImpl(
    localeDao: LocaleDao,
    regionDao: RegionDao,
    restServicesClient: NortadorRestServicesClient,
    stageConfig: Lazy<StageConfig>,
    val onLocaleChanged: () -> Unit,
    val restartApplication: () -> Unit,
) : LocalizationService {
    /**
     * Both values are read once, at construction. For example, with no stored locale and a JVM
     * default of US English, the context starts as en-US; a stored fr-FR takes precedence over the
     * default.
     */
    override val localizationContextFlow =
        MutableStateFlow(LocalizationContext(localeDao.get() ?: Locale.getDefault().toLanguageTag()))
}
