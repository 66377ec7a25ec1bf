package org.nortador.desktopapp

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import mu.KotlinLogging
import org.koin.dsl.module
import org.nortador.core.ClientCore
import org.nortador.core.Nortador
import org.nortador.core.PrimaryClientCore
import org.nortador.core.cloudclient.RequestBuilder
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.agent.AgentRepository
import org.nortador.desktopapp.coresdk.auth.AuthProvider
import org.nortador.desktopapp.coresdk.peer.PeerIdProvider
import org.nortador.desktopapp.coresdk.rcu.KeyEventProcessor
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.ptt.DefaultAudioStreamAdapter
import org.nortador.desktopapp.ptt.SpeechListenerLocator
import org.nortador.desktopapp.ptt.SpeechSessionManager
import org.nortador.desktopapp.ptt.WASAPIAudioStreamAdapter
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.sound.mute.MuteStreamHelper
import org.nortador.desktopapp.sound.mute.platform.JVMMuteController
import org.nortador.desktopapp.sound.sound_effect.DefaultSoundEffectPlayer
import org.nortador.desktopapp.sound.sound_effect.SoundEffectPlayer
import org.nortador.desktopapp.sound.sound_effect.WindowsSoundEffectPlayer
import org.nortador.desktopapp.sound.volume.VolumeStreamHelper
import org.nortador.desktopapp.state.DongleState
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.ProductType
import org.nortador.desktopapp.storage.getOrDefault
import org.nortador.native_audio_controller.NativeMuteController
import org.nortador.native_audio_controller.NativeMuteControllerProvider
import org.nortador.native_audio_controller.NativeSystemVolumeControllerProvider
import org.nortador.native_audio_controller.NativeVolumeController
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveTranscriptionModeUseCase

val desktopAppModule = module {
    single {
        SpeechSessionManager(
            coreProvider = { get<ClientCore>() as PrimaryClientCore },
            keyEventFlow = get<KeyEventProcessor>().keyEventPropagator,
            localizeContextFlow = get<LocalizationService>().localizationContextFlow,
            audioStreamAdapter = when (HostOS.getHostOs()) {
                OS.Windows -> WASAPIAudioStreamAdapter()
                else -> DefaultAudioStreamAdapter
            },
            hasMicPermission = get<ObserveMicrophonePermissionsStateUseCase>().hasRecordPermissions,
            dongleConnected = get<DongleState>().isConnected,
            otmUseCase = get<ObserveTranscriptionModeUseCase>(),
            remoteConfig = get(),
            speechListenerLocator = get<SpeechListenerLocator>(),
        )
    }

    // Built once per Koin container, so changing the persisted product type only takes effect
    // after the container is rebuilt. SOLO yields a primary core and NEMO a secondary one. Any
    // other type throws when ClientCore is first resolved.
    single<ClientCore> {
        val log = KotlinLogging.logger { }
        val deviceInfo = get<DeviceDataDao>().get()
        val stageConfig = get<StageConfig>()
        val authProvider = get<AuthProvider>()
        val agentRepository = get<AgentRepository>()
        val requestBuilder = get<suspend RequestBuilder.() -> Unit>()
        // One filtered stream is shared by both branches. distinctUntilChanged drops an event
        // equal to the one just before it, so a repeated key value passes again only after a
        // different one.
        val keyEventStream = get<KeyEventProcessor>().keyEventPropagator
            .distinctUntilChanged()
            .map { it }

        val client: ClientCore
        log.debug { "Device ID for this client: ${deviceInfo.deviceId}" }
        log.debug { "Generated alternate ID: ${deviceInfo.alternateId}" }
        val productType = get<PersistentConfigDao>().get().productType.getOrDefault()
        // productType falls back to its default when nothing is persisted, so the else branch is
        // reached only by a stored type other than SOLO or NEMO.
        when (productType) {
            ProductType.SOLO -> {
                client = Nortador.primary(
                    hostType = HostOS.getHostOs().id.uppercase(),
                    deviceName = stageConfig.applicationConfig.deviceName,
                    appName = stageConfig.applicationConfig.appNameForBackend,
                    appVersion = stageConfig.applicationConfig.appVersion,
                    authDataStream = authProvider.getAuthStream(),
                    deviceId = deviceInfo.deviceId,
                    fcmToken = deviceInfo.alternateId,
                    webAgentRouter = get(),
                    agentStream = agentRepository.getAgentStream(),
                    foregroundAgentStream = agentRepository.getForegroundAgentStream(),
                    hardwareKeyEventStream = keyEventStream,
                    analyticsLogger = get(),
                    localizeContextFlow = get<LocalizationService>().localizationContextFlow
                )
            }

            // The secondary core also takes a peer ID stream and omits the app name, version and
            // localization fields given to the primary core.
            ProductType.NEMO -> {
                client = Nortador.secondary(
                    hostType = HostOS.getHostOs().id.uppercase(),
                    deviceName = get<StageConfig>().applicationConfig.deviceName,
                    authDataStream = get<AuthProvider>().getAuthStream(),
                    deviceId = deviceInfo.deviceId,
                    fcmToken = deviceInfo.alternateId,
                    peerIdStream = get<PeerIdProvider>().peerIdStream,
                    webAgentRouter = get(),
                    agentStream = get<AgentRepository>().getAgentStream(),
                    foregroundAgentStream = get<AgentRepository>().getForegroundAgentStream(),
                    hardwareKeyEventStream = keyEventStream,
                    analyticsLogger = get()
                ).apply {
                    // The secondary core connects in its own scope using the injected request builder
                    launch { connect(requestBuilder) }
                }
            }

            else -> throw Exception("CoreSDK cannot be instantiated with ${productType.uiText}")
        }

        client
    }

    single<SoundEffectPlayer> {
        when (HostOS.getHostOs()) {
            // The fallback player is wrapped in lazy, so it is created only when the Windows
            // player first reads it.
            OS.Windows -> WindowsSoundEffectPlayer(
                defaultPlayer = lazy { DefaultSoundEffectPlayer() }
            )
            else -> DefaultSoundEffectPlayer()
        }
    }

    single<NativeMuteController> {
        when (HostOS.getHostOs()) {
            // Linux controls mute from the JVM; other hosts use the native provider's controller.
            OS.Linux -> JVMMuteController()
            else -> NativeMuteControllerProvider.nativeMuteController
        }
    }

    single<NativeVolumeController> {
        NativeSystemVolumeControllerProvider.nativeVolumeController
    }

    single {
        VolumeStreamHelper(get())
    }

    single {
        MuteStreamHelper(get())
    }
}
