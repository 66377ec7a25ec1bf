/*
 * Implements the empty wrapper interface and takes the host OS as a constructor parameter.
 */
package org.nortador.desktopapp.view.wrapper.impl

import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.view.wrapper.DesktopWrapper

class DesktopWrapperImpl(hostOsInfo: OS) : DesktopWrapper
