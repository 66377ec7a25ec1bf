/*
 * Defers resolving a KeyEventProcessor from a Koin scope until this function object is called.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.desktopapp.coresdk.rcu.KeyEventProcessor

class KeyEventProcessorLookup(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    /**
     * A null qualifier selects the unqualified definition; the parameters lambda, if given, is
     * passed to Koin for the definition to use.
     */
    override fun invoke(): Any = scope.get(clazz = KeyEventProcessor::class, qualifier = qualifier, parameters = parameters)
}
