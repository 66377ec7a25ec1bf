/*
 * Builds the support information page adapter for a Koin definition by pulling its seven
 * collaborators from the scope: stage config, localization, stored device data, two USB remote
 * info providers, battery level use case and diagnostics.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.USBStaticRemoteInfoProvider
import org.nortador.desktopapp.service.DiagnosticService
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.view.javafx.adapters.OpenSupportInformationPageImpl
import org.nortador.sharedui.viewmodels.usecases.ObserveRcuBatteryLevelUseCase

/**
 * Koin definition factory; argument order must match the OpenSupportInformationPageImpl
 * constructor. Each dependency is resolved unqualified from scope, and parameters is ignored.
 */
class OpenSupportInformationPageCreator: Function2<Scope, ParametersHolder, OpenSupportInformationPageImpl> {
    /**
     * Each call constructs a new OpenSupportInformationPageImpl.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): OpenSupportInformationPageImpl {
        // If any dependency fails to resolve, Koin's exception propagates and no page is built;
        // the two USB providers are told apart only by type.
        return OpenSupportInformationPageImpl(scope.get<StageConfig>(), scope.get<LocalizationService>(), scope.get<DeviceDataDao>(), scope.get<USBStaticRemoteInfoProvider>(), scope.get<USBRemoteInfoProvider>(), scope.get<ObserveRcuBatteryLevelUseCase>(), scope.get<DiagnosticService>())
    }
}
