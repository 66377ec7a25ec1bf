/*
 * A web socket command that holds a list of further commands.
 */
package org.nortador.desktopapp.http.commands.action

import org.nortador.desktopapp.http.commands.WebSocketCommand

class BaseAction(val webSocketCommands: List<WebSocketCommand>) : WebSocketCommand
