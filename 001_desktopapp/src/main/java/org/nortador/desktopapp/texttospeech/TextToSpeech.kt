/*
 * A text-to-speech chain: a repository over the TTS engine with token and locale suppliers, a
 * playable factory built on the repository, and a player built on the factory.
 */
package org.nortador.desktopapp.texttospeech

import org.nortador.core.tts.NortadorTtsImpl

class TextToSpeechRepositoryImpl(
    nortadorTts: NortadorTtsImpl,
    val accessTokenProvider: () -> String,
    val ttsLocaleProvider: () -> String,
)

class JvmTextToSpeechPlayableFactory(textToSpeechRepository: TextToSpeechRepositoryImpl)

class TextToSpeechPlayerImpl(textToSpeechPlayableFactory: JvmTextToSpeechPlayableFactory)
