package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.agent.ProcessedOperations
import org.nortador.desktopapp.coresdk.agent.impl.BrowserAgent
import org.nortador.desktopapp.coresdk.agent.impl.FeedbackAgent
import org.nortador.desktopapp.coresdk.agent.impl.HelpAgent
import org.nortador.desktopapp.coresdk.agent.impl.OverlayAgent
import org.nortador.desktopapp.coresdk.agent.impl.RoutineClientAgent
import org.nortador.desktopapp.coresdk.agent.impl.TranscriptionModeAgent
import org.nortador.desktopapp.coresdk.agent.impl.UserGesturesAgent
import org.nortador.desktopapp.coresdk.agent.impl.VolumeAgent
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.CloseTabsIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.MessageHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.NavigateTabIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.OpenBookmarkIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.OpenIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.ScrollIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.SearchIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.ShowBookmarksIntentHandler
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.WeatherIntentHandler
import org.nortador.desktopapp.http.BrowserConnectionState
import org.nortador.desktopapp.http.BrowserSender
import org.nortador.desktopapp.http.impl.BrowserSenderImpl
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.service.FeedbackService
import org.nortador.desktopapp.service.KeyboardService
import org.nortador.desktopapp.service.SearchService
import org.nortador.desktopapp.service.ShortcutService
import org.nortador.desktopapp.service.TranscriptionModeService
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.service.browser.BrowserApplications
import org.nortador.desktopapp.sound.AudioStreamController
import org.nortador.desktopapp.sound.sound_effect.SoundEffectPlayer
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.sharedui.viewmodels.usecases.ObserveWidgetCommandsUseCase

// Factory and single definitions that build the browser sender, the browser agent
// and its intent handlers, and the other agents.
private fun createBrowserSender(scope: Scope, it: ParametersHolder): BrowserSenderImpl {
    return BrowserSenderImpl(
        scope.get<BrowserApplicationService>(), scope.get<BrowserConnectionState>()
    )
}
private fun createBrowserAgent(scope: Scope, it: ParametersHolder): BrowserAgent {
    // Every MessageHandler bound in the scope is passed in, so a new intent handler reaches this
    // agent once it is bound as a MessageHandler. toSet() drops equal duplicates and keeps the
    // order getAll returned.
    return BrowserAgent(
        scope.get<BrowserSender>(),
        scope.get<DeviceDataDao>(),
        scope.get<BrowserConnectionState>(),
        scope.getAll<MessageHandler>().toSet(),
        scope.get<ProcessedOperations>(),
        scope.get<StageConfig>(),
        scope.get<NortadorRestServicesClient>(),
        scope.inject(),
        scope.inject(),
        scope.inject(),
        scope.get<KeyboardService>()
    )
}
private fun createCloseTabsIntentHandler(scope: Scope, it: ParametersHolder): CloseTabsIntentHandler {
    return CloseTabsIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createNavigateTabIntentHandler(scope: Scope, it: ParametersHolder): NavigateTabIntentHandler {
    return NavigateTabIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createOpenIntentHandler(scope: Scope, it: ParametersHolder): OpenIntentHandler {
    return OpenIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createSearchIntentHandler(scope: Scope, it: ParametersHolder): SearchIntentHandler {
    return SearchIntentHandler()
}
private fun createWeatherIntentHandler(scope: Scope, it: ParametersHolder): WeatherIntentHandler {
    return WeatherIntentHandler(
        scope.get<SearchService>()
    )
}
private fun createScrollIntentHandler(scope: Scope, it: ParametersHolder): ScrollIntentHandler {
    return ScrollIntentHandler()
}
private fun createOpenBookmarkIntentHandler(scope: Scope, it: ParametersHolder): OpenBookmarkIntentHandler {
    return OpenBookmarkIntentHandler()
}
/**
 * This is the only handler here that needs the browser application service and the browser list
 * instead of SearchService.
 */
private fun createShowBookmarksIntentHandler(scope: Scope, it: ParametersHolder): ShowBookmarksIntentHandler {
    return ShowBookmarksIntentHandler(
        scope.get<BrowserApplicationService>(), scope.get<BrowserApplications>()
    )
}
private fun createVolumeAgent(scope: Scope, it: ParametersHolder): VolumeAgent {
    // The host OS is read through HostOS.getHostOs() instead of the scope, each time this
    // definition runs.
    return VolumeAgent(
        scope.get<AudioStreamController>(),
        scope.get<SoundEffectPlayer>(),
        scope.get<KeyboardService>(),
        hostOs = HostOS.getHostOs()
    )
}
private fun createUserGesturesAgent(scope: Scope, it: ParametersHolder): UserGesturesAgent {
    return UserGesturesAgent(
        scope.get<KeyboardService>(),
        scope.get<StageConfig>(),
        hostOs = HostOS.getHostOs()
    )
}
private fun createOverlayAgent(scope: Scope, it: ParametersHolder): OverlayAgent {
    // UserGesturesAgent is resolved eagerly, so it must be resolvable whenever OverlayAgent is
    // built.
    return OverlayAgent(
        scope.get<UserGesturesAgent>(),
        scope.get<ObserveWidgetCommandsUseCase>()
    )
}
private fun createFeedbackAgent(scope: Scope, it: ParametersHolder): FeedbackAgent {
    return FeedbackAgent(
        scope.get<FeedbackService>(),
        scope.get<StageConfig>()
    )
}
private fun createTranscriptionModeAgent(scope: Scope, it: ParametersHolder): TranscriptionModeAgent {
    // Both named arguments are Lazy and resolve on first use. They sit in their own positional
    // slots, so the unnamed RemoteConfig can follow them. Reordering them would stop this call
    // from compiling.
    return TranscriptionModeAgent(
        scope.get<TranscriptionModeService>(),
        userGestureAgent = scope.inject(),
        audioStreamAgent = scope.inject(),
        scope.get<RemoteConfig>()
    )
}
private fun createHelpAgent(scope: Scope, it: ParametersHolder): HelpAgent {
    // This takes InternalBrowserAgent, which is a different type from the BrowserAgent built
    // above.
    return HelpAgent(
        scope.get<StageConfig>(),
        scope.get<InternalBrowserAgent>(),
        scope.get<NortadorRestServicesClient>(),
        scope.get<DesktopWrapper>()
    )
}
private fun createRoutineClientAgent(scope: Scope, it: ParametersHolder): RoutineClientAgent {
    return RoutineClientAgent(
        scope.get<ShortcutService>(), scope.get<StageConfig>()
    )
}
