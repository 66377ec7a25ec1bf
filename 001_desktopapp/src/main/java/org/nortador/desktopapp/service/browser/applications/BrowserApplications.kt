/*
 * Browser application types: the abstract base takes application directories and the host OS, and
 * the Chrome, Chromium and Edge subclasses pass both straight to it.
 */
package org.nortador.desktopapp.service.browser.applications

import net.harawata.appdirs.AppDirs
import org.nortador.desktopapp.os.OS

abstract class BaseBrowserApplication(appDirs: AppDirs, hostOs: OS)

class ChromeBrowserApplication(appDirs: AppDirs, hostOs: OS) : BaseBrowserApplication(appDirs, hostOs)

class ChromiumBrowserApplication(appDirs: AppDirs, hostOs: OS) : BaseBrowserApplication(appDirs, hostOs)

class EdgeBrowserApplication(appDirs: AppDirs, hostOs: OS) : BaseBrowserApplication(appDirs, hostOs)
