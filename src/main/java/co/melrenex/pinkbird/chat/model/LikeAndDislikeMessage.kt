/*
 * Message subtype that adds no fields and passes id, text and sender to Message.
 */
package co.melrenex.pinkbird.chat.model

class LikeAndDislikeMessage(msgId: String
                    , msg: String
                    , user: User) : Message(msgId, msg, user)
