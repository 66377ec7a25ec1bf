package org.nortador.sharedui.viewmodels.usecases

import javafx.stage.Screen

/** Gives the screen the application is shown on. */
fun interface GetApplicationScreen {
    operator fun invoke(): Screen
}
