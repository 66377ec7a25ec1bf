/*
 * Firmware update manager contract, plus an implementation built on USB access, remote device
 * info, a data directory path and stored firmware version data.
 */
package org.nortador.desktopapp.service.rcu

import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.storage.FirmwareVersionMetaDataDao

interface FirmwareUpdateManager

class OriginFirmwareUpdateManager(
    usbProvider: USBProvider,
    usbRemoteInfoProvider: USBRemoteInfoProvider,
    dataDir: String,
    firmwareVersionMetaDataDao: FirmwareVersionMetaDataDao,
) : FirmwareUpdateManager
