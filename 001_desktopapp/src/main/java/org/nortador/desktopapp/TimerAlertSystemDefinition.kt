/*
 * Koin definition constructing a TimerAlertSystem with no arguments or resolved dependencies.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.desktopapp.extendedtimers.TimerAlertSystem

val timerAlertSystemDefinition: Definition<TimerAlertSystem> = {
    TimerAlertSystem()
}
