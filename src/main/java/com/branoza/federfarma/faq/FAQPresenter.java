/*
 * Fetches the FAQ list over HTTP on an IO thread and delivers it to the view on the main thread.
 * subscribe starts a fetch, and unsubscribe clears the CompositeDisposable that collects each
 * request's Disposable, so the view pairs these calls with its resume and pause. Without a
 * connection it shows a connection-error dialog and passes null to the view instead of sending a
 * request.
 */
package com.branoza.federfarma.faq;

import android.util.Log;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.model.faq.FaqRequest;
import com.branoza.federfarma.application.model.faq.FaqResponse;
import com.branoza.federfarma.application.net.HttpInteractor;
import com.branoza.federfarma.application.net.HttpInteractorImpl;
import com.branoza.federfarma.application.net.RetrofitInteractor;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FAQPresenter implements FAQContract.Presenter {
	FAQContract.View mView;

    private HttpInteractor httpi;
	private CompositeDisposable mCompDisp;

	public FAQPresenter(FAQContract.View view) {
		mView = view;
        httpi = getHttpInteractor();
        mCompDisp = new CompositeDisposable();
	}

	@Override
	public void subscribe() {

        retrieveFaq();
	}

	@Override
	public void unsubscribe() {
		// clear disposes the running requests but, unlike dispose, leaves the container usable, so
		// the next subscribe can add new ones.
		mCompDisp.clear();
	}

    private HttpInteractor getHttpInteractor() {
        if (httpi == null) {
            // The base URL is the federfarma.server system property, or a built-in default host,
            // followed by a fixed API path; the constructor calls this while httpi is still null,
            // so the interactor is built there once.
            httpi = new HttpInteractorImpl(new RetrofitInteractor(System.getProperty("federfarma.server", "https://www.pharma-region.example") + "/wp-json/wp/"));
        }
        return httpi;
    }
    
    @Override
    public void retrieveFaq() {
			// Passing null as well as showing the dialog lets the view hide its progress indicator
			// even though no request is made.
			if (!ApplicationData.checkConnection(mView.getContext())) {
				mView.showDialog(BaseView.DialogTypes.CONNECTION_ERROR, null, null);
                mView.initFaqList(null);
				return;
			}

			FaqRequest jreq = new FaqRequest();

			httpi.retrieveFaq(jreq)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new SingleObserver<FaqResponse>() {
						@Override
						public void onSubscribe(Disposable d) {
							// Every request's Disposable is collected here, so unsubscribe can
							// cancel it before a result arrives.
							mCompDisp.add(d);
						}

						@Override
						public void onSuccess(FaqResponse response) {
							// Exceptions thrown while the view builds its list are logged here
							// instead of propagating out of the observer.
							try {
								mView.initFaqList(response);
							} catch(Exception pe) {
								Log.e(Constants.LOG_TAG, "errore ", pe);
							}
						}

						@Override
						public void onError(Throwable e) {
							// Network or parsing failures show the generic error dialog, and null
							// is passed on, as offline, so the view hides its progress indicator.
							mView.showDialog(BaseView.DialogTypes.ERROR, R.string.app_name, R.string.generic_error);
							mView.initFaqList(null);
						}
					});

    }    
    
}
