/*
 * Carries one ad's name, description, icon URL and click value, each nullable.
 */
package co.melrenex.pinkbird.bean

class InternalAd {

    var ad_name: String? = null

    var ad_desc: String? = null

    var icon_url: String? = null

    var ad_click: String? = null

}
