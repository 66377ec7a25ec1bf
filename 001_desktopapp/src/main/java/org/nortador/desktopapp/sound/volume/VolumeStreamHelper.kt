/*
 * Volume helper built around a native volume controller.
 */
package org.nortador.desktopapp.sound.volume

import org.nortador.native_audio_controller.NativeVolumeController

class VolumeStreamHelper(volumeController: NativeVolumeController)
