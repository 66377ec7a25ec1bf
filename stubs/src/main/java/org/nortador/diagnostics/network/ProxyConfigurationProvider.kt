// Stand-in for the maker's diagnostics library: the proxy settings the network checks use.
package org.nortador.diagnostics.network

interface ProxyConfigurationProvider
