package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsLogger
import app.util.AppHelper
import com.me.game.pm_tools.IoUtils
import app.util.UiUtils
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.chat.PbCustomDataItem
import co.melrenex.pinkbird.chat.PbMultiLangItem
import co.melrenex.pinkbird.chat.PbQuestionData
import co.melrenex.pinkbird.chat.PbQuestionItem
import co.melrenex.pinkbird.chat.PbQuestionItemData
import co.melrenex.pinkbird.chat.PbSurveyData
import co.melrenex.pinkbird.chat.model.ImageMessage
import co.melrenex.pinkbird.chat.model.LikeAndDislikeMessage
import co.melrenex.pinkbird.chat.model.Message
import co.melrenex.pinkbird.chat.model.PromptMessage
import co.melrenex.pinkbird.chat.model.QuestionsMessage
import co.melrenex.pinkbird.chat.model.RateMessage
import co.melrenex.pinkbird.chat.model.SurveyMessage
import co.melrenex.pinkbird.chat.model.TipsMessage
import co.melrenex.pinkbird.chat.model.User
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.prolificinteractive.materialcalendarview.LocaleConfig
import kotlin.math.roundToInt

/**
 * TipsActivity – Display a tips/message detail page with an interactive Q&A dialog.
 *
 * User Flow:
 * 1. Shows the tip (if title and content are provided via Intent)
 * 2. Shows a list of FAQ questions the user can tap
 * 3. Selecting a question shows the question and its answer in the dialog
 * 4. The user can ask for more questions or confirm; confirming offers like/dislike feedback once
 * 5. Like leads to a star rating, dislike to a survey of reasons
 */
class TipsActivity : BaseActivity() {
    private var lastResumeTime: Long = 0
    private val userSelf = User(1, "user", "")
    private val assistantUser = User(0, "Assistant", "")
    private var questionData: PbQuestionData? = null
    private var surveyData: PbSurveyData? = null
    /**
     * Kept per instance, unlike the messages, so after a new visit every question counts as
     * unanswered again, even while old answers are still on screen.
     */
    private val clickedQuestions: MutableList<PbQuestionItemData> = ArrayList()
    private var marketMinStars: Int = 5
    private var startTime = System.currentTimeMillis()
    private var pendingMessage: Message? = null

    /**
     * Message view type constants – used as [androidx.recyclerview.widget.RecyclerView]
     * item types and to drive [DialogAdapter.onCreateViewHolder], plus the dialog state
     * shared between visits.
     */
    companion object {
        private const val VIEW_TYPE_TIPS_TEXT = 0
        private const val VIEW_TYPE_INCOMING_TEXT = 1
        private const val VIEW_TYPE_IMAGE = 2
        private const val VIEW_TYPE_QUESTIONS = 3
        private const val VIEW_TYPE_RATE = 4
        private const val VIEW_TYPE_LIKE_DISLIKE = 5
        private const val VIEW_TYPE_PROMPT = 6
        private const val VIEW_TYPE_SURVEY = 7
        private const val VIEW_TYPE_USER_RESPONSE = 8
        private const val VIEW_TYPE_USER_IMAGE = 9
        private const val ASSET_FAQ_CONTENTS = "faq_contents.json"
        private const val ASSET_FAQ_DISLIKE_REASONS = "faq_dislike_reasons.json"

        /**
         * Kept in the companion object, so the dialog outlives one activity instance and is shown
         * again on the next visit; setupDialog only builds the opening messages when this list is
         * empty.
         */
        private val messages: MutableList<Message> = ArrayList()
        /**
         * Also shared across visits: once the like/dislike prompt has been offered it is not
         * offered again while the process lives, even if the messages are cleared.
         */
        private var feedbackEnabled = true
        private var shownCount = 0
            private set

        /**
         * Adds to the shown counter; once it reaches 10 the kept dialog is cleared.
         */
        fun recordShown(count: Int = 1) {
            shownCount += count
            // The counter is reset to 0 rather than reduced by 10, so any amount above 10 is
            // dropped along with the messages.
            if (shownCount >= 10) {
                messages.clear()
                shownCount = 0
            }
        }
    }

    inner class QuestionsViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val contents: LinearLayout? = itemView.findViewById(R.id.llContainer)
        private val viewMore: ImageView? = itemView.findViewById(R.id.view_more)

        private val questions = arrayOf(R.layout.message_item_question, R.layout.message_item_question2)
        private fun generateParams(): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val spacing = UiUtils.getDimension(R.dimen.space_8)
            params.topMargin = spacing.roundToInt()
            params.bottomMargin = spacing.roundToInt()
            return params
        }

        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is QuestionsMessage) {
                // Holders are recycled and every append rebinds the whole list, so the inflated
                // rows are removed first to avoid adding them twice.
                if (contents!!.childCount > 0) {
                    contents!!.removeAllViews()
                }
                Log.d("tips", "QuestionsMessageHolder.onBindView start")
                if (!messageData.questions.isEmpty()) {
                    val size = messageData.questions.size
                    for (i in 0..<size) {
                        Log.d("tips", "QuestionsMessageHolder.onBindView $i")
                        // The two question layouts are used in turn by position: even indexes use
                        // the first, odd indexes the second.
                        val layoutId = questions[i % questions.size]
                        val itemView =
                            LayoutInflater.from(context).inflate(layoutId, contents, false) as TextView
                        val item = messageData.questions[i]
                        itemView.setTag(R.id.message_item_answer, item)
                        itemView.setTag(R.id.message_item_id, item.id)
                        itemView.setTag(R.id.message_item_index, i)
                        itemView.text = item.question
                        // The answer to the question with id 102 is shown with an image
                        itemView.setTag(
                            R.id.message_item_drawable,
                            if (item.id == 102) R.drawable.ic_check else 0
                        )
                        itemView.setOnClickListener { v ->
                            this@QuestionsViewHolder.onQuestionClicked(
                                messageData,
                                this@TipsActivity,
                                v
                            )
                        }
                        contents?.addView(itemView, generateParams())
                    }
                }
                // Setup "view more" toggle: show first 3 questions,
                // collapse the rest behind an expand arrow
                viewMore?.visibility = View.GONE
                // Only the first three questions stay visible; from the fourth on, they are hidden
                // until the expand arrow is tapped. The arrow appears only when there are more
                // than three.
                if (contents!!.childCount > 3) {
                    val childCount = contents!!.childCount
                    for (i in 3..<childCount) {
                        val childAt = contents!!.getChildAt(i)
                        if (childAt != null) {
                            childAt.visibility = View.GONE
                        }
                    }
                    viewMore?.visibility = View.VISIBLE
                    viewMore?.setOnClickListener { v ->
                        this@QuestionsViewHolder.onExpandClicked(
                            this,
                            v
                        )
                    }
                }
            }
        }

        private fun onQuestionClicked(messageData: QuestionsMessage, activity: TipsActivity, v: View) {
            // Recorded on the message itself, so the choice stays with the dialog list when the
            // holder is recycled.
            messageData.clickedId = v.getTag(R.id.message_item_id) as Int
            val index = v.getTag(R.id.message_item_index) as Int
            AnalyticsLogger.logEventWithParam(
                activity,
                "Page_Tipsdetail_Click_Question",
                "Question",
                "Q" + (index + 1)
            )
            val item = v.getTag(R.id.message_item_answer) as PbQuestionItemData
            val drawable = v.getTag(R.id.message_item_drawable) as Int
            activity.onMessageSelected(messageData, item, drawable)
        }

        private fun onExpandClicked(holder: QuestionsViewHolder, v: View) {
            val count = holder.contents!!.childCount
            for (i in 3..<count) {
                val childAt = holder.contents!!.getChildAt(i)
                if (childAt != null) {
                    childAt.visibility = View.VISIBLE
                }
            }
            holder.viewMore?.visibility = View.GONE
        }
    }

    inner class ImageViewHolder(itemView: View) : MessageViewHolder(itemView) {
        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is ImageMessage) {
                if (messageData.imageResId != 0) {
                    val drawable = DrawableCompat.wrap(UiUtils.getDrawableX(messageData.imageResId))
                    titleView?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            }
        }
    }

    /**
     * ViewHolder for the assistant's answer bubble with its "More Questions" / "Got It" actions.
     *
     * - If unclicked FAQ questions remain, shows "More questions" which appends
     *   a new QuestionsMessage with the remaining questions.
     * - "Got It" confirms the answer and, the first time only, triggers the
     *   like/dislike feedback flow (defined in [LikeDislikeViewHolder]).
     */
    inner class MoreQuestionsViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val image: ImageView? = itemView.findViewById(R.id.image)
        private val moreQuestions: TextView? = itemView.findViewById(R.id.tvMoreQuestions)
        private val gotIt: TextView? = itemView.findViewById(R.id.tvGotIt)

        private fun onMoreQuestionsClicked(activity: TipsActivity, v: View) {
            // Log analytics event
            AnalyticsLogger.logEventSimple(
                activity,
                "Page_Tipsdetail_Click_MoreQuestion"
            )
            // Show a user-side prompt message in the chat
            val promptText = activity.getString(R.string.more_questions)
            addMessage(Message("", promptText, userSelf))
            // Build a new QuestionsMessage with all questions not yet clicked by the user
            val remaining = ArrayList<PbQuestionItemData>()
            for (item in questionItems) {
                // A question counts as answered once it has been tapped; the FAQ list is parsed
                // again on every read of questionItems, so this test relies on the equality
                // PbQuestionItemData defines.
                if (!clickedQuestions.contains(item)) {
                    remaining.add(item)
                }
            }
            // Show the remaining questions in the new bubble after a 400ms delay
            addMessage(
                QuestionsMessage("", questionTitle, assistantUser, remaining),
                400
            )
        }

        private fun onGotItClicked(activity: TipsActivity, v: View) {
            // Show a user-side "Got it" response
            val gotItResponse = activity.getString(R.string.i_got_it)
            addMessage(Message("", gotItResponse, userSelf))
            // Trigger the like/dislike feedback prompt after a short delay
            if (feedbackEnabled) {
                AnalyticsLogger.logEventSimple(activity, "Page_Tipsdetail_Feedback_Show")
                val likeMessage = activity.getString(R.string.do_you_like_pinkbird_assistant)
                addMessage(LikeAndDislikeMessage("", likeMessage, assistantUser), 400)
                feedbackEnabled = false
            }
        }

        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is ImageMessage) {
                image?.setImageResource(messageData.imageResId)
            }
            // Determine if there are any questions the user hasn't clicked yet
            val remaining = ArrayList<PbQuestionItemData>()
            for (item in questionItems) {
                if (!clickedQuestions.contains(item)) {
                    remaining.add(item)
                }
            }
            // Hide "More questions" if no questions remain
            moreQuestions?.visibility = if (remaining.isEmpty()) View.GONE else View.VISIBLE
            moreQuestions?.setOnClickListener { v ->
                onMoreQuestionsClicked(this@TipsActivity, v)
            }
            gotIt?.setOnClickListener { v ->
                onGotItClicked(
                    this@TipsActivity,
                    v
                )
            }
        }
    }

    /**
     * ViewHolder for the initial tips message (VIEW_TYPE_TIPS_TEXT).
     *
     * Extends [MessageViewHolder] with a [subTitleView] that shows the tip's title
     * next to the tip text in [titleView].
     *
     * Bound to [TipsMessage] items in the dialog list.
     */
    inner class TipsTextViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val subTitleView: TextView? = itemView.findViewById(R.id.tvSubTitleView)

        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is TipsMessage) {
                subTitleView?.text = messageData.title
            }
        }
    }

    inner class SurveyViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val contents: LinearLayout? = itemView.findViewById(R.id.llContainer)
        private val viewMore: ImageView? = itemView.findViewById(R.id.view_more)

        init {
            viewMore?.visibility = View.GONE // always hidden, no expandable state
        }

        private fun generateParams(): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val spacing = UiUtils.getDimension(R.dimen.space_8)
            params.topMargin = spacing.roundToInt()
            params.bottomMargin = spacing.roundToInt()
            return params
        }

        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is SurveyMessage) {
                if (contents!!.childCount > 0) {
                    contents!!.removeAllViews()
                }
                if (!messageData.surveyContents.isEmpty()) {
                    val size = messageData.surveyContents.size
                    for (i in 0..<size) {
                        val itemView =
                            View.inflate(context, R.layout.message_item_survey, null) as AppCompatCheckedTextView
                        val item = messageData.surveyContents[i]
                        itemView.text = item.content
                        itemView.setTag(R.id.message_item_id, item.id)
                        itemView.setTag(R.id.message_item_answer, item.content)
                        itemView.setTag(R.id.message_item_index, i)
                        // The previously chosen reason is checked again on rebind, since every
                        // append rebinds the list and recycled rows are built fresh.
                        if (messageData.clickedId == item.id) {
                            itemView.isChecked = true
                            itemView.isSelected = true
                        }
                        itemView.setOnClickListener { v ->
                            this@SurveyViewHolder.onSurveyOptionClicked(
                                messageData, itemView, this@TipsActivity, v
                            )
                        }
                        contents?.addView(itemView, generateParams())
                    }
                }
            }
        }

        private fun onSurveyOptionClicked(
            messageData: SurveyMessage,
            questionView: AppCompatCheckedTextView,
            activity: TipsActivity,
            v: View
        ) {
            messageData.clickedId = v.getTag(R.id.message_item_id) as Int
            questionView.isChecked = true
            questionView.isSelected = true
            val index = v.getTag(R.id.message_item_index) as Int
            AnalyticsLogger.logEventWithParam(
                activity, "Page_Tipsdetail_Dislike_Feedback",
                "FeedbackQuestion", "Q" + (index + 1)
            )
            // The localized reason text is echoed back as the user's message; onMessageSelected
            // only replies to a survey choice when the data is a String.
            val item = v.getTag(R.id.message_item_answer) as String
            activity.onMessageSelected(messageData, item, 0)
        }
    }

    inner class RateViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val starViews: List<ImageView>? = listOf(
            itemView.findViewById<ImageView>(R.id.star0),
            itemView.findViewById<ImageView>(R.id.star1),
            itemView.findViewById<ImageView>(R.id.star2),
            itemView.findViewById<ImageView>(R.id.star3),
            itemView.findViewById<ImageView>(R.id.star4)
        )

        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is RateMessage) {
                if (starViews != null) {
                    for (starView in starViews) {
                        starView.setOnClickListener { v ->
                            this@RateViewHolder.onStarClicked(
                                this,
                                v
                            )
                        }
                    }
                }
            }
        }

        private fun onStarSelected(i: Int) {
            // Highlight every star up to the tapped one
            val lastSelectedIndex = i - 1
            var responseMessage: PromptMessage
            val activity = this@TipsActivity
            // Ratings below marketMinStars, which starts at 5 and is replaced in onCreate, take
            // the low-rating path with different star icons; a rating equal to it takes the
            // high-rating path. For example, with a minimum of 5, tapping the fourth star gives 4,
            // which counts as low.
            if (i < marketMinStars) {
                for (j in starViews!!.indices) {
                    val starView = starViews[j]
                    if (lastSelectedIndex >= j) {
                        starView.setImageResource(R.drawable.ic_plum_star_selected)
                    } else {
                        starView.setImageResource(R.drawable.ic_plum_star_normal)
                    }
                }

                AppHelper.onLowRating(context)

                val promptText = activity.getString(R.string.thanks_for_feedback)
                responseMessage = PromptMessage("", promptText, activity.assistantUser)
            } else {
                for (j in starViews!!.indices) {
                    val starView = starViews[j]
                    if (lastSelectedIndex >= j) {
                        starView.setImageResource(R.drawable.ic_plum_star)
                    } else {
                        starView.setImageResource(R.drawable.ic_plum_star_normal)
                    }
                }

                AppHelper.onHighRating(context)

                val promptText = activity.getString(R.string.thank_you_for_your_support)
                responseMessage = PromptMessage("", promptText, activity.assistantUser)
            }
            // The reply to the rating is held until the next onResume instead of being shown now,
            // so it appears when the user comes back; the rating callbacks in AppHelper may send
            // the user to another screen first.
            pendingMessage = responseMessage
            AnalyticsLogger.logEventWithParam(
                activity,
                "Page_Tipsdetail_Rate_Click_Star", "Star", i
            )
        }

        private fun onStarClicked(holder: RateViewHolder, v: View) {
            // The star position is 0-based, and onStarSelected expects a 1-based count: tapping
            // the third star passes 3 and fills stars 0 to 2.
            val i = holder.starViews!!.indexOf(v)
            holder.onStarSelected(i + 1)
        }
    }

    inner class PromptViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val image: LottieAnimationView? = itemView.findViewById(R.id.lottieView)

        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is PromptMessage) {
                // The tag marks that the animation has already played in this view, so a rebind of
                // the same holder does not play it again.
                if (image?.tag == null) {
                    image?.playAnimation()
                    image?.tag = false
                }
            }
        }
    }

    fun layoutResId(): Int {
        return R.layout.activity_message
    }

    override fun getLayoutId(): Int {
        return layoutResId()
    }

    /**
     * Setup the dialog – called from [onCreate].
     *
     * Flow:
     * 1. Load FAQ data
     * 2. If messages list is empty, create initial messages:
     *    - If intent extras contain title & content,
     *      add them as a [TipsMessage] at index 0
     *    - Add a [QuestionsMessage] with the questions title + all FAQ questions
     * 3. Set up the RecyclerView with DialogAdapter
     */
    private fun setupDialog() {
        loadFaqData()

        if (messages.isEmpty()) {
            val extras = intent.extras
            if (extras != null) {
                var tipsTitle = extras.getString("title")
                if (tipsTitle == null) tipsTitle = ""
                var tipsContent = extras.getString("content")
                if (tipsContent == null) tipsContent = ""

                // The tip bubble needs both a title and content; if either is missing or empty,
                // the dialog starts with the question list alone.
                if (!tipsTitle.isEmpty() && !tipsContent.isEmpty()) {
                    // Added directly rather than through addMessage, so it is already in the list
                    // when the adapter is attached below and keeps the id given to the
                    // constructor.
                    messages.add(TipsMessage("", tipsContent, assistantUser, tipsTitle))
                }
            }
            // Start the Q&A dialog with the question list after 600ms
            addMessage(
                QuestionsMessage(messages.size.toString(), questionTitle, assistantUser, questionItems),
                600
            )
        }

        val adapter = DialogAdapter()
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvDialog).layoutManager = layoutManager

        val divider =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.line)
        divider.setDrawable(dividerDrawable!!)
        findViewById<RecyclerView>(R.id.rvDialog).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.rvDialog).adapter = adapter
    }

    /**
     * Scroll RecyclerView to show the latest message.
     */
    private fun scrollToBottom() {
        // With an empty list this targets index -1; addMessage only calls it after adding a
        // message.
        findViewById<RecyclerView>(R.id.rvDialog)
            .smoothScrollToPosition(messages.size - 1)
    }

    /**
     * Append a new message to the dialog and scroll to it.
     *
     * @param message The chat bubble to display.
     * @param delay   Optional delay before showing (e.g. 400ms for assistant responses).
     */
    private fun addMessage(message: Message, delay: Long = 0) {
        if (delay > 0) {
            // The delayed call re-enters with a delay of 0, so the message is appended only after
            // the delay; messages queued with shorter delays in the meantime land ahead of it.
            findViewById<RecyclerView>(R.id.rvDialog).postDelayed(
                { addMessage(message, 0) }, delay
            )
        } else {
            // The id is the 1-based position at the moment of insertion, so any id given to the
            // constructor is overwritten; a delayed message is numbered when it is finally added,
            // not when it was requested.
            message.msgId = (messages.size + 1).toString()
            messages.add(message)

            val adapter = findViewById<RecyclerView>(R.id.rvDialog).adapter
            // The whole list is rebound on each append, which is why the holders clear their
            // containers and set their listeners again in every bind.
            adapter?.notifyDataSetChanged()

            // Posted so the scroll runs after the adapter has taken in the new item count; the
            // target index is read only when the scroll runs.
            findViewById<RecyclerView>(R.id.rvDialog).post { this@TipsActivity.scrollToBottom() }
        }
    }

    /**
     * Handle the user's choice in a question list or a survey: echo it as a user message
     * and let the assistant reply.
     */
    private fun onMessageSelected(message: Message, data: Any, imageResId: Int?) {
        when (message) {
            is QuestionsMessage -> {
                if (data is PbQuestionItemData) {
                    clickedQuestions.add(data)
                    addMessage(Message("", data.question, userSelf), 0)
                    addMessage(ImageMessage("", data.answer, assistantUser, imageResId ?: 0), 400)
                }
            }
            is SurveyMessage -> {
                if (data is String) {
                    addMessage(Message("", data, userSelf), 0)
                    val thanks = getString(R.string.thanks_for_feedback)
                    addMessage(PromptMessage("", thanks, assistantUser), 400)
                }
            }
            is RateMessage -> {
            }
        }
    }


    /**
     * Called when the activity is first created.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, since the base activity can apply the window mode while the
        // layout is created.
        supportRequestWindowFeature(1)
        super.onCreate(savedInstanceState)
        marketMinStars = AppHelper.getMarketMinStars()
        setupDialog()
        // Measured again after setup, so the timer logged in onDestroy leaves out the time spent
        // loading the FAQ and building the list.
        startTime = System.currentTimeMillis()
    }

    protected override fun onResume() {
        super.onResume()
        if (pendingMessage != null) {
            // Shown 500ms after resuming, then cleared, so each rating reply is shown at most
            // once.
            addMessage(pendingMessage!!, 500)
            pendingMessage = null
        }
        lastResumeTime = System.currentTimeMillis()
    }

    /**
     * Called before the activity enters the paused state.
     */
    protected override fun onPause() {
        super.onPause()
    }

    /**
     * Called when the activity is about to be destroyed.
     * Advances the shown counter and logs the session duration.
     */
    protected override fun onDestroy() {
        super.onDestroy()
        // Counts this visit as 9 toward the threshold of 10, so the kept dialog survives exactly
        // one more visit: the first exit leaves the counter at 9, the second brings it to 18,
        // which clears the messages and resets it to 0.
        recordShown(9)
        val timeMillis = System.currentTimeMillis() - startTime
        // Integer division rounds down, so a visit of 2,999ms is logged as 2 seconds.
        val seconds = timeMillis / 1000
        val eventName = "Page_Tipsdetail_Timer"
        AnalyticsLogger.logEventWithParam(
            this@TipsActivity, eventName,
            "Seconds", seconds
        )
    }

    /**
     * Check if the given locale language code matches the current app locale.
     *
     * @param languageCode The locale language to compare.
     * @return true if it matches the current app locale language.
     */
    private fun isCurrentLanguage(languageCode: String?): Boolean {
        return TextUtils.equals(LocaleConfig.getAppLocale().language, languageCode)
    }

    /**
     * Pick for each question item its first entry in the current locale language.
     * The entry takes the original item ID; items without such an entry are skipped.
     */
    private fun filterQuestionsByLocale(items: List<PbQuestionItem>): ArrayList<PbQuestionItemData> {
        val result = ArrayList<PbQuestionItemData>()
        for (item in items) {
            var data: PbQuestionItemData? = null
            try {
                // Takes the first entry whose language matches the app locale. When none matches,
                // indexing the empty result throws, the exception is swallowed, and the item is
                // left out.
                data = item.languages.filter { languageItem ->
                    this@TipsActivity.isCurrentLanguage(
                        languageItem.language
                    )
                }[0]
            } catch (ex: Exception) {
            }
            if (data != null) {
                // The chosen language entry takes the parent item's id, so click handling and the
                // id-102 image check use the item id.
                data.id = item.id
            }
            if (data != null) {
                result.add(data)
            }
        }
        return result
    }

    /**
     * Pick for each custom item (e.g. dislike reasons) its first entry in the current locale language.
     * The entry takes the original item ID; items without such an entry are skipped.
     */
    private fun filterCustomItemsByLocale(items: List<PbCustomDataItem>): ArrayList<PbMultiLangItem> {
        val result = ArrayList<PbMultiLangItem>()
        for (item in items) {
            var data: PbMultiLangItem? = null
            try {
                // Same rule as for questions: the first entry in the app locale language is used,
                // and items with no such entry are left out.
                data = item.languages.filter { multiLangItem ->
                    this@TipsActivity.isCurrentLanguage(
                        multiLangItem.language
                    )
                }[0]
            } catch (ex: Exception) {
            }
            if (data != null) {
                data.id = item.id
            }
            if (data != null) {
                result.add(data)
            }
        }
        return result
    }

    /**
     * Load FAQ questions and dislike-reason surveys.
     * Uses Remote Config (or the asset when it is empty); if parsing fails, parses the asset.
     * Called in [setupDialog] before any UI setup.
     */
    private fun loadFaqData() {
        // Load FAQ questions
        questionData = try {
            // If the Remote Config JSON cannot be parsed, the bundled asset is parsed instead. A
            // failure while parsing the asset is not caught here.
            Gson().fromJson(
                this.readFaqContentJson(false),
                PbQuestionData::class.java
            )
        } catch (ex: Exception) {
            Gson().fromJson(
                this.readFaqContentJson(true),
                PbQuestionData::class.java
            )
        }

        // Load dislike-reason survey questions
        surveyData = try {
            Gson().fromJson(
                this.readDislikeReasonsJson(false),
                PbSurveyData::class.java
            )
        } catch (ex: Exception) {
            Gson().fromJson(
                this.readDislikeReasonsJson(true),
                PbSurveyData::class.java
            )
        }
    }

    /**
     * Read FAQ contents JSON. If [fromAsset] is true, read from assets.
     * Otherwise try Remote Config first; if empty, fall back to assets.
     */
    private fun readFaqContentJson(fromAsset: Boolean): String {
        if (fromAsset) {
            return IoUtils.readStreamText(context.assets.open(ASSET_FAQ_CONTENTS))
        }
        val frc: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        var content = frc.getString("faq_contents")
        // An empty Remote Config value means none is set, so the bundled asset is used.
        if (content.isEmpty()) {
            content = IoUtils.readStreamText(context.assets.open(ASSET_FAQ_CONTENTS))
        }
        return content
    }

    /**
     * Read dislike-reason surveys JSON. Same fallback logic as [readFaqContentJson].
     */
    private fun readDislikeReasonsJson(fromAsset: Boolean): String {
        if (fromAsset) {
            return IoUtils.readStreamText(context.assets.open(ASSET_FAQ_DISLIKE_REASONS))
        }
        val frc: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        var surveys = frc.getString("faq_dislike_reasons")
        if (surveys.isEmpty()) {
            surveys = IoUtils.readStreamText(context.assets.open(ASSET_FAQ_DISLIKE_REASONS))
        }
        return surveys
    }

    /**
     * Get the localized title for the question list bubble,
     * taken from the title of [questionData].
     */
    private val questionTitle: String
        get() {
            if (questionData == null || questionData!!.title == null) {
                return ""
            }
            return getLocalizedContent(questionData!!.title)
        }

    /**
     * Get the filtered question items for the current locale.
     * These become the clickable question buttons in [QuestionsViewHolder].
     */
    private val questionItems: ArrayList<PbQuestionItemData>
        get() {
            // Parsed and filtered again on every read, so each call returns a new list built from
            // the current app locale.
            if (questionData == null || questionData!!.contents == null) {
                return ArrayList<PbQuestionItemData>()
            }
            return filterQuestionsByLocale(questionData!!.contents)
        }

    /**
     * Get the localized title for the survey bubble,
     * taken from the title of [surveyData].
     */
    private val surveyTitle: String
        get() {
            if (surveyData == null || surveyData!!.title == null) {
                return ""
            }
            return getLocalizedContent(surveyData!!.title)
        }

    /**
     * Get the filtered dislike-reason survey items for the current locale.
     * These become the tappable answer buttons in [SurveyViewHolder].
     */
    private val surveyItems: ArrayList<PbMultiLangItem>
        get() {
            // An empty list here gives a survey bubble with only its title and no options to tap.
            if (surveyData == null || surveyData!!.contents == null) {
                return ArrayList<PbMultiLangItem>()
            }
            return filterCustomItemsByLocale(surveyData!!.contents)
        }

    /**
     * Extract the localized content string from a list of language items.
     *
     * @param languages List of multi-language items to search.
     * @return The content of the first item that matches the current locale.
     */
    private fun getLocalizedContent(languages: List<PbMultiLangItem>): String {
        // Filter by current locale
        val filteredLanguages = ArrayList<PbMultiLangItem>()
        for (item in languages) {
            if (isCurrentLanguage(item.language)) {
                filteredLanguages.add(item)
            }
        }
        // An empty string is returned when no entry matches the app locale; the title getters only
        // check for null, not for a missing language.
        return filteredLanguages.firstOrNull()?.content ?: ""
    }

    /**
     * Inner adapter that maps the [messages] list to RecyclerView items.
     * Each message is rendered as the ViewHolder matching its assigned view type.
     */
    inner class DialogAdapter : RecyclerView.Adapter<MessageViewHolder>() {
        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val messageData = messages.get(position)
            Log.d("tips", "DialogAdapter.onBindViewHolder $position")
            holder.onBindView(messageData)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            return when (viewType) {
                VIEW_TYPE_TIPS_TEXT -> TipsTextViewHolder(View.inflate(
                    context,
                    R.layout.message_item_tips_text,
                    null
                )
                )

                VIEW_TYPE_INCOMING_TEXT -> MessageViewHolder(View.inflate(
                    context,
                    R.layout.message_item_incoming_text,
                    null
                )
                )

                // Assistant answers (ImageMessage) use the holder that carries the "More
                // questions" and "Got it" actions.
                VIEW_TYPE_IMAGE -> MoreQuestionsViewHolder(View.inflate(
                    context,
                    R.layout.message_item_image,
                    null
                )
                )

                VIEW_TYPE_QUESTIONS -> QuestionsViewHolder(
                    View.inflate(
                        context, R.layout.message_item_questions, null
                    )
                )

                VIEW_TYPE_RATE -> RateViewHolder(View.inflate(
                    context,
                    R.layout.message_item_rate,
                    null
                )
                )

                VIEW_TYPE_LIKE_DISLIKE -> LikeDislikeViewHolder(
                    View.inflate(
                        context, R.layout.message_item_like_dislike, null
                    )
                )

                VIEW_TYPE_PROMPT -> PromptViewHolder(View.inflate(
                    context,
                    R.layout.message_item_prompt,
                    null
                )
                )

                VIEW_TYPE_SURVEY -> SurveyViewHolder(
                    View.inflate(
                        context, R.layout.message_item_survey_list, null
                    )
                )

                VIEW_TYPE_USER_RESPONSE -> MessageViewHolder(
                    View.inflate(
                        context, R.layout.message_item_outgoing_text, null
                    )
                )

                // User-side image messages, such as the like and dislike replies, use the outgoing
                // text layout, with the image set as a drawable beside the text.
                VIEW_TYPE_USER_IMAGE -> ImageViewHolder(
                    View.inflate(
                        context, R.layout.message_item_outgoing_text, null
                    )
                )

                else -> MessageViewHolder(View.inflate(
                    context,
                    R.layout.message_item_incoming_text,
                    null
                )
                )
            }
        }

        override fun getItemViewType(position: Int): Int {
            val message = messages.get(position)
            // The sender is told apart by user id: 0 is the assistant and every other id is the
            // user. Any other assistant message type falls back to the question-list view.
            if (message.user.id == 0) { // assistant
                if (message is TipsMessage) {
                    return VIEW_TYPE_TIPS_TEXT
                }
                if (message is QuestionsMessage) {
                    return VIEW_TYPE_QUESTIONS
                }
                if (message is ImageMessage) {
                    return VIEW_TYPE_IMAGE
                }
                if (message is RateMessage) {
                    return VIEW_TYPE_RATE
                }
                if (message is LikeAndDislikeMessage) {
                    return VIEW_TYPE_LIKE_DISLIKE
                }
                if (message is PromptMessage) {
                    return VIEW_TYPE_PROMPT
                }
                if (message is SurveyMessage) {
                    return VIEW_TYPE_SURVEY
                }
                return VIEW_TYPE_QUESTIONS
            } else { // user
                if (message is ImageMessage) {
                    return VIEW_TYPE_USER_IMAGE
                }
                return VIEW_TYPE_USER_RESPONSE
            }
        }

        override fun getItemCount(): Int {
            return messages.size
        }
    }

    inner class LikeDislikeViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val like: TextView? = itemView.findViewById(R.id.tvLike)
        private val dislike: TextView? = itemView.findViewById(R.id.tvDislike)

        override fun onBindView(messageData: Message) {
            super.onBindView(messageData)
            if (messageData is LikeAndDislikeMessage) {
                val activity = this@TipsActivity
                like?.setOnClickListener { v ->
                    this.onLikeClicked(activity, this, v)
                }
                dislike?.setOnClickListener { v ->
                    this.onDislikeClicked(activity, v)
                }
            }
        }

        private fun onLikeClicked(activity: TipsActivity, holder: LikeDislikeViewHolder, v: View) {
            AnalyticsLogger.logEventWithParam(
                activity,
                "Page_Tipsdetail_Feedback_Click",
                "FeedbackContent", "Like"
            )
            holder.like?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_like_selected, 0, 0, 0
            )
            // user's "like" reply
            val likeText = activity.getString(R.string.like)
            // The like echo appears after 1200ms and the rating request after 1600ms, so the
            // rating request always follows the echo.
            addMessage(
                ImageMessage(
                    "",
                    likeText,
                    activity.userSelf,
                    R.drawable.ic_cat_smile
                ), 1200
            )

            // rate message
            val rateMsg = activity.getString(R.string.can_you_give_five_5_stars)
            addMessage(RateMessage("", rateMsg, activity.assistantUser), 1600)
        }

        private fun onDislikeClicked(activity: TipsActivity, v: View) {
            AnalyticsLogger.logEventWithParam(
                activity,
                "Page_Tipsdetail_Feedback_Click",
                "FeedbackContent", "Dislike"
            )
            // user's "dislike" reply
            val dislikeText = activity.getString(R.string.dislike)
            // No delay is passed, so the dislike echo is shown at once, and the survey follows
            // 400ms later.
            addMessage(
                ImageMessage(
                    "",
                    dislikeText,
                    activity.userSelf,
                    R.drawable.ic_act_now
                )
            )

            // survey of dislike reasons
            val surveyTitle = activity.surveyTitle
            val surveyContents = activity.surveyItems
            addMessage(
                SurveyMessage("", surveyTitle, activity.assistantUser, surveyContents),
                400
            )
        }
    }

    /**
     * Base ViewHolder providing common [titleView] and [contentContainer]
     * references shared across all message bubble types.
     *
     * Subclasses override [onBindView] to populate their own views.
     *
     * @see onBindView Override to populate view-specific content.
     */
    open inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById(R.id.title)
        private val contentContainer: ViewGroup? = itemView.findViewById(R.id.content)


        /**
         * Bind message data to the views.
         *
         * @param messageData The [Message] to display (typed subclass handles specialized rendering).
         */
        open fun onBindView(messageData: Message) {
            if (titleView != null) {
                titleView.text = messageData.msg
            }
            if (contentContainer != null) {
                // The message id is stored on the content view, so the bound view can be matched
                // back to its message.
                contentContainer.setTag(R.id.message_item_id, messageData.msgId)
            }
        }
    }
}
