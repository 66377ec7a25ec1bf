package org.nortador.desktopapp

import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.dsl.module
import org.nortador.core.analytics.AnalyticsContextState
import org.nortador.core.analytics.DefaultAnalyticsLoggerImpl
import org.nortador.desktopapp.coresdk.state.CoreSDKStateHandler
import org.nortador.desktopapp.dataplatform.DataPlatformEventsImpl
import org.nortador.desktopapp.http.InstantHelper
import org.nortador.desktopapp.http.impl.RefreshTokenProviderImpl
import org.nortador.desktopapp.log.layout.AppLogLayout
import org.nortador.desktopapp.log.layout.MetricsLogLayout
import org.nortador.desktopapp.ptt.AudioStoreSpeechListener
import org.nortador.desktopapp.ptt.NoOpSpeechListener
import org.nortador.desktopapp.ptt.SpeechListenerLocator
import org.nortador.desktopapp.recommendations.RecommendationMetricTrackerImpl
import org.nortador.desktopapp.startup.impl.RestoreStateHook
import org.nortador.desktopapp.state.ProductTypeHandler
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.ProductType
import org.nortador.desktopapp.storage.getOrDefault
import org.nortador.desktopapp.view.javafx.adapters.ObserveTranscriptionModeUseCaseImpl
import org.nortador.desktopapp.view.javafx.adapters.ObserveUserTranscriptionUseCaseImpl

private val desktopAppModule = module {
    single { ProductTypeHandler(stateHandler = get(), dao = get(), internalBrowserAgent = get()) }

    single { ObserveUserTranscriptionUseCaseImpl(clientCore = get()) }
    single {
        ObserveTranscriptionModeUseCaseImpl(
            remoteConfig = get(),
            coroutineScope = CoroutineScope(context = Dispatchers.Main),
        )
    }

    single {
        SpeechListenerLocator(
            mapOf(
                false to NoOpSpeechListener(),
                true to AudioStoreSpeechListener(
                    audiosPath = Paths.get(
                        getProperty<String>("datadir"),
                        "audios",
                    ).toAbsolutePath().toString(),
                ),
            ),
            remoteConfig = get(),
        )
    }

    factory {
        // Factory, so the product type is read from persisted config on every resolution and each
        // caller gets a new handler reflecting the current value.
        when (get<PersistentConfigDao>().get().productType.getOrDefault()) {
            ProductType.SOLO, ProductType.NEMO -> CoreSDKStateHandler(
                internalBrowserAgent = get(),
                authProvider = get(),
                keyEventProcessor = get(),
                dao = get(),
                tokenDao = get(),
                clientCore = get(),
                agentRepository = get(),
                getAnnotationsOverlayState = get(),
                getSpotlightOverlayState = get(),
                timersUseCase = get(),
                stageConfig = get(),
                shortCutService = get(),
                localizationService = get(),
                transcriptionService = get(),
                // Lets the state handler cut the restore delay short
                init = {
                    get<RestoreStateHook>().interruptDelay()
                }
            )

            // Any eager get() of this binding fails until the product type has been set to SOLO or
            // NEMO.
            ProductType.UNDEFINED -> throw Exception("StateHandler cannot be get without setting NEMO or SOLO")
        }
    }

    // A new layout per resolution, but every instance shares the same logbackCoroutineScope.
    factory {
        AppLogLayout(
            coroutineScope = logbackCoroutineScope,
            clientCore = get(),
            getDeviceData = get(),
            getLoginState = get(),
            stageConfig = get(),
        )
    }

    factory {
        MetricsLogLayout(
            coroutineScope = logbackCoroutineScope,
            getDeviceData = get(),
            getLoginState = get(),
            stageConfig = get(),
        )
    }

    // Single instance so the analytics logger and its other users share one context.
    single { AnalyticsContextState() }

    single {
        DefaultAnalyticsLoggerImpl(
            appName = "DesktopApp",
            contextState = get(),
        )
    }

    single { DataPlatformEventsImpl(analyticsLogger = get()) }

    single { InstantHelper(stageConfig = get()) }

    single { RefreshTokenProviderImpl(dao = get(), oAuth2Helper = get(), stateHandler = get(), instantHelper = get()) }

    single {
        RecommendationMetricTrackerImpl(
            analyticsLogger = get(),
            outputTranscriptionUseCase = get(),
            // resolved lazily on first use
            stateHandler = inject(),
            extendedScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        )
    }
}
