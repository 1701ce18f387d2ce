/*
 * Shows a contact screen whose email entry passes the address from the contatti_email string
 * resource to ViewUtils.sendEmail. Once the view exists, it creates its own presenter if none was
 * injected and sets the bar title through the host activity's MainPresenter. The presenter is held
 * but not called here, and setLoadingIndicator does nothing.
 */
package com.branoza.federfarma.contatti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.activity.FABaseActivity;
import com.branoza.federfarma.application.activity.FABaseFragment;
import com.branoza.federfarma.application.activity.main.MainPresenter;

public class ContattiFragment extends FABaseFragment implements ContattiContract.View {
    public static final String NAV_TAG = "ContattiFragment";
    public static final int NAV_ID = 4;
    
	ContattiContract.Presenter mPresenter;
	MainPresenter mMainPresenter;

	public ContattiFragment() {};

	/**
	 * Arguments travel through setArguments rather than a constructor, so Android can restore them
	 * when it recreates the fragment through the empty constructor.
	 */
	public static ContattiFragment newInstance(Bundle extras) {

		ContattiFragment fragment = new ContattiFragment();
		fragment.setArguments(extras);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_contatti, container, false);

		view.findViewById(R.id.contatti_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ViewUtils.sendEmail(getActivity(), getString(R.string.contatti_email));
			}
		});

        return view;
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check keeps a presenter injected through setPresenter and avoids building a new
        // one each time the view is recreated.
        if (mPresenter == null) setPresenter(new ContattiPresenter(this));
		// Requires the host to be a FABaseActivity whose activity presenter is a MainPresenter;
		// any other host throws ClassCastException here.
		mMainPresenter = (MainPresenter)((FABaseActivity)getActivity()).getActivityPresenter();
        mMainPresenter.setBarTitle(R.string.button_label_contatti);
    }
    
	@Override
	public void setLoadingIndicator(boolean active) {
	}

	@Override
	public void setPresenter(ContattiContract.Presenter presenter) {
		mPresenter = presenter;
	}
}
