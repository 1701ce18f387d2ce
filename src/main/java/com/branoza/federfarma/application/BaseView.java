/*
 * Contract for views paired with a presenter of type T: dialogs, messages, and a Context.
 */
package com.branoza.federfarma.application;

import android.content.Context;

public interface BaseView<T> {

    enum DialogTypes {TOAST,ERROR,CONNECTION_ERROR}

    void setPresenter(T presenter);

    void showDialog(DialogTypes mDialogTypes, Integer title, Integer message);

    void showMessage(String title,String message);

    Context getContext();

}
