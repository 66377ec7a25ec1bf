/*
 * Declares GetDeviceId, which is built on the stored device data.
 */
package org.nortador.desktopapp.device

import org.nortador.desktopapp.storage.DeviceDataDao

class GetDeviceId(deviceDataDao: DeviceDataDao)
