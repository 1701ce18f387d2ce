/*
 * Defines how the FAQ screen and its presenter talk: retrieveFaq fetches the entries and hands
 * them, or null when offline or on failure, to the view's initFaqList.
 */
package com.branoza.federfarma.faq;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.model.faq.FaqResponse;

public interface FAQContract {
    interface View extends BaseView<Presenter> {

        /**
         * Shows or hides a loading icon.
         */
        void setLoadingIndicator(boolean active);

        /**
         * Init the FAQ list.
         */
        void initFaqList(FaqResponse faqs);
    }
    
	interface Presenter extends BasePresenter {
        
        void retrieveFaq();
        
    }
    
}
