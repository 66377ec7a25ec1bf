// Stand-in for the maker's common library: the provider of the dispatchers that coroutines run on.
package org.nortador.common.coroutines

interface DispatcherProvider

class DefaultDispatcherProvider : DispatcherProvider
