/*
 * Stored-data model: product type, persistent config, device and token records, and the DAO
 * contracts that return them. Nullable fields and return types carry values that were never
 * stored.
 */
package org.nortador.desktopapp.storage

/**
 * uiText is display text only; PersistentConfigDaoModernImpl parses with valueOf, which matches
 * constant names such as NEMO and not the uiText Nemo.
 */
enum class ProductType(val uiText: String) { SOLO("Solo"), NEMO("Nemo"), UNDEFINED("Undefined") }

/** The stored product type, or [ProductType.UNDEFINED] when none is stored. */
fun ProductType?.getOrDefault(): ProductType = this ?: ProductType.UNDEFINED

data class PersistentConfig(val productType: ProductType?)

data class DeviceData(val deviceId: String?, val alternateId: String?)

data class TokenData(val accessToken: String?)

interface PersistentConfigDao {
    fun get(): PersistentConfig
}

interface DeviceDataDao {
    fun get(): DeviceData
}

interface TokenDataDao {
    fun get(): TokenData
}

interface RegionDao {
    fun get(): String?
}

interface LocaleDao {
    fun get(): String?
}

interface ApplicationVersionMetaDataDao

interface BrowserApplicationConfigDao

interface EncryptedFeatureFlagsDao

interface FirmwareVersionMetaDataDao
