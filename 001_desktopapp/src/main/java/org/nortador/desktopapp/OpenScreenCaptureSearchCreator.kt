package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.desktopapp.view.javafx.adapters.OpenScreenCaptureSearchImpl
import org.nortador.desktopapp.view.wrapper.DesktopWrapper

class OpenScreenCaptureSearchCreator: Function2<Scope, ParametersHolder, OpenScreenCaptureSearchImpl> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OpenScreenCaptureSearchImpl {
        // DesktopWrapper is the only dependency, resolved unqualified; any parameters given are
        // ignored.
        return OpenScreenCaptureSearchImpl(scope.get<DesktopWrapper>())
    }
}
