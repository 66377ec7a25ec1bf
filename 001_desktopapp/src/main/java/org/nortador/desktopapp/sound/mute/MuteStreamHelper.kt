/*
 * Mute helper built around a native mute controller.
 */
package org.nortador.desktopapp.sound.mute

import org.nortador.native_audio_controller.NativeMuteController

class MuteStreamHelper(muteController: NativeMuteController)
