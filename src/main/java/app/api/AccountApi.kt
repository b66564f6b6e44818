package app.api

/**
 * The alias call is one of the purchase backend's calls, and PurchaseAgent hands one service to
 * both EntitlementRepository and UserAccountBinder.
 */
typealias AccountApi = api.EntitlementApi
