package org.nortador.desktopapp.http.commands

/** A command that the browser extension sends over the web socket. */
interface WebSocketCommand

class WebSocketCommandLocator(val webSocketCommands: List<WebSocketCommand>)
