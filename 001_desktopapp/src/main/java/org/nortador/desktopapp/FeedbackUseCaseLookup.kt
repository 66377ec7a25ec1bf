/*
 * Resolves an ObserveFeedbackUseCase from a Koin scope when invoked, wrapped as a no-argument
 * function whose result callers receive typed as Any.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.sharedui.viewmodels.usecases.ObserveFeedbackUseCase

class FeedbackUseCaseLookup(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    /**
     * Lookup runs on each call, not at construction; Koin throws if the scope has no matching
     * definition for this class and qualifier.
     */
    override fun invoke(): Any = scope.get(clazz = ObserveFeedbackUseCase::class, qualifier = qualifier, parameters = parameters)
}
