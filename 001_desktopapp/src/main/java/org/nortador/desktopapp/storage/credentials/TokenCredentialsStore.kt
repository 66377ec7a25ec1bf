package org.nortador.desktopapp.storage.credentials

class TokenCredentialsStore(val encryptionKey: String)

/** The credentials store of the app named [appName]. */
fun getTokenCredentialsStore(appName: String): TokenCredentialsStore = TokenCredentialsStore(encryptionKey = appName)
