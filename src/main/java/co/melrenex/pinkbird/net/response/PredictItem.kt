/*
 * Holds four nullable lists of doubles, each null until assigned, such as by response parsing.
 */
package co.melrenex.pinkbird.net.response

class PredictItem {

    var moodPre: List<Double>? = null

    var symptomPre: List<Double>? = null

    var commonMoodPre: List<Double>? = null

    var commonSymptomPre: List<Double>? = null
}
