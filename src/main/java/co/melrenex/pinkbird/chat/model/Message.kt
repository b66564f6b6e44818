/*
 * Base chat message holding id, text and sender; clickedId starts at -1.
 */
package co.melrenex.pinkbird.chat.model

open class Message (var msgId: String
                    , var msg: String
                    , var user: User) {

    var clickedId: Int = -1
}
