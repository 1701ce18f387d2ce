package com.branoza.federfarma.contatti;

/**
 * The screen loads no data, so subscribe and unsubscribe have nothing to do.
 */
public class ContattiPresenter implements ContattiContract.Presenter {
	ContattiContract.View mView;

	public ContattiPresenter(ContattiContract.View view) {
		mView = view;
	}

	@Override
	public void subscribe() {
	}

	@Override
	public void unsubscribe() {
	}
}
