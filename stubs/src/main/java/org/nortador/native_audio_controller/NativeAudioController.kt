// Stand-in for the maker's native audio controller library: the native side is not rebuilt.
package org.nortador.native_audio_controller

interface NativeMuteController

interface NativeVolumeController

object NativeMuteControllerProvider {
    val nativeMuteController: NativeMuteController = object : NativeMuteController {}
}

object NativeSystemVolumeControllerProvider {
    val nativeVolumeController: NativeVolumeController = object : NativeVolumeController {}
}
