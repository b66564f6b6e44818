/*
 * Chat message that carries a mutable ArrayList of per-language text items and passes its id, text
 * and sender to Message.
 */
package co.melrenex.pinkbird.chat.model

import co.melrenex.pinkbird.chat.PbMultiLangItem

class SurveyMessage(msgId: String
                    , msg: String
                    , user: User
                    , var surveyContents: ArrayList<PbMultiLangItem>) : Message(msgId, msg, user)
