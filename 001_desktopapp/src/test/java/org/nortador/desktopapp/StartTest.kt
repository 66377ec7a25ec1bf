/*
 * Starts the whole app through startApp and checks the Koin graph as a whole. Every registered
 * definition must resolve for both SOLO and NEMO. The start must fail without a stored region. On
 * a Linux host the platform-specific bindings must be the dummy or JVM ones. Collections must be
 * bound with all their members in the expected order. The startup hooks must have their periods in
 * milliseconds, and the frozen-remote exit must show its dialog. The global Koin is stopped after
 * each test.
 */
package org.nortador.desktopapp

import java.util.concurrent.TimeUnit
import javax.swing.JDialog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import javax.swing.JOptionPane
import java.awt.Window
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.stopKoin
import org.nortador.desktopapp.checker.ChromeExtensionChecker
import org.nortador.desktopapp.checker.OriginPermissionChecker
import org.nortador.desktopapp.coresdk.agent.AgentRepository
import org.nortador.desktopapp.coresdk.agent.DesktopAppAgent
import org.nortador.desktopapp.coresdk.agent.impl.BrowserAgent
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.MessageHandler
import org.nortador.desktopapp.http.commands.WebSocketCommandLocator
import org.nortador.desktopapp.http.commands.action.BaseAction
import org.nortador.desktopapp.http.commands.impl.DisambiguationHandler
import org.nortador.desktopapp.http.commands.impl.KeyCombo
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.ptt.GrantedMicrophoneAccessUseCase
import org.nortador.desktopapp.service.RCUConnectionCheckService
import org.nortador.desktopapp.service.RestartFunction
import org.nortador.desktopapp.service.UpdateServiceCompanion
import org.nortador.desktopapp.service.impl.BaseRestartFunction
import org.nortador.desktopapp.service.impl.DummyRCUConnectionCheckServiceImpl
import org.nortador.desktopapp.service.impl.RestartFunctionNotificationDecorator
import org.nortador.desktopapp.service.impl.UpdateServiceCompanionDummyImpl
import org.nortador.desktopapp.sound.mute.platform.JVMMuteController
import org.nortador.desktopapp.startup.HookComposite
import org.nortador.desktopapp.startup.impl.CheckForUpdatesHook
import org.nortador.desktopapp.startup.impl.FetchRemoteConfigHook
import org.nortador.desktopapp.startup.impl.FirmwareUpdatesSyncHook
import org.nortador.desktopapp.startup.impl.RCUBatteryLevelHook
import org.nortador.desktopapp.startup.impl.RCUFrozenCheckHook
import org.nortador.desktopapp.startup.impl.ResourceUsageHook
import org.nortador.desktopapp.startup.impl.RestoreStateHook
import org.nortador.desktopapp.startup.impl.SetMacOsStartupItemOneShotHook
import org.nortador.desktopapp.startup.impl.ShortcutHook
import org.nortador.desktopapp.view.javafx.adapters.OpenAccessibilitySettingsDummy
import org.nortador.desktopapp.view.javafx.adapters.OpenAccessibilitySettingsReminderDecorator
import org.nortador.desktopapp.view.javafx.adapters.OpenScreenCaptureSettingsDummy
import org.nortador.diagnostics.DiagnosticsRunner
import org.nortador.diagnostics.checkers.AWSWhitelistChecker
import org.nortador.diagnostics.checkers.DongleChecker
import org.nortador.diagnostics.checkers.NortadorUserChecker
import org.nortador.diagnostics.checkers.NortadorWhitelistChecker
import org.nortador.diagnostics.checkers.RCUChecker
import org.nortador.diagnostics.checkers.SpeedChecker
import org.nortador.diagnostics.checkers.SystemDetailsChecker
import org.nortador.native_audio_controller.NativeMuteController
import org.nortador.sharedui.res.Strings
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase
import org.nortador.sharedui.viewmodels.usecases.OpenScreenCaptureSettings

@OptIn(KoinInternalApi::class)
class StartTest {
    /**
     * Runs after every test so that each startApp finds no global Koin already started.
     */
    @AfterEach
    fun stop() = stopKoin()

    @ParameterizedTest
    @ValueSource(strings = ["SOLO", "NEMO"])
    fun `every registered definition resolves`(productType: String) {
        val koin = startApp("region" to "eu", "productType" to productType)
        // The instance registry is internal Koin API, hence the opt-in. One definition can sit
        // under several keys, so distinct resolves each definition only once.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // Each definition is resolved by its primary type and qualifier; any construction failure
        // fails the test for that product type.
        definitions.forEach { koin.get<Any>(it.primaryType, it.qualifier) }
        // Guards against a nearly empty registry passing trivially: more than 200 definitions are
        // expected.
        assertTrue(definitions.size > 200)
    }

    @Test
    fun `without a stored region the start fails in StageConfig`() {
        // The preferences hold a product type but no region.
        val error = assertThrows<Exception> { startApp("productType" to "SOLO") }
        // Only the innermost cause is checked, whatever wraps it on the way out of the start.
        assertInstanceOf(IllegalStateException::class.java, generateSequence<Throwable>(error) { it.cause }.last())
    }

    @Test
    fun `the Linux choices are made`() {
        val koin = startApp("region" to "eu", "productType" to "SOLO")
        // The test expects the host to be Linux; the checks below are the bindings chosen for that
        // host.
        assertEquals(OS.Linux, HostOS.hostOs)
        val restart = koin.get<RestartFunction>() as RestartFunctionNotificationDecorator
        // Classes are compared exactly, so a subclass of BaseRestartFunction would fail here.
        assertEquals(BaseRestartFunction::class, restart.wrappee::class)
        assertInstanceOf(DummyRCUConnectionCheckServiceImpl::class.java, koin.get<RCUConnectionCheckService>())
        assertInstanceOf(UpdateServiceCompanionDummyImpl::class.java, koin.get<UpdateServiceCompanion>())
        assertInstanceOf(JVMMuteController::class.java, koin.get<NativeMuteController>())
        val accessibility = koin.get<OpenAccessibilitySettingsReminderDecorator>()
        assertInstanceOf(OpenAccessibilitySettingsDummy::class.java, accessibility.wrappee)
        val microphone = koin.get<ObserveMicrophonePermissionsStateUseCase>()
        assertInstanceOf(GrantedMicrophoneAccessUseCase::class.java, microphone)
        // The granted-access use case must report record permission as true from the start.
        assertTrue(microphone.hasRecordPermissions.value)
        assertInstanceOf(OpenScreenCaptureSettingsDummy::class.java, koin.get<OpenScreenCaptureSettings>())
    }

    @Test
    fun `collections get all their members`() {
        val koin = startApp("region" to "eu", "productType" to "SOLO")
        val agents = koin.getAll<DesktopAppAgent>()
        // Sixteen agents are expected in the DesktopAppAgent collection.
        assertEquals(16, agents.size)
        // The first value of the repository's agent stream must hold the same agents; order is
        // ignored.
        assertEquals(agents.toSet(), runBlocking { koin.get<AgentRepository>().getAgentStream().first() }.toSet())
        // The browser agent's handlers must be exactly all MessageHandler bindings, eight in
        // total.
        assertEquals(koin.getAll<MessageHandler>().toSet(), koin.get<BrowserAgent>().messageHandlers)
        assertEquals(8, koin.get<BrowserAgent>().messageHandlers.size)
        // The diagnostics checkers must come in this exact order.
        assertEquals(
            listOf(
                SystemDetailsChecker::class, OriginPermissionChecker::class, NortadorWhitelistChecker::class,
                AWSWhitelistChecker::class, ChromeExtensionChecker::class, SpeedChecker::class,
                NortadorUserChecker::class, DongleChecker::class, RCUChecker::class,
            ),
            koin.get<DiagnosticsRunner>().checkers.map { it::class },
        )
        // The first web socket command must be a BaseAction whose nested commands are KeyCombo,
        // then DisambiguationHandler.
        val baseAction = koin.get<WebSocketCommandLocator>().webSocketCommands.first() as BaseAction
        assertEquals(listOf(KeyCombo::class, DisambiguationHandler::class), baseAction.webSocketCommands.map { it::class })
    }

    @Test
    fun `the startup hooks come in order with their periods in milliseconds`() {
        val hooks = startApp("region" to "eu", "productType" to "SOLO").get<HookComposite>().hooks
        assertEquals(
            listOf(
                RestoreStateHook::class, CheckForUpdatesHook::class, FirmwareUpdatesSyncHook::class,
                RCUFrozenCheckHook::class, ResourceUsageHook::class, ShortcutHook::class,
                FetchRemoteConfigHook::class, RCUBatteryLevelHook::class, SetMacOsStartupItemOneShotHook::class,
            ),
            hooks.map { it::class },
        )
        // 15 × 60,000 ms = 900,000 ms, i.e. 15 minutes.
        assertEquals(15 * 60_000L, (hooks[0] as RestoreStateHook).authWorkerScheduleMillis)
        // 60 × 60,000 ms = 3,600,000 ms, i.e. one hour.
        assertEquals(60 * 60_000L, (hooks[1] as CheckForUpdatesHook).checkForUpdatesPeriodMillis)
        // 24 × 3,600,000 ms = 86,400,000 ms, i.e. one day.
        assertEquals(24 * 3_600_000L, (hooks[2] as FirmwareUpdatesSyncHook).checkForFirmwareUpdatesPeriod)
        // 30,000 ms is 30 seconds; the resource usage period on the next line is 60,000 ms, one
        // minute.
        assertEquals(30_000L, (hooks[3] as RCUFrozenCheckHook).rcuFrozenCheckPeriod)
        assertEquals(60_000L, (hooks[4] as ResourceUsageHook).resourceUsageReportPeriodMillis)

        // The exit shows its dialog first; the test leaves it open, so the process does not end.
        Thread { (hooks[3] as RCUFrozenCheckHook).exitProcessOnError() }.apply { isDaemon = true }.start()
        // The dialog is given at most 20 seconds to appear.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        // Finds a showing JDialog whose content pane starts with a JOptionPane and returns that
        // pane's message, or null if there is none.
        fun dialogMessage() = Window.getWindows().filterIsInstance<JDialog>().filter { it.isShowing }
            .firstNotNullOfOrNull { (it.contentPane.components.firstOrNull() as? JOptionPane)?.message }
        // Polls every 100 ms until the dialog shows or the deadline passes.
        while (dialogMessage() == null && System.nanoTime() < deadline) Thread.sleep(100)
        // If no dialog appeared in time, dialogMessage() is null and this assertion fails.
        assertEquals(Strings.DIALOG_RCU_FROZEN_MESSAGE, dialogMessage())
    }
}
