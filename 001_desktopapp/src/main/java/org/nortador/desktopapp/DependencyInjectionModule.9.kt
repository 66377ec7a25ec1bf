package org.nortador.desktopapp

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.nortador.common.crashreporter.CrashReporter
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.usb.USBDriverInstaller
import org.nortador.desktopapp.crashreporter.CrashReporterPostInitializationSetup
import org.nortador.desktopapp.crashreporter.ThreadDumpRecorder
import org.nortador.desktopapp.device.GetDeviceId
import org.nortador.desktopapp.http.OAuth2Helper
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.log.LogsDirectoryPackager
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.permissions.AccessibilityPermissions
import org.nortador.desktopapp.ptt.GrantedMicrophoneAccessUseCase
import org.nortador.desktopapp.ptt.MacMicrophoneAccessUseCase
import org.nortador.desktopapp.state.DongleState
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.view.javafx.adapters.GetSoloApplicationScreen
import org.nortador.desktopapp.view.javafx.adapters.ObserveAccessibilityPermissionsUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveDongleConnectionStateUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveLocalServerErrorsImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveWidgetCommandsUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenAccessibilitySettingsDummy
import org.nortador.desktopapp.view.javafx.adapters.OpenAccessibilitySettingsReminderDecorator
import org.nortador.desktopapp.view.javafx.adapters.OpenDiagnosticPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenGetBrowserExtensionPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenInstallDriverImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenLogoutPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenMacAccessibilitySettings
import org.nortador.desktopapp.view.javafx.adapters.OpenPrivacyPolicyPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenReminderLinkImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenTeacherToolkitPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenTermsAndConditionsPageImpl
import org.nortador.desktopapp.view.javafx.adapters.OpenWindowsAccessibilitySettings
import org.nortador.desktopapp.view.javafx.adapters.SoloGetApplicationName
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.sharedui.viewmodels.usecases.AccessibilityPermissionsRestartReminderUseCase
import org.nortador.sharedui.viewmodels.usecases.GetApplicationName
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase
import org.nortador.sharedui.viewmodels.usecases.OpenAccessibilitySettings
import org.nortador.solouihelper.SoloUIHelper
import org.nortador.soundrecorder.permissions.mac.GetMacOSVersion
import org.nortador.soundrecorder.permissions.mac.GetPermissionStatus
import org.nortador.soundrecorder.permissions.mac.RequestAccessForPermissionType

// Koin definitions for the desktop app's open-page actions, accessibility and microphone
// permission use cases, the SoloUI helpers, crash reporting and device id.
fun Module.createOpenLogoutPage() {
    single {
        OpenLogoutPageImpl(get<DesktopWrapper>(), get<OAuth2Helper>())
    }
}

fun Module.createOpenPrivacyPolicyPage() {
    single {
        OpenPrivacyPolicyPageImpl(get<DesktopWrapper>())
    }
}

fun Module.createOpenDiagnosticPage() {
    single {
        OpenDiagnosticPageImpl(get<StageConfig>(), get<DesktopWrapper>())
    }
}

fun Module.createOpenTermsAndConditionsPage() {
    single {
        OpenTermsAndConditionsPageImpl(get<DesktopWrapper>())
    }
}

fun Module.createOpenTeacherToolkitPage() {
    single {
        OpenTeacherToolkitPageImpl(
            get<DesktopWrapper>(), get<StageConfig>(), get<NortadorRestServicesClient>()
        )
    }
}

fun Module.createOpenInstallDriver() {
    single {
        OpenInstallDriverImpl(
            get<USBDriverInstaller>()
        )
    }
}

fun Module.createOpenReminderLink() {
    single {
        OpenReminderLinkImpl(get<DesktopWrapper>())
    }
}

fun Module.createOpenGetBrowserExtensionPage() {
    single {
        OpenGetBrowserExtensionPageImpl(get<DesktopWrapper>(), get<StageConfig>())
    }
}

fun Module.createOpenAccessibilitySettingsReminder() {
    single {
        // The host OS picks the settings opener once, when the single is created. Any OS other
        // than macOS or Windows gets the dummy, which is given the OS value.
        val openAccessibilitySettings: OpenAccessibilitySettings = when (HostOS.hostOs) {
            OS.MacOS -> OpenMacAccessibilitySettings(get<DesktopWrapper>())
            OS.Windows -> OpenWindowsAccessibilitySettings(get<DesktopWrapper>())
            else -> OpenAccessibilitySettingsDummy(HostOS.hostOs)
        }

        // Every implementation is wrapped, so the restart reminder use case is always attached,
        // even to the dummy.
        OpenAccessibilitySettingsReminderDecorator(
            wrappee = openAccessibilitySettings,
            reminder = get<AccessibilityPermissionsRestartReminderUseCase>(),
        )
    }
}

fun Module.createObserveWidgetCommands() {
    single {
        ObserveWidgetCommandsUseCaseImpl()
    }
}

fun Module.createObserveMicrophonePermissionsState() {
    single<ObserveMicrophonePermissionsStateUseCase> {
        // Only macOS checks and requests microphone permission. Every other OS is treated as
        // already granted.
        when (HostOS.hostOs) {
            OS.MacOS -> MacMicrophoneAccessUseCase(
                macOSWrapper = get<DesktopWrapper>(),
                getPermissionStatus = GetPermissionStatus(),
                requestAccess = RequestAccessForPermissionType(),
                getMacOSVersion = GetMacOSVersion(),
            )

            else -> GrantedMicrophoneAccessUseCase()
        }
    }
}

fun Module.createObserveDongleConnectionState() {
    single {
        ObserveDongleConnectionStateUseCaseImpl(
            get<DongleState>()
        )
    }
}

fun Module.createObserveLocalServerErrors() {
    single {
        ObserveLocalServerErrorsImpl()
    }
}

fun Module.createSoloUIHelper() {
    single {
        // SoloUIHelper can throw UnsatisfiedLinkError when its native library cannot be linked.
        // The error is reported together with the logs and then rethrown, so resolving this single
        // still fails for the caller.
        try {
            SoloUIHelper()
        } catch (ex: UnsatisfiedLinkError) {
            val logsDirectoryPackager = get<LogsDirectoryPackager>()

            // Each failed attempt writes its own temporary zip with a "logs-" prefix and a ".zip"
            // suffix. The crash report receives its absolute path.
            val zipFile = File.createTempFile("logs-", ".zip")
            logsDirectoryPackager.zipLogs(zipFile)

            CrashReporter.getInstance().captureExceptionWithLogs(
                throwable = ex, logFilePath = zipFile.absolutePath
            )

            // Rethrowing keeps the original error type. Nothing downstream receives a half-built
            // helper.
            throw ex
        }
    }
}

fun Module.createSoloGetApplicationName() {
    // Factory: every lookup builds a new SoloGetApplicationName from the current StageConfig
    // binding.
    factory {
        SoloGetApplicationName(
            get<StageConfig>()
        )
    }
}

fun Module.createViewSoloUIHelper() {
    single {
        // The fully qualified name tells this view-layer SoloUIHelper apart from the imported
        // org.nortador.solouihelper.SoloUIHelper, which it wraps.
        org.nortador.desktopapp.view.SoloUIHelper(
            get<SoloUIHelper>(), get<GetApplicationName>()
        )

    }
}

fun Module.createGetSoloApplicationScreen() {
    factory {
        GetSoloApplicationScreen(HostOS.hostOs)
    }
}

fun Module.createAccessibilityPermissions() {
    factory {
        AccessibilityPermissions(
            HostOS.hostOs
        )
    }
}

fun Module.createObserveAccessibilityPermissionsUseCase() {
    single {
        ObserveAccessibilityPermissionsUseCaseImpl(
            accessibilityPermissions = get<AccessibilityPermissions>(),
            coroutineScope = CoroutineScope(Dispatchers.Main),
        )
    }
}

fun Module.createSoloAppWrapper() {
    single {
        SoloAppWrapper(get<DesktopWrapper>())
    }
}

fun Module.createCrashReporter() {
    single<CrashReporter> {
        // This binds the instance from CrashReporter.getInstance() instead of building a new one.
        // It is the same object the SoloUIHelper failure path reports through.
        CrashReporter.getInstance()
    }
}

fun Module.createThreadDumpRecorder() {
    single {
        ThreadDumpRecorder()
    }
}

fun Module.createGetDeviceId() {
    // Factory: each injection point gets its own GetDeviceId over the shared DeviceDataDao.
    factory {
        GetDeviceId(get<DeviceDataDao>())
    }
}

fun Module.createCrashReporterPostInitializationSetup() {
    // Factory: a new setup object is built on each lookup. It also pulls a fresh GetDeviceId each
    // time.
    factory {
        CrashReporterPostInitializationSetup(get<CrashReporter>(), getDeviceId = get<GetDeviceId>())
    }
}
