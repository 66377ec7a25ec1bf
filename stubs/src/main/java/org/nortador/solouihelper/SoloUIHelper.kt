// Stand-in for the maker's native UI helper library: the native side is not rebuilt. It loads a
// native library only where the system property "solouihelper.library" names one.
package org.nortador.solouihelper

class SoloUIHelper {
    init {
        System.getProperty("solouihelper.library")?.let(System::loadLibrary)
    }
}

class SoloScreenCaptureHelper
