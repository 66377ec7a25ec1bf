package org.nortador.desktopapp

import org.koin.dsl.bind
import org.koin.dsl.module
import org.nortador.core.cloudclient.RequestBuilder
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.agent.DesktopAppAgent
import org.nortador.desktopapp.coresdk.agent.impl.ChatAgent
import org.nortador.desktopapp.coresdk.agent.impl.FeedbackAgent
import org.nortador.desktopapp.coresdk.agent.impl.UserGesturesAgent
import org.nortador.desktopapp.coresdk.chat.QuestionRequestIdRecorder
import org.nortador.desktopapp.coresdk.chat.QuestionRequestIds
import org.nortador.desktopapp.coresdk.rcu.impl.KeyCodesHandlerCache
import org.nortador.desktopapp.coresdk.rcu.impl.KeyEventProcessorImpl
import org.nortador.desktopapp.coresdk.rcu.impl.LongPressService
import org.nortador.desktopapp.coresdk.usb.NortadorDeviceRegistry
import org.nortador.desktopapp.coresdk.usb.USBDriverInstaller
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.USBStaticRemoteInfoProvider
import org.nortador.desktopapp.coresdk.usb.hid.HidVendorEventsController
import org.nortador.desktopapp.coresdk.usb.hid.HidVendorEventsProcessor
import org.nortador.desktopapp.coresdk.usb.impl.DefaultUSBDriverInstaller
import org.nortador.desktopapp.coresdk.usb.impl.NortadorDeviceRegistryImpl
import org.nortador.desktopapp.coresdk.usb.impl.USBProviderImpl
import org.nortador.desktopapp.coresdk.usb.impl.WindowsUSBDriverInstaller
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase
import org.nortador.sharedui.viewmodels.usecases.awaitAccessToken

// Koin definitions for the USB, remote-info, key-handling, HID vendor event and
// chat-related services.
internal val desktopAppModule = module {
    single { USBProviderImpl(get(), get(), get(), get(), get(), analytics = get()) } bind USBProvider::class
    // Taken from the USBProvider singleton. Koin keeps the first value it reads, so if the
    // provider later swaps this property, consumers will not see the change.
    single<USBStaticRemoteInfoProvider> { get<USBProvider>().usbStaticRemoteInfoProvider }
    single<USBRemoteInfoProvider> { get<USBProvider>().usbRemoteInfoProvider }
    single { NortadorDeviceRegistryImpl(get<StageConfig>().applicationConfig) } bind NortadorDeviceRegistry::class
    single<USBDriverInstaller> {
        // Only Windows gets its own installer; macOS, Linux and any other host use the default
        // one.
        when (HostOS.hostOs) {
            OS.MacOs -> DefaultUSBDriverInstaller()
            OS.Windows -> WindowsUSBDriverInstaller()
            else -> DefaultUSBDriverInstaller()
        }
    }
    single { LongPressService() }

    single<KeyCodesHandlerCache> {
        // getAll() collects every registered definition of the handler type. If none are
        // registered, the cache gets an empty list.
        KeyCodesHandlerCache(
            handlers = getAll(),
            remoteConfig = get()
        )
    }

    // Both agents are looked up by their concrete classes, so each must be registered under that
    // class. The casts only widen them to the DesktopAppAgent parameter type.
    single<KeyEventProcessorImpl> {
        KeyEventProcessorImpl(
            buttonProvider = get(),
            keyCodesHandlerCache = get(),
            agentRepository = get(),
            userGesturesAgent = get<UserGesturesAgent>() as DesktopAppAgent,
            feedbackAgent = get<FeedbackAgent>() as DesktopAppAgent,
            peerIdProvider = get(),
            deviceDataDao = get(),
            longPressService = get()
        )
    }

    single {
        HidVendorEventsProcessor(keyEventDispatcher = get())
    }

    single {
        HidVendorEventsController(
            peerIdProvider = get(),
            deviceRegistry = get(),
            deviceDataDao = get(),
            hidVendorEventsProcessor = get()
        )
    }

    // Prepares cloud requests: bearer token from the login state and the environment's cloud URL
    factory<suspend (RequestBuilder) -> Unit> {
        // Resolved once per factory call, outside the lambda, so the suspend lambda never touches
        // Koin when it runs.
        val authStateObserver: ObserveLoginStateUseCase = get()
        val config: StageConfig = get()
        // The token is read on each invocation, not when the lambda is created, so every request
        // uses the current login state.
        val requestBuilder: suspend (RequestBuilder) -> Unit = {
            val token = awaitAccessToken(authStateObserver)
            it.addHeader("authorization", "Bearer $token")
            it.url(config.environmentConfig.cloudUrl)
        }
        requestBuilder
    }
    single { QuestionRequestIds() }
    single { QuestionRequestIdRecorder(get()) }

    single {
        ChatAgent(
            config = get(),
            sender = get(),
            browserApplicationService = get(),
            browserConnectionState = get(),
            restServicesClient = get(),
            player = get(),
            analytics = get()
        )
    }
}
