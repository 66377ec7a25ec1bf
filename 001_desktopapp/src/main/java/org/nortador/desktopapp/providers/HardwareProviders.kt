/*
 * HardwareProviders takes four inputs in one constructor: the native button provider, the USB
 * provider, the accessibility-permission observer and the stage configuration.
 */
package org.nortador.desktopapp.providers

import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.rcu.NativeButtonProvider
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase

class HardwareProviders(
    nativeButtonProvider: NativeButtonProvider,
    usbProvider: USBProvider,
    observeAccessibilityPermissionsUseCase: ObserveAccessibilityPermissionsUseCase,
    stageConfig: StageConfig,
)
