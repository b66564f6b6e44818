/*
 * Wraps one Long value named now, which is zero until it is set.
 */
package co.melrenex.pinkbird.bean

class NowBean {
    var now : Long = 0

}
