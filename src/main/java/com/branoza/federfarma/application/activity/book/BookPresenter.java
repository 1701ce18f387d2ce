/*
 * Presenter for the book screen that registers itself with its view and owns an HTTP interactor
 * built on a Retrofit interactor.
 */
package com.branoza.federfarma.application.activity.book;

import com.branoza.federfarma.application.net.HttpInteractorImpl;
import com.branoza.federfarma.application.net.RetrofitInteractor;

import io.reactivex.disposables.CompositeDisposable;

public class BookPresenter implements BookContract.Presenter {

    private BookContract.View mView;

    private HttpInteractorImpl httpi;
    private CompositeDisposable mCompDisp;

    BookPresenter(BookContract.View view) {
        this.mView = view;
        // The view gets its presenter during construction, so the view's reference is set before
        // the constructor returns.
        mView.setPresenter(this);

        httpi = new HttpInteractorImpl(new RetrofitInteractor());
        mCompDisp = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        retrieveImage();
    }

    @Override
    public void unsubscribe() {
        // clear disposes whatever the composite tracks but leaves it usable, so a later subscribe
        // can add new work.
        mCompDisp.clear();
    }

    @Override
    public void retrieveImage() {
    }
}
