/*
 * Keeps the token in shared preferences through a helper, under one fixed key, using the context
 * given at construction.
 */
package com.branoza.federfarma.application.repo;

import android.content.Context;

import com.branoza.federfarma.Utils.SharedPreferencesHelper;

public class RepoSharedPrefsImpl implements Repo {
    Context mContext;

    public RepoSharedPrefsImpl(Context context){
        mContext = context;
    }
    private static final String TOKEN = "TOKEN";

    @Override
    public String getToken() {
        // Passes null as the default, so callers must handle a null token before one has been set.
        return SharedPreferencesHelper.getStringPreference(mContext, TOKEN, null);
    }

    @Override
    public void setToken(String token) {
        SharedPreferencesHelper.setStringPreference(mContext, TOKEN, token);
    }
}
