package org.nortador.desktopapp.coresdk.rcu

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The keys of the remote control unit. */
enum class KeyCode { OK, BACK, UP, DOWN, LEFT, RIGHT, VOLUME_UP, VOLUME_DOWN, MIC }

data class KeyEvent(val keyCode: KeyCode, val action: Action) {
    enum class Action { DOWN, UP }
}

fun KeyEvent.toCoreModelKeyEvent() = org.nortador.core.model.KeyEvent(keyCode.name, action.name)

interface KeyEventProcessor {
    val keyEventPropagator: Flow<org.nortador.agent.KeyEvent>
}

interface KeyStrokeToKeyCodeMapper

interface NativeButtonProvider

/** The RCU button provider: the key events that the native hook and the HID processor dispatch. */
class RcuButtonProviderImpl {
    val keyEvents = MutableSharedFlow<KeyEvent>()
}
