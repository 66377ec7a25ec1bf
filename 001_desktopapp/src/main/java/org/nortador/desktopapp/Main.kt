package org.nortador.desktopapp

import net.harawata.appdirs.AppDirsFactory
import org.koin.core.context.startKoin
import org.nortador.core.ClientCore
import org.nortador.desktopapp.startup.HookComposite

const val APP_NAME = "DesktopApp"

/** Starts the app on the data directory given as the first argument, else the user's data directory. */
fun main(args: Array<String>) {
    val datadir = args.firstOrNull() ?: AppDirsFactory.getInstance().getUserDataDir(APP_NAME, null, null)
    startKoin {
        properties(mapOf("datadir" to datadir, "appname" to APP_NAME))
        modules(startupModule, desktopAppModule)
    }
    getKoinInstance<HookComposite>()
    getKoinInstance<ClientCore>()
}
