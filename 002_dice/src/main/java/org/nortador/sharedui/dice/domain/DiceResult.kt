package org.nortador.sharedui.dice.domain

/** One rolled die: its number of sides and the face it shows. */
data class DiceResult(val sides: Int, val result: Int)
