/*
 * Shows a four-column grid of BitEditItem entries that the user toggles, backed by a
 * BitEditViewModel scoped to this fragment. onCreateView inflates the data-binding layout and
 * keeps the RecyclerView. onActivityCreated runs afterwards: it reads the mode from the host
 * intent, puts the view model into the binding, attaches the adapter and starts observing the item
 * list. Each click goes to the view model, and its LiveData update then refills the adapter.
 */
package app.constants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BitEditAdapter;
import app.binding.RecyclerBinding;
import app.defaults.BitEditViewModel;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.MedalNoticeDialog;
import co.melrenex.pinkbird.view.OnEditItemClickListener;
import co.melrenex.pinkbird.view.model.BitEditItem;

import java.util.List;

public class BitGridFragment extends Fragment implements OnEditItemClickListener {

    public static BitGridFragment newInstance() {
        return new BitGridFragment();
    }

    private BitEditViewModel viewModel;
    private RecyclerBinding binding;
    private BitEditAdapter adapter;
    private RecyclerView recyclerView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(BitEditViewModel.class);
        // With no host activity the setup stops here, so the adapter is never set and the list is
        // never observed.
        if (getActivity() == null) {
            return;
        }
        // Falls back to mode 3 both when the activity has no intent and when the intent has no
        // "type" extra.
        int type = getActivity().getIntent() != null ? getActivity().getIntent().getIntExtra("type", 3) : 3;
        viewModel.setMode(type);
        binding.setItems(viewModel);
        adapter = new BitEditAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is assigned, since the observer writes straight into the
        // adapter.
        observeItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_icon_choice_note, container, false);
        recyclerView = binding.getRoot().findViewById(co.melrenex.pinkbird.R.id.recyclerView);
        return binding.getRoot();
    }

    @Override
    public void onItemClick(BitEditItem item) {
        viewModel.toggleItem(item);
        // The dialog check runs after every toggle, whichever item changed.
        MedalNoticeDialog.checkAndShow(getActivity());
    }

    private void observeItems() {
        viewModel.getItems().observe(this, new Observer<List<BitEditItem>>() {
            @Override
            public void onChanged(List<BitEditItem> bitEditItems) {
                adapter.setItems(bitEditItems);
            }
        });
    }
}
