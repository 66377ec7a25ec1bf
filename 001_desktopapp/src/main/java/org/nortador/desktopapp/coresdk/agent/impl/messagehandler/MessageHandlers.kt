/*
 * Declares the browser agent's intent handlers. Four are built on SearchService and three take no
 * dependencies. The bookmarks listing handler uses the browser application service and the browser
 * applications.
 */
package org.nortador.desktopapp.coresdk.agent.impl.messagehandler

import org.nortador.desktopapp.service.SearchService
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.service.browser.BrowserApplications

/** Handles one kind of intent that reaches the browser agent. */
interface MessageHandler

class CloseTabsIntentHandler(searchService: SearchService) : MessageHandler

class NavigateTabIntentHandler(searchService: SearchService) : MessageHandler

class OpenIntentHandler(searchService: SearchService) : MessageHandler

class WeatherIntentHandler(searchService: SearchService) : MessageHandler

class SearchIntentHandler : MessageHandler

class ScrollIntentHandler : MessageHandler

class OpenBookmarkIntentHandler : MessageHandler

/**
 * The only handler here that reaches the browser applications rather than search.
 */
class ShowBookmarksIntentHandler(
    browserApplicationService: BrowserApplicationService,
    browserApplications: BrowserApplications,
) : MessageHandler
