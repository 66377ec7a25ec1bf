/*
 * Recommendation settings are read through the preferences-file storage, and a metric tracker is
 * built on analytics logging and user transcriptions. The tracker takes StateHandler as a Lazy, so
 * StateHandler is not created until it is first accessed.
 */
package org.nortador.desktopapp.recommendations

import kotlinx.coroutines.CoroutineScope
import org.nortador.core.analytics.DefaultAnalyticsLoggerImpl
import org.nortador.desktopapp.state.StateHandler
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.sharedui.viewmodels.usecases.ObserveUserTranscriptionUseCase

class RecommendationSettingsDaoImpl(preferencesFileStorage: PreferencesFileStorage)

class RecommendationMetricTrackerImpl(
    analyticsLogger: DefaultAnalyticsLoggerImpl,
    outputTranscriptionUseCase: ObserveUserTranscriptionUseCase,
    stateHandler: Lazy<StateHandler>,
    extendedScope: CoroutineScope,
)
