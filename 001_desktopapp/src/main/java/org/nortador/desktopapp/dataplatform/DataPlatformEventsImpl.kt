/*
 * Declares data platform events, built on the default analytics logger.
 */
package org.nortador.desktopapp.dataplatform

import org.nortador.core.analytics.DefaultAnalyticsLoggerImpl

class DataPlatformEventsImpl(analyticsLogger: DefaultAnalyticsLoggerImpl)
