package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.adapter.ExportItemViewHolder;
import co.melrenex.pinkbird.bean.PeriodBriefInfo;
import co.melrenex.pinkbird.calculator.MensesDataProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Scrollable health report (title, covered dates, one row per whole cycle) that can also be drawn,
 * page by page, into a PdfDocument. The listener gets the document once the last page is done.
 */
public class ExportPdfContentView extends ScrollView {
    /** A4 in PostScript points. */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;

    public interface OnPdfDrawListener {
        void onDrawFinish(PdfDocument document);
    }

    private LinearLayout contentLayout;
    private OnPdfDrawListener listener;

    public ExportPdfContentView(Context context) {
        this(context, null);
    }

    public ExportPdfContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExportPdfContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The report is built from MensesDataProvider as soon as the view exists.
        restToEmpty();
    }

    /**
     * "Jan 5, 2020 - Feb 1, 2020" in the default locale's medium date format.
     */
    public static String getFromToDateStr(Calendar from, Calendar to) {
        // Uses the default locale at the time of the call.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return format.format(from.getTime()) + " - " + format.format(to.getTime());
    }

    public void setListener(OnPdfDrawListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the report from the current period list, dropping whatever was shown before.
     */
    public void restToEmpty() {
        // Cleared first, so repeated calls rebuild the report instead of appending to it.
        contentLayout.removeAllViews();
        Context context = getContext();
        TextView title = new TextView(context);
        title.setText(R.string.txtReport);
        contentLayout.addView(title);

        // A row is a whole cycle; the newest period has no next start yet (cycle length -1).
        List<PeriodBriefInfo> periods = new ArrayList<>();
        for (PeriodBriefInfo info : MensesDataProvider.INSTANCE.getPeriodBriefInfos()) {
            // Any non-positive cycle length is skipped, not just -1.
            if (info.getPeriodCycleLength() > 0) {
                periods.add(info);
            }
        }
        if (periods.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText(R.string.empty);
            contentLayout.addView(empty);
            return;
        }
        TextView range = new TextView(context);
        Calendar from = Calendar.getInstance();
        from.setTime(periods.get(0).getPeriodStartDay().getDate());
        Calendar to = Calendar.getInstance();
        PeriodBriefInfo last = periods.get(periods.size() - 1);
        to.setTime(last.getPeriodStartDay().getDate());
        // The range ends on the last day of the last kept cycle: a 28-day cycle starting on day D
        // ends on D + 27.
        to.add(Calendar.DAY_OF_YEAR, last.getPeriodCycleLength() - 1);
        range.setText(getFromToDateStr(from, to));
        contentLayout.addView(range);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (PeriodBriefInfo info : periods) {
            // Inflating against contentLayout without attaching resolves the XML layout params;
            // the row is added after binding.
            View row = inflater.inflate(R.layout.item_export_period, contentLayout, false);
            new ExportItemViewHolder(row).bind(info);
            contentLayout.addView(row);
        }
    }

    /**
     * Draws page pageIndex (0 is the first) and the pages after it. The content is laid out at
     * the page width, so the document looks the same whatever the screen size.
     */
    public void drawOnPdf(PdfDocument document, int pageIndex) {
        // The content is exactly page width and unbounded in height, so its full height is
        // measured. Each page draw repeats this measure.
        int widthSpec = MeasureSpec.makeMeasureSpec(PAGE_WIDTH, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentLayout.measure(widthSpec, heightSpec);
        // Laid out at 0,0 so the per-page canvas shift lines up with content coordinates.
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());

        // PDF page numbers start at 1, page indexes at 0.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageIndex + 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        // Shifts the content up by whole pages: index 1 shows content y 842 to 1684. Anything
        // outside the page is clipped.
        canvas.translate(0, -pageIndex * PAGE_HEIGHT);
        contentLayout.draw(canvas);
        document.finishPage(page);

        // Goes on while content extends past this page's bottom. A height of 2000 gives indexes 0
        // (842), 1 (1684) and 2 (2526, stop), so 3 pages. Each page adds one level of recursion.
        if ((pageIndex + 1) * PAGE_HEIGHT < contentLayout.getMeasuredHeight()) {
            drawOnPdf(document, pageIndex + 1);
        } else {
            // The on-screen layout is restored before reporting.
            requestLayout();
            if (listener != null) {
                // Called on the drawing thread. The document is handed over unclosed; nothing here
                // writes or closes it.
                listener.onDrawFinish(document);
            }
        }
    }
}
