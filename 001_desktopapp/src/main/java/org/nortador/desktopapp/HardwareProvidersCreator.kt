package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.rcu.NativeButtonProvider
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.providers.HardwareProviders
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase

class HardwareProvidersCreator: Function2<Scope, ParametersHolder, HardwareProviders> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HardwareProviders {
        // Positional arguments must follow the HardwareProviders constructor order. Each is
        // resolved unqualified from scope, and parameters is unused.
        return HardwareProviders(scope.get<NativeButtonProvider>(), scope.get<USBProvider>(), scope.get<ObserveAccessibilityPermissionsUseCase>(), scope.get<StageConfig>())
    }
}
