/*
 * Builds a PDF health report from an on-screen content view and hands it to a share chooser. A
 * click on the export button logs the event, then either opens the VIP screen or starts exportPdf.
 * exportPdf resets the content view and has it draw into a new PdfDocument. The finished document
 * arrives in onDrawFinish, which writes it to the cache on a background task and then shares it.
 * The progress bar is shown when an export starts and hidden only after that task completes.
 */
package co.melrenex.pinkbird.activity;

import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ExportPdfContentView;

import analytics.AnalyticsLogger;
import app.util.PurchaseCheck;
import app.util.ReviewPolicy;

import java.io.File;
import java.io.FileOutputStream;

public class ExportDocActivity extends BaseActivity implements ExportPdfContentView.OnPdfDrawListener {
    @BindView(R.id.epc_view)
    ExportPdfContentView exportPdfContentView;
    @BindView(R.id.pb_loading)
    ContentLoadingProgressBar progressBar;

    /**
     * Does nothing if the file no longer exists. FileProvider turns the file into a content URI;
     * the authority must match a provider declared for the app, and its paths must cover the cache
     * export folder, or getUriForFile throws and the catch only logs it.
     */
    private void shareFile(File file) {
        if (file.exists()) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                String name = file.getName();
                // The file name serves as the shared text, the subject and the chooser title.
                intent.putExtra("android.intent.extra.TEXT", name);
                intent.putExtra("android.intent.extra.SUBJECT", name);
                intent.setType("application/pdf");
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, "co.melrenex.pinkbird.fileProvider", file));
                this.startActivity(Intent.createChooser(intent, name));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void exportPdf() {
        this.showProgress();
        // The view is reset before drawing, so content from an earlier export does not carry into
        // the new document.
        this.exportPdfContentView.restToEmpty();
        PdfDocument document = new PdfDocument();
        // Drawing starts from argument 0. The result is reported back through onDrawFinish because
        // onCreate registered this activity as the view's listener.
        this.exportPdfContentView.drawOnPdf(document, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the view's OnPdfDrawListener, which receives onDrawFinish.
        this.exportPdfContentView.setListener(this);
        // The bar starts hidden and appears only while an export runs.
        this.hideProgress();
        findViewById(R.id.tv_export_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // VipState is 1 when the purchase check passes and 0 otherwise. When
                // ReviewPolicy.canRequestReview() is true, the VIP screen opens instead; the PDF
                // is exported directly only when it is false.
                AnalyticsLogger.logEventWithParam(ExportDocActivity.this, "Page_HealthReport_Click_Export", "VipState", PurchaseCheck.INSTANCE.verifyPurchase() ? 1 : 0);
                if (ReviewPolicy.canRequestReview()) {
                    VipActivity.launch(ExportDocActivity.this, "PageExportReport");
                } else {
                    ExportDocActivity.this.exportPdf();
                }

            }
        });
    }

    public void onDrawFinish(PdfDocument document) {
        // For example, with app_name "App" and txtReport "Report", the name is "App_Report.pdf".
        // Every export uses the same name, so it writes over the previous file.
        final String fileName = this.getResources().getString(R.string.app_name) + "_" + this.getResources().getString(R.string.txtReport) + ".pdf";
        (new AsyncTask<PdfDocument, Void, File>() {
            // Runs off the main thread. It creates cacheDir/export if needed, writes the document
            // and closes it; any exception returns null.
            protected File doInBackground(PdfDocument... documents) {
                try {
                    PdfDocument pdf = documents[0];
                    File dir = new File(ExportDocActivity.this.getCacheDir().getAbsolutePath() + "/export");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File file = new File(dir, fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    pdf.writeTo(out);
                    pdf.close();
                    return file;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void onPostExecute(File file) {
                // Sharing and the success event happen only for an existing file.
                if ((file != null) && (file.exists())) {
                    ExportDocActivity.this.shareFile(file);
                    AnalyticsLogger.logEventSimple(ExportDocActivity.this, "Export_Succ");
                }

                // The progress bar is hidden whether or not the export succeeded, after a 200 ms
                // delay posted on the bar.
                ExportDocActivity.this.progressBar.postDelayed(new Runnable() {
                    public void run() {
                        ExportDocActivity.this.hideProgress();
                    }
                }, 200L);
            }
        }).execute(new PdfDocument[]{document});
    }

    private void hideProgress() {
        this.progressBar.hide();
    }

    private void showProgress() {
        this.progressBar.show();
    }

    @Override
    protected CharSequence getDefaultTitle() {
        return this.getString(R.string.txtExportDoc);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_export_doc;
    }
}
