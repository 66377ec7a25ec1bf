/*
 * A JVM-side implementation of the native mute controller interface.
 */
package org.nortador.desktopapp.sound.mute.platform

import org.nortador.native_audio_controller.NativeMuteController

class JVMMuteController : NativeMuteController
