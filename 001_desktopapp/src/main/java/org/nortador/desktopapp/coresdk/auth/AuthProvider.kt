package org.nortador.desktopapp.coresdk.auth

import kotlinx.coroutines.flow.Flow

interface AuthProvider {
    /** The access token the core authenticates with, null while signed out. */
    fun getAuthStream(): Flow<String?>
}
