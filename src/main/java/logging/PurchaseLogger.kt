/*
 * PurchaseLogger is another name for util.Logger, usable wherever that type is.
 */
package logging

typealias PurchaseLogger = util.Logger
