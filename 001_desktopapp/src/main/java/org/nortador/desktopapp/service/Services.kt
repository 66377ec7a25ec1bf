/*
 * Service contracts for the desktop app. RestartFunction and MsixInstallationInformation declare
 * methods, and the remaining interfaces declare no members; the implementation classes name them
 * as supertypes.
 */
package org.nortador.desktopapp.service

interface RestartFunction {
    fun execute()
}

interface MsixInstallationInformation {
    /** Whether the app runs from an MSIX package. */
    suspend fun isMsixInstallation(): Boolean
}

interface DiagnosticService

interface FeatureFlagsService

interface FeedbackService

interface FirmwareUpdateService

interface KeyboardService

interface OtherDARunningService

interface RCUConnectionCheckService

interface SearchService

interface ShortcutService

interface TranscriptionModeService

interface UpdateService

interface UpdateServiceCompanion
