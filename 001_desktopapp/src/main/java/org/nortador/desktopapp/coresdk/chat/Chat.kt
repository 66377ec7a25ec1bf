/*
 * Declares the chat handler contract and a recorder of question request ids.
 */
package org.nortador.desktopapp.coresdk.chat

interface ChatHandler

class QuestionRequestIds

class QuestionRequestIdRecorder(questionRequestIds: QuestionRequestIds)
