// Stand-in for the maker's core SDK: its model of a hardware key event.
package org.nortador.core.model

data class KeyEvent(val code: String, val action: String)
