/*
 * A screen resolution watcher, built from HostOS and a coroutine scope.
 */
package org.nortador.desktopapp.display

import kotlinx.coroutines.CoroutineScope
import org.nortador.desktopapp.os.HostOS

class ScreenResolutionWatcher(hostOS: HostOS, isolatedScope: CoroutineScope)
