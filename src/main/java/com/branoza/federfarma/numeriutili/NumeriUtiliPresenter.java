package com.branoza.federfarma.numeriutili;

/**
 * The screen loads no data, so subscribe and unsubscribe have nothing to do.
 */
public class NumeriUtiliPresenter implements NumeriUtiliContract.Presenter {
	NumeriUtiliContract.View mView;

	public NumeriUtiliPresenter(NumeriUtiliContract.View view) {
		mView = view;
	}

	@Override
	public void subscribe() {
	}

	@Override
	public void unsubscribe() {
	}
}
