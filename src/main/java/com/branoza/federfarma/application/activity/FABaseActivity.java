/*
 * Base activity that routes typed dialog requests to a toast or to the single-dialog helpers in
 * ViewUtils, and reaches the shared ApplicationData held by FAApplication.
 */
package com.branoza.federfarma.application.activity;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.BasePresenter;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.FAApplication;

public class FABaseActivity extends AppCompatActivity {

    public void showDialog(BaseView.DialogTypes mDialogTypes, Integer mTitle, Integer mMessage) {
        // TOAST shows only the message; ERROR shows the title and the message in a dialog.
        switch (mDialogTypes) {
            case TOAST:
                // The message is unboxed as a string resource id, so it must be non-null here;
                // ERROR needs both ids.
                Toast.makeText(this, mMessage, Toast.LENGTH_LONG).show();
                break;
            case ERROR:
                ViewUtils.showMessage(this, getString(mTitle), getString(mMessage));
                break;
            // Ignores the title and message and uses the fixed connection-missing text.
            case CONNECTION_ERROR:
                ViewUtils.showMissingConnectionAlert(this);
        }
    }

    public void showMessage(String title, String message) {
            ViewUtils.showMessage(this,title,message) ;
    }

    protected ApplicationData getAppData() {
        // The cast requires the manifest to declare FAApplication as the application class.
        return ((FAApplication)getApplication()).appData;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public BasePresenter getActivityPresenter(){return null;}

    public Context getContext() {return this;}


}
