/*
 * Binds ExportDocActivity's PDF content view and loading bar by id after the base binding runs.
 * Each lookup fails with an error naming the field when the view is absent or has another type, so
 * the layout must contain both ids.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ExportPdfContentView;

import butterknife.internal.Utils;

public class ExportDocActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ExportDocActivity target;

    public ExportDocActivity_ViewBinding(ExportDocActivity target, View source) {
        super(target, source);
        this.target = target;
        target.exportPdfContentView = Utils.findRequiredViewAsType(source, R.id.epc_view, "field 'exportPdfContentView'", ExportPdfContentView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'progressBar'", ContentLoadingProgressBar.class);
    }
}
