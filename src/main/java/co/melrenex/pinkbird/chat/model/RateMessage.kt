/*
 * Message subtype that adds nothing beyond the id, text and sender it forwards.
 */
package co.melrenex.pinkbird.chat.model

class RateMessage(msgId: String
                  , msg: String
                  , user: User) : Message(msgId, msg, user)
