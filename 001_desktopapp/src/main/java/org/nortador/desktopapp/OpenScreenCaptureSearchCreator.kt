package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.desktopapp.view.javafx.adapters.OpenScreenCaptureSearchImpl
import org.nortador.desktopapp.view.wrapper.DesktopWrapper

class OpenScreenCaptureSearchCreator: Function2<Scope, ParametersHolder, Any> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any {
        // DesktopWrapper is the only dependency, resolved unqualified; any parameters in p2 are
        // ignored.
        return OpenScreenCaptureSearchImpl(p1.get<DesktopWrapper>(null, null))
    }
}
