/*
 * Defers getting a RefreshTokenProvider until the function is invoked, querying the Koin scope
 * again each time.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.desktopapp.http.RefreshTokenProvider

/** Resolves [RefreshTokenProvider] from [scope] on each call */
class RefreshTokenProviderLookup(
  val scope: Scope,
  val qualifier: Qualifier?,
  val parameters: (() -> ParametersHolder)?
) : () -> RefreshTokenProvider {
  /**
   * Koin throws when the scope holds no matching definition.
   */
  override fun invoke(): RefreshTokenProvider = scope.get(qualifier = qualifier, parameters = parameters)
}
