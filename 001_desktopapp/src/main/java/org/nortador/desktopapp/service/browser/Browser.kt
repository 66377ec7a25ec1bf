/*
 * Browser service and lookup contracts, plus BrowserApplications, which holds the browser
 * application list.
 */
package org.nortador.desktopapp.service.browser

import org.nortador.desktopapp.service.browser.applications.BaseBrowserApplication

interface BrowserApplicationService

interface BrowserLookup

class BrowserApplications(applications: List<BaseBrowserApplication>)
