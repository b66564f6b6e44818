/*
 * Language picker that lists every locale LocaleConfig supports in a single-choice ListView, with
 * the current app locale pre-checked when one matches. Picking a row logs an event, stores the
 * locale through LocaleConfig and has App update its locale. It then restarts MainActivity with
 * clear-top and new-task flags and finishes, so the main screen is rebuilt with the chosen locale.
 */
package co.melrenex.pinkbird.activity

import analytics.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.util.UiUtils
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.App
import com.prolificinteractive.materialcalendarview.LocaleConfig
import java.util.Locale

class ChangeLanguageActivity : BaseActivity()
{
    private var languageAdapter: ArrayAdapter<LocaleItem?>? = null

    /**
     * Row wrapper; ArrayAdapter shows each item's toString, so the row text is the locale's
     * display language.
     */
    inner class LocaleItem(private val locale: Locale)
    {
        override fun toString(): String
        {
            return LocaleConfig.getLocaleDisplayLanguage(locale)
        }
    }

    private fun applyLocale(locale: Locale?)
    {
        if (locale == null) return
        AnalyticsLogger.logEventSimple(this, "Page_Language_Click_Save")
        LocaleConfig.setAppLocale(locale)
        App.instance.updateLocale()
        val intent = Intent(this, MainActivity::class.java)
        // flags is assigned, replacing any earlier flags, and NEW_TASK is then added on top of
        // CLEAR_TOP.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Returns an exact match's position if there is one. Otherwise it returns the last supported
     * locale that isLocaleContainsInBaseLocale accepts for the app locale, or -1. Example: if
     * entries 2 and 5 both pass, the loop overwrites index and leaves 5.
     */
    private fun findCurrentLocaleIndex(): Int
    {
        val appLocale = LocaleConfig.getAppLocale()
        val allSupportLocales = LocaleConfig.getAllSupportLocales()
        var index = allSupportLocales.indexOf(appLocale)
        if (index < 0)
        {
            val candidates = arrayListOf<Int>()
            allSupportLocales.forEachIndexed { i, locale ->
                if (LocaleConfig.isLocaleContainsInBaseLocale(locale, appLocale))
                {
                    candidates.add(i)
                }
            }
            for (i in candidates)
            {
                index = i
            }
        }
        return index
    }

    private fun getLocaleAt(index: Int): Locale
    {
        return LocaleConfig.getAllSupportLocales()[index]
    }

    private fun setupList()
    {
        toolbarTitleTv.text = getString(R.string.language_setting)
        findViewById<ListView>(R.id.lvLanguages)!!.choiceMode = ListView.CHOICE_MODE_SINGLE
        val allSupportLocales = LocaleConfig.getAllSupportLocales()
        languageAdapter = object : ArrayAdapter<LocaleItem?>(
            this,
            R.layout.item_locale_textview, allSupportLocales.map { LocaleItem(it) }
        )
        {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
            {
                val view = super.getView(position, convertView, parent)
                // Only the padding between text and compound drawable is adjusted; row text still
                // comes from LocaleItem.toString.
                if (getItem(position) != null && view is TextView)
                {
                    view.compoundDrawablePadding = UiUtils.getDimen(R.dimen.menu_item_icon_padding)
                        .toInt()
                }
                return view
            }
        }
        findViewById<ListView>(R.id.lvLanguages)!!.adapter = languageAdapter
        val checkedItem = findCurrentLocaleIndex()
        // -1 means no supported locale matched, so no row is checked.
        if (checkedItem >= 0)
        {
            findViewById<ListView>(R.id.lvLanguages)!!.setItemChecked(checkedItem, true)
        }
        // which is the adapter position; it indexes getAllSupportLocales directly because the
        // adapter was built by mapping that list in order.
        findViewById<ListView>(R.id.lvLanguages)!!.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, which: Int, _: Long ->
                applyLocale(getLocaleAt(which))
            }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setupList()
    }

    override fun getLayoutId(): Int
    {
        return getContentLayout()
    }

    fun getContentLayout(): Int
    {
        return R.layout.activity_change_language
    }
}
