/*
 * Makes util.Logger available under the app.common package.
 */
package app.common

typealias Logger = util.Logger
