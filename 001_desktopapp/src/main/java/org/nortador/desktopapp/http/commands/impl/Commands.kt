/*
 * Declares the web socket commands. A key combination command uses the keyboard service and the
 * browser connection state, and a disambiguation command works over message handlers. The context
 * and cloud message commands are built on the browser agent. There is also a log batch command,
 * and three chat commands that are all built on a ChatHandler.
 */
package org.nortador.desktopapp.http.commands.impl

import org.nortador.desktopapp.coresdk.agent.AgentRepository
import org.nortador.desktopapp.coresdk.agent.InternalBrowserAgent
import org.nortador.desktopapp.coresdk.agent.impl.messagehandler.MessageHandler
import org.nortador.desktopapp.coresdk.chat.ChatHandler
import org.nortador.desktopapp.http.commands.WebSocketCommand
import org.nortador.desktopapp.log.LogbackService
import org.nortador.desktopapp.service.KeyboardService
import org.nortador.desktopapp.state.BrowserWebSocketConnectionState

class KeyCombo(keyboardService: KeyboardService, browserStateHandler: BrowserWebSocketConnectionState) : WebSocketCommand

class DisambiguationHandler(disambiguationHandlers: List<MessageHandler>) : WebSocketCommand

class SetContext(agent: InternalBrowserAgent, agentRepository: AgentRepository) : WebSocketCommand

class LogBatch(logService: LogbackService) : WebSocketCommand

class MessageSenderToCloud(agent: InternalBrowserAgent) : WebSocketCommand

class SetChatContext(handler: ChatHandler) : WebSocketCommand

class SetChatMuted(handler: ChatHandler) : WebSocketCommand

class PlayChatTts(handler: ChatHandler) : WebSocketCommand
