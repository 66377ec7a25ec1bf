package org.nortador.desktopapp

import java.io.File
import java.nio.file.Files
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.nortador.desktopapp.service.localization.impl.LocalizationServiceImpl
import org.nortador.sharedui.viewmodels.usecases.ObserveRestartErrorUseCase

/** A data directory holding [preferences], as the app stores them. */
fun datadir(vararg preferences: Pair<String, String>): File = Files.createTempDirectory("datadir").toFile().also { dir ->
    File(dir, "preferences.properties").writeText(preferences.joinToString("\n") { "${it.first}=${it.second}" })
}

/** Starts the app through [main] on [datadir] and returns its Koin. */
fun startApp(datadir: File): Koin {
    main(arrayOf(datadir.path))
    return GlobalContext.get()
}

fun startApp(vararg preferences: Pair<String, String>): Koin = startApp(datadir(*preferences))

/** Starts the app on the data directory args[0] and restarts it, once: the file args[1] marks the try. */
object RestartingApp {
    @JvmStatic
    fun main(args: Array<String>) {
        if (!File(args[1]).createNewFile()) return
        val koin = startApp(File(args[0]))
        koin.get<LocalizationServiceImpl>().restartApplication()
        println("restart errors: ${koin.get<ObserveRestartErrorUseCase>().restartErrors.replayCache.size}")
    }
}
