/*
 * Declares the diagnostics checkers the desktop app supplies: one built on the accessibility and
 * microphone permission use cases, and one on the browser extension's connection state.
 */
package org.nortador.desktopapp.checker

import org.nortador.diagnostics.Checker
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveBrowserExtensionConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase

class OriginPermissionChecker(
    observeAccessibility: ObserveAccessibilityPermissionsUseCase,
    observeMicrophone: ObserveMicrophonePermissionsStateUseCase,
) : Checker

class ChromeExtensionChecker(observeState: ObserveBrowserExtensionConnectionStateUseCase) : Checker
