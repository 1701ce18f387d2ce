/*
 * Declares the contract between the Contatti screen and its presenter; only the view adds a
 * method, a loading-indicator switch.
 */
package com.branoza.federfarma.contatti;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;

public interface ContattiContract {
    interface View extends BaseView<Presenter> {
        /**
         * Shows or hides a loading icon.
         */
        void setLoadingIndicator(boolean active);
    }
    
	interface Presenter extends BasePresenter {}
    
}
