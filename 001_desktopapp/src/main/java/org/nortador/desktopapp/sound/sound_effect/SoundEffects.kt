/*
 * Sound effect players extending the timers player contract: a default player, and a Windows
 * player that takes the default lazily.
 */
package org.nortador.desktopapp.sound.sound_effect

interface SoundEffectPlayer : org.nortador.timers.domain.SoundEffectPlayer

class DefaultSoundEffectPlayer : SoundEffectPlayer

class WindowsSoundEffectPlayer(defaultPlayer: Lazy<DefaultSoundEffectPlayer>) : SoundEffectPlayer
