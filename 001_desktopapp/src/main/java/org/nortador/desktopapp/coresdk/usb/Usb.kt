/*
 * Declares USB contracts: static and live remote info providers, a device registry and a driver
 * installer.
 */
package org.nortador.desktopapp.coresdk.usb

interface USBProvider {
    val usbStaticRemoteInfoProvider: USBStaticRemoteInfoProvider
    val usbRemoteInfoProvider: USBRemoteInfoProvider
}

class USBStaticRemoteInfoProvider

class USBRemoteInfoProvider

interface NortadorDeviceRegistry

interface USBDriverInstaller
