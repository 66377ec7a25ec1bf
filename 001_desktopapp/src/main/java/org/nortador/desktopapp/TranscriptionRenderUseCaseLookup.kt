/*
 * Looks up an ObserveTranscriptionRenderUseCase in a Koin scope on demand, using the stored
 * qualifier and parameters.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.sharedui.viewmodels.usecases.ObserveTranscriptionRenderUseCase

class TranscriptionRenderUseCaseLookup(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    /**
     * Nothing is resolved when the object is built, so a failed lookup surfaces only here, as a
     * Koin exception.
     */
    override fun invoke(): Any = scope.get(clazz = ObserveTranscriptionRenderUseCase::class, qualifier = qualifier, parameters = parameters)
}
