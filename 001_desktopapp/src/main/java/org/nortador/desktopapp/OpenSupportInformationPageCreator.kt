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
 * constructor. Each dependency is resolved unqualified from p1, and p2 is ignored.
 */
class OpenSupportInformationPageCreator: Function2<Scope, ParametersHolder, Any> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any {
        // A missing definition for any of the seven types makes Scope.get throw here.
        return OpenSupportInformationPageImpl(p1.get<StageConfig>(null, null), p1.get<LocalizationService>(null, null), p1.get<DeviceDataDao>(null, null), p1.get<USBStaticRemoteInfoProvider>(null, null), p1.get<USBRemoteInfoProvider>(null, null), p1.get<ObserveRcuBatteryLevelUseCase>(null, null), p1.get<DiagnosticService>(null, null))
    }
}
