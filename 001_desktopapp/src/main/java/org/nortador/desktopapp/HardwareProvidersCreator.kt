package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.rcu.NativeButtonProvider
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.providers.HardwareProviders
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase

class HardwareProvidersCreator: Function2<Scope, ParametersHolder, Any> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any {
        // Positional arguments must follow the HardwareProviders constructor order. Each is
        // resolved unqualified from p1, and p2 is unused.
        return HardwareProviders(p1.get<NativeButtonProvider>(null, null), p1.get<USBProvider>(null, null), p1.get<ObserveAccessibilityPermissionsUseCase>(null, null), p1.get<StageConfig>(null, null))
    }
}
