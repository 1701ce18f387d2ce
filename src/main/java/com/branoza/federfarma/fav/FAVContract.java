/*
 * Defines how the favorites screen and its presenter talk: retrieveFav fetches the stored
 * favorites and the view shows them in initFavList.
 */
package com.branoza.federfarma.fav;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.model.farmacie.FarmaciePreferite;

public interface FAVContract {
    interface View extends BaseView<Presenter> {

        /**
         * Shows or hides a loading icon.
         */
        void setLoadingIndicator(boolean active);

        /**
         * Init the favorites list.
         */
        void initFavList(FarmaciePreferite fp);
    }
    
	interface Presenter extends BasePresenter {
        
        void retrieveFav();
        
    }
    
}
