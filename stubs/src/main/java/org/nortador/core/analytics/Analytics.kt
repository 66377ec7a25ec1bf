// Stand-in for the maker's core SDK analytics: nothing is sent.
package org.nortador.core.analytics

class AnalyticsContextState

class DefaultAnalyticsLoggerImpl(val appName: String, val contextState: AnalyticsContextState)
