/*
 * Routes HID vendor events. The processor is built on the shared RcuButtonProviderImpl key event
 * dispatcher, and the controller combines it with the peer id, device registry and stored device
 * data.
 */
package org.nortador.desktopapp.coresdk.usb.hid

import org.nortador.desktopapp.coresdk.peer.PeerIdProvider
import org.nortador.desktopapp.coresdk.rcu.RcuButtonProviderImpl
import org.nortador.desktopapp.coresdk.usb.NortadorDeviceRegistry
import org.nortador.desktopapp.storage.DeviceDataDao

class HidVendorEventsProcessor(keyEventDispatcher: RcuButtonProviderImpl)

class HidVendorEventsController(
    peerIdProvider: PeerIdProvider,
    deviceRegistry: NortadorDeviceRegistry,
    deviceDataDao: DeviceDataDao,
    hidVendorEventsProcessor: HidVendorEventsProcessor,
)
