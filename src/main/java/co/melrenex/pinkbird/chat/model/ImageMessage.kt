/*
 * Chat message that carries an integer image resource id beside its text.
 */
package co.melrenex.pinkbird.chat.model

class ImageMessage(msgId: String
                    , msg: String
                    , user: User
                    , var imageResId: Int) : Message(msgId, msg, user)
