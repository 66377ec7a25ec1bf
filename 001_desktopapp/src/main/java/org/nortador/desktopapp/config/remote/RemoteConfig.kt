/*
 * Declares RemoteConfig, built from the feature flags service and the encrypted feature flags
 * store.
 */
package org.nortador.desktopapp.config.remote

import org.nortador.desktopapp.service.FeatureFlagsService
import org.nortador.desktopapp.storage.EncryptedFeatureFlagsDao

class RemoteConfig(featureFlagsService: FeatureFlagsService, encryptedFeatureFlagsDao: EncryptedFeatureFlagsDao)
