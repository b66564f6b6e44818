/*
 * One type that is both a SenderScope and a SendChannel of E.
 */
package app.channel

import app.scope.SenderScope

interface ChannelSender<in E> : SenderScope, SendChannel<E>
