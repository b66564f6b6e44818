/*
 * Base for fragments that inflate a layout chosen by the subclass and bind its annotated views
 * with ButterKnife, keeping that root view for every later view creation.
 */
package co.melrenex.pinkbird.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {
    View rootView;
    Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is stored as the context once the fragment is created.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and bound only once; later calls reuse the same root view.
        if (rootView == null) {
            // attachToRoot is false because the fragment's container adds the returned view
            // itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    abstract int getLayoutId();
}
