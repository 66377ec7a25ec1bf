/*
 * Fetches an ObserveUserTranscriptionUseCase from a Koin scope whenever called, typed as Any for
 * generic callers.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.sharedui.viewmodels.usecases.ObserveUserTranscriptionUseCase

class UserTranscriptionUseCaseLookup(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    /**
     * Qualifier and parameters may both be null; Koin then resolves the default definition with no
     * injected parameters.
     */
    override fun invoke(): Any = scope.get(clazz =ObserveUserTranscriptionUseCase::class, qualifier = qualifier, parameters = parameters)
}
