/*
 * Pairs the main screen's view duties (splash, menu dispatch, bar title, FAQ image data) with a
 * presenter holding navigation state and the auth token.
 */
package com.branoza.federfarma.application.activity.main;

import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.model.NavInfo;

public interface MainContract {

    interface View extends BaseView<Presenter> {

        void removeSplash();

        boolean splashIsShowing();

        void menuButtonClicked(android.view.View view);

        void setBarTitle(int resourceTitleId);

        void setLoadingIndicator(boolean active);

        String[] getFaqImagePathAndName();
    }

    interface Presenter extends BasePresenter {

        NavInfo getNavInfo();

        void setNavInfo(NavInfo navInfo);

        /**
         * Returns the token held now; when none is held, the implementation starts an asynchronous
         * login.
         */
        String retrieveToken();
    }
}
