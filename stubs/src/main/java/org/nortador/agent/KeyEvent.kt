// Stand-in for the maker's agent library: the key event that agents receive.
package org.nortador.agent

data class KeyEvent(val keyCode: String, val action: String)

fun org.nortador.core.model.KeyEvent.toKeyEvent(): KeyEvent = KeyEvent(code, action)
