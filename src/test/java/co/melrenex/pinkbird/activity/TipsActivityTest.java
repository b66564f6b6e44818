package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.fragment.MainTabsTest;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    /**
     * Runs 2 s of main-looper time for delayed chat messages. It then lays the list out 480 × 8000
     * so every item is attached and findViewByPosition finds it. It is called again after each
     * tap.
     */
    private static RecyclerView dialog(TipsActivity activity) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView list = activity.findViewById(R.id.rvDialog);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    private static TextView lastTitle(RecyclerView list) {
        // The last adapter position holds the newest message.
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        return last.findViewById(R.id.title);
    }

    /**
     * J36: the home tab's tips card opens the chat; a tapped FAQ question gets its answer from the bundled FAQ;
     * "got it" offers like/dislike; dislike brings the survey of reasons, a low rating the feedback mail.
     */
    @Test
    public void questionIsAnsweredAndDislikeAsksWhy() throws Exception {
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class, MainTabsTest.tipsCardTapped()).setup().get();
        RecyclerView list = dialog(activity);
        // Position 1 holds the question buttons: four children, the fourth hidden.
        ViewGroup questions = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.llContainer);
        assertEquals(4, questions.getChildCount());
        assertEquals(View.GONE, questions.getChildAt(3).getVisibility());

        questions.getChildAt(0).performClick();
        list = dialog(activity);
        assertEquals("From the period starts you log: the more cycles you record, the closer the prediction gets.",
                lastTitle(list).getText().toString());

        list.getLayoutManager().findViewByPosition(3).findViewById(R.id.tvGotIt).performClick();
        list = dialog(activity);
        assertEquals(activity.getString(R.string.do_you_like_pinkbird_assistant), lastTitle(list).getText().toString());

        // Dislike is on the like/dislike message at position 5, and the reasons survey appears at
        // position 7.
        list.getLayoutManager().findViewByPosition(5).findViewById(R.id.tvDislike).performClick();
        list = dialog(activity);
        assertEquals("Sorry about that. What went wrong?", lastTitle(list).getText().toString());
        ViewGroup reasons = list.getLayoutManager().findViewByPosition(7).findViewById(R.id.llContainer);
        assertEquals("Something else", ((TextView) reasons.getChildAt(2)).getText().toString());

        // three stars, below the remote-config minimum of four, lead to the feedback mail, not the store
        list.getLayoutManager().findViewByPosition(5).findViewById(R.id.tvLike).performClick();
        list = dialog(activity);
        // The rating stars appear at position 9 after like is tapped.
        list.getLayoutManager().findViewByPosition(9).findViewById(R.id.star2).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The feedback mail is wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * The chat opened a second time, then the phone switched to Russian, which the bundled FAQ lacks: the chat
     * is made again (the second exit drops the kept dialog) and comes back with the home card's tip.
     * (The home card itself opens the chat only in English or Chinese.)
     */
    @Test
    public void chatComesBackAfterSwitchingToALanguageTheFaqLacks() throws Exception {
        Intent tips = MainTabsTest.tipsCardTapped();
        Robolectric.buildActivity(TipsActivity.class, tips).setup().pause().stop().destroy();
        ActivityController<TipsActivity> chat = Robolectric.buildActivity(TipsActivity.class, tips).setup();
        // The default locale is process-wide, so it is restored in the finally block.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(LocaleConfig.RUSSIAN);
            // Makes resources resolve as Russian. configurationChange then recreates the chat with
            // them.
            RuntimeEnvironment.setQualifiers("ru");
            chat.configurationChange();
            RecyclerView list = dialog(chat.get());
            assertEquals("Period day tip 3.",
                    ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.title)).getText().toString());
        } finally {
            Locale.setDefault(device);
            TipsActivity.Companion.recordShown(10); // the next case starts on a fresh dialog
        }
    }
}
