/*
 * Audio stream control built on a volume helper and a mute helper.
 */
package org.nortador.desktopapp.sound

import org.nortador.desktopapp.sound.mute.MuteStreamHelper
import org.nortador.desktopapp.sound.volume.VolumeStreamHelper

class AudioStreamController(volumeStreamHelper: VolumeStreamHelper, muteStreamHelper: MuteStreamHelper)
