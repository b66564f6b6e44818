/*
 * Sender of a chat message, with a mutable numeric id, display name and avatar string.
 */
package co.melrenex.pinkbird.chat.model

class User(var id: Int, var name: String, var avatar: String)
