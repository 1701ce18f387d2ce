/*
 * Fragment that inflates layout_numeri_utili, creates its presenter once the view exists and sets
 * the activity's bar title through the main presenter. The presenter is subscribed in onResume and
 * unsubscribed in onPause. Both depend on onViewCreated having already assigned mPresenter.
 */
package com.branoza.federfarma.numeriutili;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.FABaseActivity;
import com.branoza.federfarma.application.activity.FABaseFragment;
import com.branoza.federfarma.application.activity.main.MainPresenter;

public class NumeriUtiliFragment extends FABaseFragment implements NumeriUtiliContract.View {

    public static final int NAV_ID = 2;
    public static final String NAV_TAG = "NumeriUtiliFragment";

    NumeriUtiliContract.Presenter mPresenter;
    MainPresenter mMainPresenter;

    /**
     * Android re-creates fragments through a public no-argument constructor, so arguments travel
     * through newInstance instead.
     */
    public NumeriUtiliFragment() {

    }

    /**
     * Attaches the given bundle as the fragment's arguments, where it survives re-creation.
     */
    public static NumeriUtiliFragment newInstance(Bundle args) {
        NumeriUtiliFragment fragment = new NumeriUtiliFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPresenter is set in onViewCreated, which the fragment lifecycle runs before onResume.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_numeri_utili, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // A presenter is created only when none was supplied earlier through setPresenter.
        if (mPresenter == null) {
            setPresenter(new NumeriUtiliPresenter(this));
        }
        // The casts assume the host activity is a FABaseActivity whose activity presenter is a
        // MainPresenter; any other host throws ClassCastException.
        mMainPresenter = (MainPresenter) ((FABaseActivity) getActivity()).getActivityPresenter();
        mMainPresenter.setBarTitle(R.string.button_label_numeriUtili);
    }

    @Override
    public void setPresenter(NumeriUtiliContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setLoadingIndicator(boolean active) {

    }
}
