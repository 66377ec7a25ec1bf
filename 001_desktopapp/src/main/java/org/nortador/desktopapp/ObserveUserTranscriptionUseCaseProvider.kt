/*
 * Lets ObserveUserTranscriptionUseCase be fetched on demand through a plain function; each
 * invocation repeats the Koin lookup instead of caching the result.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.sharedui.viewmodels.usecases.ObserveUserTranscriptionUseCase

/** Resolves [ObserveUserTranscriptionUseCase] from [scope] on each call */
class ObserveUserTranscriptionUseCaseProvider(
  val scope: Scope,
  val qualifier: Qualifier?,
  val parameters: (() -> ParametersHolder)?
) : () -> ObserveUserTranscriptionUseCase {
  /**
   * The declared return type fixes what Koin resolves; qualifier and parameters are passed through
   * as given, including nulls.
   */
  override fun invoke(): ObserveUserTranscriptionUseCase =
    scope.get(qualifier = qualifier, parameters = parameters)
}
