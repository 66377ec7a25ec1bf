/*
 * Wraps a Koin scope lookup as a no-argument function, so a holder of the () -> ClientCore asks
 * the scope again on every invocation.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.core.ClientCore

/** Resolves [ClientCore] from [scope] on each call */
class ClientCoreLookup(
  val scope: Scope,
  val qualifier: Qualifier?,
  val parameters: (() -> ParametersHolder)?
) : () -> ClientCore {
  /**
   * Koin throws if the scope has no matching definition; a null qualifier selects the unqualified
   * one.
   */
  override fun invoke(): ClientCore = scope.get(qualifier = qualifier, parameters = parameters)
}
