/*
 * Chat message that carries a list of single-language question entries alongside the id, text and
 * sender it passes to Message.
 */
package co.melrenex.pinkbird.chat.model

import co.melrenex.pinkbird.chat.PbQuestionItemData

class QuestionsMessage(msgId: String
                       , msg: String
                       , user: User
                       , var questions: List<PbQuestionItemData>) : Message(msgId, msg, user)
