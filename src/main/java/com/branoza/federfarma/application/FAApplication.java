/*
 * Builds the single ApplicationData when the process starts; activities reach it through this
 * field.
 */
package com.branoza.federfarma.application;

import android.app.Application;

public class FAApplication extends Application {

        public ApplicationData appData;

        @Override
        public void onCreate() {
            super.onCreate();
            appData=new ApplicationData(this);
        }

}
