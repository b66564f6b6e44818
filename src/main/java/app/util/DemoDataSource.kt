/*
 * Supplies demo content in two parts. The first is a PredictBean parsed with Gson from the bundled
 * asset record_predict_demo.json and flagged as demo. The second is the mood and symptom item
 * lists from the edit activities, returned as new lists sorted by ascending bitId.
 */
package app.util

import co.melrenex.pinkbird.activity.MoodsEditActivity
import co.melrenex.pinkbird.activity.SymptomsEditActivity
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.net.response.PredictBean
import co.melrenex.pinkbird.view.model.BitEditItem
import com.google.gson.Gson
import com.me.game.pm_tools.IoUtils
import java.util.Comparator

object DemoDataSource {

    fun loadDemoPredict(): PredictBean {
        val stream = App.context.assets.open("record_predict_demo.json")
        val demoJson = IoUtils.readStreamText(stream)
        val predictBean = Gson().fromJson(demoJson, PredictBean::class.java)
        predictBean.demo = true
        return predictBean
    }

    fun getMoodItems(): List<BitEditItem> {
        // sortedWith leaves MoodsEditActivity.bitItems in its original order, and because both
        // comparators look only at bitId, items with equal bitId keep their source order.
        return MoodsEditActivity.bitItems.sortedWith(MoodItemComparator())
    }

    fun getSymptomItems(): List<BitEditItem> {
        return SymptomsEditActivity.bitItems.sortedWith(
            SymptomItemComparator()
        )
    }

    private class MoodItemComparator : Comparator<BitEditItem> {
        override fun compare(o1: BitEditItem, o2: BitEditItem): Int {
            return compareValues(o1.bitId, o2.bitId)
        }
    }

    private class SymptomItemComparator : Comparator<BitEditItem> {
        override fun compare(o1: BitEditItem, o2: BitEditItem): Int {
            return compareValues(o1.bitId, o2.bitId)
        }
    }
}
