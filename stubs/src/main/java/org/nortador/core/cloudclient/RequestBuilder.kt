// Stand-in for the maker's core SDK cloud client: it records what a request is built with.
package org.nortador.core.cloudclient

class RequestBuilder {
    val headers = mutableMapOf<String, String>()
    var urlString: String? = null
        private set

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }

    fun url(url: String) {
        urlString = url
    }
}
