/*
 * Holds the user-facing text constants, such as the frozen-remote dialog message.
 */
package org.nortador.sharedui.res

object Strings {
    const val DIALOG_RCU_FROZEN_MESSAGE = "The remote control stopped responding. The app will close."
}
