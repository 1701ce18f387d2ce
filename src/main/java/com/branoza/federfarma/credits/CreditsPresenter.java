package com.branoza.federfarma.credits;

/**
 * The screen loads no data, so subscribe and unsubscribe have nothing to do.
 */
public class CreditsPresenter implements CreditsContract.Presenter {
	CreditsContract.View mView;

	public CreditsPresenter(CreditsContract.View view) {
		mView = view;
	}

	@Override
	public void subscribe() {
	}

	@Override
	public void unsubscribe() {
	}
}
