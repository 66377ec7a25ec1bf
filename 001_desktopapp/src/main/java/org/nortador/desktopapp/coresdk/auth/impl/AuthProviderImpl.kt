/*
 * Holds the access token in a state flow that starts at null, the signed-out value.
 */
package org.nortador.desktopapp.coresdk.auth.impl

import kotlinx.coroutines.flow.MutableStateFlow
import org.nortador.desktopapp.coresdk.auth.AuthProvider

class AuthProviderImpl : AuthProvider {
    private val authStream = MutableStateFlow<String?>(null)

    override fun getAuthStream() = authStream
}
