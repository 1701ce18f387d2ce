/*
 * Pairs the FAQ screen's view, which can drop a splash, with a presenter that adds an image step
 * to subscribe and unsubscribe.
 */
package com.branoza.federfarma.application.activity.faq;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;

public interface FaqContract {

    public interface View extends BaseView<FaqContract.Presenter> {

        void removeSplash();

    }

    public interface Presenter extends BasePresenter {

        public void retrieveImage();
    }
}
