/*
 * Declares the contract between the credits screen and its presenter; only the view adds a method,
 * a loading-indicator switch.
 */
package com.branoza.federfarma.credits;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;

public interface CreditsContract {
    interface View extends BaseView<Presenter> {
        /**
         * Shows or hides a loading icon.
         */
        void setLoadingIndicator(boolean active);
    }
    
	interface Presenter extends BasePresenter {}
    
}
