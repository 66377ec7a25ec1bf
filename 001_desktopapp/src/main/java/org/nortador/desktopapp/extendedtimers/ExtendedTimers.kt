/*
 * Supplies the timers library's alert system and resources, and a ringer that gets its JavaFX
 * MediaPlayer from a factory given a Media.
 */
package org.nortador.desktopapp.extendedtimers

import javafx.scene.media.Media
import javafx.scene.media.MediaPlayer
import org.nortador.timers.domain.AlertSystem
import org.nortador.timers.domain.ResourcesProvider

class TimerAlertSystem : AlertSystem

class TimersResourceProvider : ResourcesProvider

class TimerRinger(createMediaPlayer: (Media) -> MediaPlayer)
