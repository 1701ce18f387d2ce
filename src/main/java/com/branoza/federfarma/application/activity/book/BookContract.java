/*
 * Pairs the book screen's view, which can drop a splash, with a presenter that adds an image step
 * to subscribe and unsubscribe.
 */
package com.branoza.federfarma.application.activity.book;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;

public interface BookContract {

    public interface View extends BaseView<BookContract.Presenter> {

        void removeSplash();

    }

    public interface Presenter extends BasePresenter {

        public void retrieveImage();
    }
}
