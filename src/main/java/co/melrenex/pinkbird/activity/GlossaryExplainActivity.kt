/*
 * Shows the glossary layout and adds no behaviour beyond BaseActivity.
 */
package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.R

class GlossaryExplainActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_glossary_explain
}
