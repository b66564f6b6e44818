/*
 * Editing page for one day's log: a four-column grid of BitEditItem toggles, plus header texts and
 * a period check view whose visibility depends on an integer state from LaunchLogViewModel.
 * onCreateView inflates the binding and wires up the clicks. onActivityCreated then creates the
 * view model, attaches the adapter and starts two LiveData observers. The previous and next
 * buttons move the view model one day and slide the grid, while item and radio-button clicks go
 * straight to the view model. The first non-null state also logs a page-show event, once per
 * fragment instance.
 */
package app.constants;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BitEditAdapter;
import app.binding.PeriodListBinding;
import app.defaults.LaunchLogViewModel;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.OnEditItemClickListener;
import co.melrenex.pinkbird.view.PeriodCheckView;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.github.sundeepk.compactcalendarview.AnimatorListener;

import analytics.AnalyticsLogger;

import java.util.List;

public class PeriodFragment extends Fragment implements OnEditItemClickListener, View.OnClickListener {

    public static PeriodFragment newInstance() {
        return new PeriodFragment();
    }

    private LaunchLogViewModel viewModel;
    private PeriodListBinding binding;
    private BitEditAdapter adapter;
    private RecyclerView recyclerView;
    private TextView countText;
    private TextView statusText;
    private PeriodCheckView periodCheckView;
    private View previousButton;
    private View nextButton;
    /**
     * Attached in onCreateView, before onActivityCreated creates the view model, so clicks that
     * arrive earlier are ignored. Id 100 marks the day as on period and any other id unmarks it;
     * the same id is then checked in the view.
     */
    private PeriodCheckView.OnPeriodRadioBtnClickListener periodClickListener = new PeriodCheckView.OnPeriodRadioBtnClickListener() {
        @Override
        public void onPeriodRadioBtnClick(int id) {
            if (viewModel != null) {
                viewModel.setPeriodMarked(id == 100);
                periodCheckView.checkButton(id);
            }
        }
    };

    /**
     * Slides the grid a full width to the left, then snaps it back to 0 so the newly loaded day
     * shows in place. For a grid 1080 pixels wide, the translation runs from 0 to -1080 and then
     * resets.
     */
    private void slideLeft() {
        recyclerView.animate().translationX(-recyclerView.getWidth()).setListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                recyclerView.setTranslationX(0);
            }
        }).start();

    }

    /**
     * Mirror of slideLeft: the grid moves toward +width and then gets the same reset.
     */
    private void slideRight() {
        recyclerView.animate().translationX(recyclerView.getWidth()).setListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                recyclerView.setTranslationX(0);
            }
        }).start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(LaunchLogViewModel.class);
        // The binding exists here because onCreateView runs before onActivityCreated.
        binding.setViewModel(viewModel);
        adapter = new BitEditAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter);
        // The observers start only after the adapter is set, since the item observer writes into
        // it.
        observeData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_period_note_edit, container, false);
        recyclerView = binding.getRoot().findViewById(co.melrenex.pinkbird.R.id.recyclerView);
        countText = binding.getRoot().findViewById(co.melrenex.pinkbird.R.id.tv_header);
        statusText = binding.getRoot().findViewById(co.melrenex.pinkbird.R.id.tv_title);
        periodCheckView = binding.getRoot().findViewById(co.melrenex.pinkbird.R.id.prdcv);
        periodCheckView.setOnPeriodRadioBtnClickListener(periodClickListener);
        previousButton = binding.getRoot().findViewById(co.melrenex.pinkbird.R.id.previousButton);
        nextButton = binding.getRoot().findViewById(co.melrenex.pinkbird.R.id.nextButton);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onItemClick(BitEditItem item) {
        viewModel.onBitClicked(item);
    }

    private void observeData() {
        viewModel.getBitItems().observe(this, new Observer<List<BitEditItem>>() {
            @Override
            public void onChanged(List<BitEditItem> bitEditItems) {
                adapter.setItems(bitEditItems);
            }
        });
        viewModel.getStateLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                // A null state leaves the views as they are and does not count as the first show
                // for logging.
                if (state == null) {
                    return;
                }
                // The flag is set before logging, so the event fires only for the first non-null
                // state, whatever its value.
                if (!launchLogged) {
                    launchLogged = true;
                    AnalyticsLogger.logEventWithParam(getActivity(), "Page_LaunchLog_Show", "Scene", viewModel.getScene());
                }
                // States 3 and 4 show only the status text. State 2 adds the count with the period
                // day. States 1 and 5 show the check view, each with its own state text. State 0
                // shows a count fixed at one day. Any other value changes nothing.
                switch (state.intValue()) {
                    case 4:
                        countText.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.period_show);
                        periodCheckView.setVisibility(View.GONE);
                        break;
                    case 3:
                        countText.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        periodCheckView.setVisibility(View.GONE);
                        statusText.setText(R.string.history_no_data_today_on_period_tip);
                        break;
                    case 2:
                        countText.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        periodCheckView.setVisibility(View.GONE);
                        // getPeriodDay is read when the state arrives and is not observed, so the
                        // text is only as current as this update.
                        countText.setText(getString(R.string.on_period_days_format, viewModel.getPeriodDay()));
                        statusText.setText(R.string.period_show);
                        break;
                    case 1:
                        countText.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.period_show);
                        periodCheckView.setVisibility(View.VISIBLE);
                        periodCheckView.setStateText(getString(R.string.period_mark_not_on_period));
                        break;
                    case 5:
                        countText.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.period_show);
                        periodCheckView.setVisibility(View.VISIBLE);
                        periodCheckView.setStateText(getString(R.string.pregnant_no_period_today));
                        break;
                    case 0:
                        countText.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        periodCheckView.setVisibility(View.GONE);
                        countText.setText(getString(R.string.text_menstrual_period) + ": " + getString(R.string.not_on_period_days_format, 1));
                        statusText.setText(R.string.period_show);
                        break;
                }
            }
        });
    }

    // the launch-log page view is logged only once
    private boolean launchLogged;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                viewModel.nextDay();
                // Moving forward slides the old content out to the left, and moving back slides it
                // to the right.
                slideLeft();
                break;
            case R.id.previousButton:
                viewModel.previousDay();
                slideRight();
                break;
        }
    }
}
