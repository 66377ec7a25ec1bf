/*
 * DAO implementations over PreferencesFileStorage, which looks values up by string key. Each
 * reading DAO asks for fixed keys, such as locale, region, productType, deviceId, alternateId and
 * accessToken, and wraps the results in the storage model types. The remaining DAOs take the same
 * storage type, and the logging event DAO takes SqliteDatabase instead.
 */
package org.nortador.desktopapp.storage.modernimpl

import java.io.File
import java.util.Properties
import java.util.prefs.Preferences
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.storage.ApplicationVersionMetaDataDao
import org.nortador.desktopapp.storage.BrowserApplicationConfigDao
import org.nortador.desktopapp.storage.DeviceData
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.storage.EncryptedFeatureFlagsDao
import org.nortador.desktopapp.storage.FirmwareVersionMetaDataDao
import org.nortador.desktopapp.storage.LocaleDao
import org.nortador.desktopapp.storage.PersistentConfig
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.ProductType
import org.nortador.desktopapp.storage.RegionDao
import org.nortador.desktopapp.storage.TokenData
import org.nortador.desktopapp.storage.TokenDataDao
import org.nortador.desktopapp.storage.credentials.TokenCredentialsStore

/**
 * Stored values: in the file preferences.properties under [datadir], or in the [preferences] node
 * when one is given.
 */
class PreferencesFileStorage(datadir: String? = null, val preferences: Preferences? = null) {
    /**
     * Null when no data directory is given; in that case lookups use the preferences node alone.
     */
    private val file = datadir?.let { File(it, "preferences.properties") }

    /**
     * The node is tried first, and the file is consulted only when there is no node or the node
     * lacks the key. For example, node locale=de with file locale=fr gives de; without a node it
     * gives fr. The file is parsed again on every lookup, so edits show up on the next get, and a
     * missing file gives null.
     */
    operator fun get(key: String): String? = preferences?.get(key, null)
        ?: file?.takeIf { it.exists() }?.let { Properties().apply { it.reader().use(::load) }.getProperty(key) }
}

class SqliteDatabase(datadir: String? = null)

class LocaleDaoImpl(private val storage: PreferencesFileStorage) : LocaleDao {
    /**
     * Null when locale is stored nowhere; LocalizationServiceImpl then uses the JVM default.
     */
    override fun get(): String? = storage["locale"]
}

class RegionDaoImpl(private val storage: PreferencesFileStorage) : RegionDao {
    /**
     * Uses the same node-then-file lookup as every key, here for region.
     */
    override fun get(): String? = storage["region"]
}

class PersistentConfigDaoModernImpl(private val preferencesFileStorage: PreferencesFileStorage) : PersistentConfigDao {
    /**
     * A missing key gives a null productType, which getOrDefault maps to UNDEFINED. A stored name
     * that matches no constant, such as solo in lower case, makes valueOf throw
     * IllegalArgumentException.
     */
    override fun get() = PersistentConfig(preferencesFileStorage["productType"]?.let(ProductType::valueOf))
}

class DeviceDataDaoModernImpl(private val preferencesFileStorage: PreferencesFileStorage) : DeviceDataDao {
    /**
     * Each id is looked up separately, so one can be null while the other is set.
     */
    override fun get() = DeviceData(preferencesFileStorage["deviceId"], preferencesFileStorage["alternateId"])
}

class TokenDataDaoModernImpl(
    tokenCredentialsStore: TokenCredentialsStore,
    private val preferencesFileStorage: PreferencesFileStorage,
) : TokenDataDao {
    /**
     * The token is null when neither the node nor the file holds accessToken;
     * ObserveLoginStateUseCaseImpl reads through this on every pass.
     */
    override fun get() = TokenData(preferencesFileStorage["accessToken"])
}

class ApplicationVersionMetaDataDaoModernImpl(preferencesFileStorage: PreferencesFileStorage) : ApplicationVersionMetaDataDao

class BrowserApplicationConfigDaoModernImpl(preferencesFileStorage: PreferencesFileStorage) : BrowserApplicationConfigDao

class EncryptedFeatureFlagsDaoModernImpl(preferencesFileStorage: PreferencesFileStorage) : EncryptedFeatureFlagsDao

class FirmwareVersionMetaDataDaoModernImpl(preferencesFileStorage: PreferencesFileStorage) : FirmwareVersionMetaDataDao

class FtueDaoModernImpl(preferencesFileStorage: PreferencesFileStorage)

class ShortcutDataDaoModernImpl(preferencesFileStorage: PreferencesFileStorage, stageConfig: StageConfig)

/**
 * Built on SqliteDatabase rather than on the preferences storage.
 */
class LoggingEventDaoModernImpl(db: SqliteDatabase)
