/*
 * Implements the USB provider and device registry, plus a default and a Windows driver installer.
 */
package org.nortador.desktopapp.coresdk.usb.impl

import org.nortador.core.analytics.DefaultAnalyticsLoggerImpl
import org.nortador.desktopapp.config.ApplicationConfig
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.usb.NortadorDeviceRegistry
import org.nortador.desktopapp.coresdk.usb.USBDriverInstaller
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.USBStaticRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.hid.HidVendorEventsController
import org.nortador.desktopapp.storage.DeviceDataDao

/**
 * Gathers the registry, HID controller, driver installer, device data, stage config and analytics
 * behind USBProvider.
 */
class USBProviderImpl(
    deviceRegistry: NortadorDeviceRegistry,
    hidVendorEventsController: HidVendorEventsController,
    driverInstaller: USBDriverInstaller,
    deviceDataDao: DeviceDataDao,
    stageConfig: StageConfig,
    analytics: DefaultAnalyticsLoggerImpl,
) : USBProvider {
    /**
     * Each USBProviderImpl creates its own info providers when constructed. Code that needs the
     * same instance must therefore take it from this provider rather than build one.
     */
    override val usbStaticRemoteInfoProvider = USBStaticRemoteInfoProvider()
    override val usbRemoteInfoProvider = USBRemoteInfoProvider()
}

/**
 * The registry is built from the ApplicationConfig that StageConfig reads.
 */
class NortadorDeviceRegistryImpl(applicationConfig: ApplicationConfig) : NortadorDeviceRegistry

class DefaultUSBDriverInstaller : USBDriverInstaller

class WindowsUSBDriverInstaller : USBDriverInstaller
