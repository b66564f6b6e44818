/*
 * Response carrying an optional list of prediction items and a demo flag that defaults to false.
 */
package co.melrenex.pinkbird.net.response

class PredictBean : BaseResponse() {

    var data: List<PredictItem>? = null
    var demo = false
}
