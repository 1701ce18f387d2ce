/*
 * Declares the MVP pair for the NumeriUtili screen: a presenter with nothing beyond BasePresenter
 * and a view adding setLoadingIndicator.
 */
package com.branoza.federfarma.numeriutili;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;

public interface NumeriUtiliContract {

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);
    }
}
