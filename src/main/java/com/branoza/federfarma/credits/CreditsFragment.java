/*
 * Shows a static credits layout with no interactive parts. When the view is created it makes its
 * own presenter if none was injected and sets the bar title through the host activity's
 * MainPresenter. The presenter is stored but never called, and setLoadingIndicator does nothing.
 */
package com.branoza.federfarma.credits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.FABaseActivity;
import com.branoza.federfarma.application.activity.FABaseFragment;
import com.branoza.federfarma.application.activity.main.MainPresenter;

public class CreditsFragment extends FABaseFragment implements CreditsContract.View {
    public static final String NAV_TAG = "CreditsFragment";
    public static final int NAV_ID = 5;
    
	private CreditsContract.Presenter mPresenter;
	MainPresenter mMainPresenter;

	public CreditsFragment() {};

	public static CreditsFragment newInstance(Bundle extras) {

		CreditsFragment fragment = new CreditsFragment();
		fragment.setArguments(extras);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.layout_credits, container, false);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the presenter only when none is set keeps one injected earlier through
        // setPresenter.
        if (mPresenter == null) setPresenter(new CreditsPresenter(this));
		// The host must be a FABaseActivity whose activity presenter is a MainPresenter, or these
		// casts throw.
		mMainPresenter = (MainPresenter)((FABaseActivity)getActivity()).getActivityPresenter();
        mMainPresenter.setBarTitle(R.string.button_label_credits);
    }
  
	@Override
	public void setLoadingIndicator(boolean active) {
	}

	@Override
	public void setPresenter(CreditsContract.Presenter presenter) {
		mPresenter = presenter;
	}
}
