package org.nortador.desktopapp

import java.awt.Robot
import kotlin.time.Duration.Companion.minutes
import net.harawata.appdirs.AppDirs
import net.harawata.appdirs.AppDirsFactory
import org.koin.dsl.module
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.auth.impl.AuthProviderImpl
import org.nortador.desktopapp.coresdk.peer.impl.PeerIdProviderImpl
import org.nortador.desktopapp.coresdk.rcu.RcuButtonProviderImpl
import org.nortador.desktopapp.coresdk.rcu.impl.NativeHookButtonProvider
import org.nortador.desktopapp.http.CognitoHelper
import org.nortador.desktopapp.http.OAuth2Helper
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.service.impl.DiagnosticServiceImpl
import org.nortador.desktopapp.service.impl.FeatureFlagsServiceImpl
import org.nortador.desktopapp.service.impl.FeedbackServiceImpl
import org.nortador.desktopapp.service.impl.KeyboardServiceImpl
import org.nortador.desktopapp.service.impl.RCUServiceImpl
import org.nortador.desktopapp.service.impl.SearchServiceImpl
import org.nortador.desktopapp.service.impl.ShortcutServiceImpl
import org.nortador.desktopapp.service.impl.TranscriptionModeServiceImpl
import org.nortador.desktopapp.service.impl.TranscriptionServiceImpl
import org.nortador.desktopapp.storage.RegionDao

// Top-level Koin definitions of the desktop app module.
// They build the providers, helpers and services from the scope's dependencies.

internal val desktopAppModule = module {

    // Unlike the other singles here, this one is created when Koin starts rather than on first
    // lookup.
    single<AppDirs>(createdAtStart = true) {

        // Init expected application directories by a platform.
        AppDirsFactory.getInstance()
    }

    single { RcuButtonProviderImpl() }
    single { NativeHookButtonProvider(
        keyStrokeToKeyCodeMapper = get(),
        keyEventDispatcher = get(),
        resetHelper = get()
    ) }

    single {
        PeerIdProviderImpl(stageConfig = get())
    }

    single { AuthProviderImpl() }

    // Built on first lookup, not at start. checkNotNull throws IllegalStateException when
    // RegionDao returns null, so every single that takes stageConfig fails to build until a region
    // is stored. The region is read once and kept for the life of this single.
    single {
        StageConfig(
            httpClientTimeout = 1.minutes,
            meetingOverlayRegion = checkNotNull(get<RegionDao>().get())
        )
    }

    single {
        OAuth2Helper(
            stageConfig = get(),
            httpClient = get()
        )
    }
    single { CognitoHelper(stageConfig = get()) }
    single { NortadorRestServicesClient(httpClient = get(), stageConfig = get(), tokenDataDao = get()) }

    // The host OS comes from HostOS rather than from Koin, so this module cannot substitute it.
    single {
        KeyboardServiceImpl(
            robot = get<Robot>(),
            hostOs = HostOS.hostOs,
            stageConfig = get(),
        )
    }
    // inject() passes a Lazy, so KeyboardServiceImpl is resolved only when ShortcutServiceImpl
    // first uses it, not when this single is built.
    single {
        ShortcutServiceImpl(
            shortcutDataDao = get(),
            service = get(),
            keyboardService = inject(),
            userInputErrorEvent = get(),
            webView = get(),
            stageConfig = get(),
            transcriptionService = get(),
        )
    }

    single { SearchServiceImpl(restServicesClient = get()) }
    single { FeedbackServiceImpl(restServicesClient = get()) }
    single { TranscriptionModeServiceImpl(restServicesClient = get(), internalBrowserAgent = get(), stageConfig = get()) }
    single { FeatureFlagsServiceImpl(restServicesClient = get()) }
    single { DiagnosticServiceImpl(
        observeConnectionStateUseCase = get(),
        observeLoginStateUseCase = get(),
        observeDongleConnectionStateUseCase = get(),
        observeBrowserExtensionConnectionStateUseCase = get(),
        observeAccessibilityPermissionsUseCase = get(),
        observeWebServerRunning = get(),
        observeMicrophonePermissionsStateUseCase = get()
    )
    }
    // Same lazy injection: the meeting agent is resolved on first use.
    single { TranscriptionServiceImpl(meetingAgent = inject()) }

    single { RCUServiceImpl(usbProvider = get()) }
}
