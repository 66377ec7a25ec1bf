/*
 * PreferencesMigrator takes a data directory, a Preferences node and a PreferencesFileStorage, and
 * each defaults to null.
 */
package org.nortador.desktopapp.startup.early.impl

import java.util.prefs.Preferences
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage

class PreferencesMigrator(
    datadir: String? = null,
    preferences: Preferences? = null,
    migrationPreferences: PreferencesFileStorage? = null,
)
