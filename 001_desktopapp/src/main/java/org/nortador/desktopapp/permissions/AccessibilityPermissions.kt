/*
 * Models accessibility permissions, constructed for a given host operating system.
 */
package org.nortador.desktopapp.permissions

import org.nortador.desktopapp.os.OS

class AccessibilityPermissions(hostOs: OS)
