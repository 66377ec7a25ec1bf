// Stand-in for the maker's core SDK text-to-speech client.
package org.nortador.core.tts

class NortadorTtsImpl(val basePath: String)
