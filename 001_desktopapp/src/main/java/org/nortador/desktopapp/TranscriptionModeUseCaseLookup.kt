/*
 * Resolves ObserveTranscriptionModeUseCase from the captured Koin scope each time it is invoked,
 * returning it as Any.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.sharedui.viewmodels.usecases.ObserveTranscriptionModeUseCase

/**
 * Implementing () -> Any lets an instance be passed to anything that expects a plain no-argument
 * supplier.
 */
class TranscriptionModeUseCaseLookup(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    override fun invoke(): Any = scope.get(clazz = ObserveTranscriptionModeUseCase::class, qualifier = qualifier, parameters = parameters)
}
