/*
 * Message subtype that adds no fields and forwards id, text and sender unchanged.
 */
package co.melrenex.pinkbird.chat.model

class PromptMessage(msgId: String
                    , msg: String
                    , user: User) : Message(msgId, msg, user)
