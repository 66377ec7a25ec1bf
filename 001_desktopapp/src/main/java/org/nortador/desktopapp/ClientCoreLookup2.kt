/*
 * Same adapter as ClientCoreLookup, with identical fields, turning a Koin scope query for
 * ClientCore into a no-argument function.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.core.ClientCore

/** Resolves [ClientCore] from [scope] on each call */
class ClientCoreLookup2(
  val scope: Scope,
  val qualifier: Qualifier?,
  val parameters: (() -> ParametersHolder)?
) : () -> ClientCore {
  /**
   * Qualifier and parameters are forwarded unchanged, nulls included; nothing is cached here.
   */
  override fun invoke(): ClientCore = scope.get(qualifier = qualifier, parameters = parameters)
}
