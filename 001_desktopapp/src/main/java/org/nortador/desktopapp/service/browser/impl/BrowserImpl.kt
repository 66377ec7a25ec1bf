/*
 * Browser handling built in a chain over BrowserApplications. BrowserLookupImpl needs the list and
 * the host OS. BrowserApplicationServiceImpl also needs stored browser config and a BrowserLookup,
 * and BrowserSetForegroundServiceImpl needs a BrowserApplicationService. So the lookup has to be
 * built before the application service, and the application service before the foreground service.
 */
package org.nortador.desktopapp.service.browser.impl

import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.service.browser.BrowserApplications
import org.nortador.desktopapp.service.browser.BrowserLookup
import org.nortador.desktopapp.storage.BrowserApplicationConfigDao

class BrowserApplicationServiceImpl(
    browserApplicationConfigDao: BrowserApplicationConfigDao,
    browserApplications: BrowserApplications,
    browserLookup: BrowserLookup,
) : BrowserApplicationService

class BrowserLookupImpl(browserApplications: BrowserApplications, hostOs: OS) : BrowserLookup

class BrowserSetForegroundServiceImpl(
    hostOs: OS,
    browserApplications: BrowserApplications,
    browserApplicationService: BrowserApplicationService,
)
