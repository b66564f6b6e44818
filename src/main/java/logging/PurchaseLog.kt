/*
 * PurchaseLog is another name for util.Logger; the two are interchangeable.
 */
package logging

typealias PurchaseLog = util.Logger
