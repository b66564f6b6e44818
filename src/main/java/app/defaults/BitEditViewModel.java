/*
 * Thin ViewModel over one BitEditor created with it. A view calls setMode to choose and publish an
 * item list, then calls toggleItem for each tap, and each tap is saved straight away.
 */
package app.defaults;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import co.melrenex.pinkbird.view.model.BitEditItem;

import java.util.List;

public class BitEditViewModel extends ViewModel {
    private BitEditor editor = new BitEditor();

    public LiveData<List<BitEditItem>> getItems() {
        return this.editor.getItems();
    }

    public void setMode(int mode) {
        this.editor.setMode(mode);
    }

    public void toggleItem(BitEditItem item) {
        this.editor.toggleItem(item);
    }
}
