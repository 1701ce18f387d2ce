/*
 * Base fragment that forwards dialog and message requests to its host activity and by default
 * declines back handling.
 */
package com.branoza.federfarma.application.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.OnBackInterface;

public abstract class FABaseFragment extends Fragment implements OnBackInterface{

    /**
     * The host must be a FABaseActivity and the fragment attached; otherwise the cast or a null
     * activity throws.
     */
    public void showDialog(BaseView.DialogTypes mDialogTypes,Integer mTitle, Integer mMessage){
        ((FABaseActivity)getActivity()).showDialog(mDialogTypes,mTitle,mMessage);
    }

    public void showMessage(String title,String message){
        ((FABaseActivity)getActivity()).showMessage(title,message) ;
    }

    @Override
    public boolean propagateBack(Bundle extras) {
        // Default returns false; subclasses override to handle the back event.
        return false;
    }

}
