/*
 * Adds a nullable NowBean payload, under data, to the BaseResponse fields.
 */
package co.melrenex.pinkbird.bean

import co.melrenex.pinkbird.net.response.BaseResponse

class ServerConfBean : BaseResponse() {
    var data: NowBean? = null
}
