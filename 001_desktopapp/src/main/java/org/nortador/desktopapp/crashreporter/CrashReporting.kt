/*
 * Declares a thread dump recorder and a crash reporter setup built with GetDeviceId.
 */
package org.nortador.desktopapp.crashreporter

import org.nortador.common.crashreporter.CrashReporter
import org.nortador.desktopapp.device.GetDeviceId

class ThreadDumpRecorder

class CrashReporterPostInitializationSetup(crashReporter: CrashReporter, getDeviceId: GetDeviceId)
