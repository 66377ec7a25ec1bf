/*
 * Holds a Koin scope, qualifier and optional parameter factory so that a USBRemoteInfoProvider can
 * be fetched later by calling this object.
 */
package org.nortador.desktopapp

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider

class RemoteInfoProviderLookup(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    /**
     * The result is declared Any, so callers must cast it back to USBRemoteInfoProvider; a missing
     * definition makes Koin throw here.
     */
    override fun invoke(): Any = scope.get(clazz = USBRemoteInfoProvider::class, qualifier = qualifier, parameters = parameters)
}
