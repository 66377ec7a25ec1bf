package org.nortador.desktopapp

import java.io.File
import java.nio.file.Files
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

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
