/*
 * Declares agent contracts: a browser agent that is also a WebAgentRouter, and a repository
 * streaming all agents and the foreground one.
 */
package org.nortador.desktopapp.coresdk.agent

import kotlinx.coroutines.flow.Flow
import org.nortador.core.WebAgentRouter

interface DesktopAppAgent

interface InternalBrowserAgent : WebAgentRouter

interface AgentRepository {
    fun getAgentStream(): Flow<List<DesktopAppAgent>>

    fun getForegroundAgentStream(): Flow<DesktopAppAgent?>
}

interface ProcessedOperations
