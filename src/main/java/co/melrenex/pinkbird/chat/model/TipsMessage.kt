/*
 * Chat message that adds a mutable title string to the base message fields.
 */
package co.melrenex.pinkbird.chat.model

class TipsMessage(msgId: String
                  , msg: String
                  , user: User
                  , var title: String
) : Message(msgId, msg, user)
