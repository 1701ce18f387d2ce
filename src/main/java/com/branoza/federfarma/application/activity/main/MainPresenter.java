/*
 * Keeps the main screen's current NavInfo and makes sure an auth token exists each time the
 * activity resumes. subscribe, called from onResume, runs retrieveToken. With no token it logs in
 * over the network and stores the token in Global and Repo; with a token it schedules splash
 * removal if the splash still shows. All async work shares one CompositeDisposable, which
 * unsubscribe, called from onPause, clears.
 */
package com.branoza.federfarma.application.activity.main;

import android.util.Log;

import androidx.annotation.NonNull;

import com.branoza.federfarma.BuildConfig;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.Global;
import com.branoza.federfarma.application.model.NavInfo;
import com.branoza.federfarma.application.net.HttpInteractorImpl;
import com.branoza.federfarma.application.net.RetrofitInteractor;
import com.branoza.federfarma.application.repo.Repo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainPresenter implements MainContract.Presenter {

    private MainContract.View mView;

    private NavInfo navigationInfo;

    private ApplicationData mAppData;

    private HttpInteractorImpl httpi;

    private CompositeDisposable mCompDisp;
    private Repo mRepo;

    /**
     * The Repo is taken once from the app data, and a successful login stores the token there.
     */
    MainPresenter(@NonNull MainContract.View view, ApplicationData appData) {
        mView = view;
        mAppData = appData;
        mView.setPresenter(this);

        httpi = new HttpInteractorImpl(new RetrofitInteractor());
        mCompDisp = new CompositeDisposable();

        mRepo = mAppData.getRepo();
    }

    @Override
    public void subscribe() {
        retrieveToken();
    }

    @Override
    public void unsubscribe() {
        // clear cancels a pending login or splash timer but leaves the container usable for the
        // next subscribe.
        mCompDisp.clear();
    }

    @Override
    public  String retrieveToken() {

        // Without a token: authenticate if online and store the token in both Global and Repo (a
        // failed login shows the error dialog), otherwise show a connection error. With a token:
        // only the splash handling below runs.
        if (Global.get().getToken() == null) {

            if (mAppData.checkConnection()) {

                // Login runs on the io scheduler and its result on the main thread, so the stores
                // and the error dialog run on the UI thread.
                mCompDisp.add(httpi.authenticate(Global.get().getUserData())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            Log.e(Constants.LOG_TAG, "token ok");
                            Global.get().setToken(response.getToken());
                            mRepo.setToken(response.getToken());
                        }, e -> {
                            Log.e(Constants.LOG_TAG, "errore " + e.getMessage());
                            mView.showDialog(BaseView.DialogTypes.ERROR, R.string.app_name, R.string.generic_error);
                        }));
            } else {
                // Show connection error dialog
                mView.showDialog(BaseView.DialogTypes.CONNECTION_ERROR, null, null);
            }
            } else {
                if (mView.splashIsShowing()) {
                    // la splash resta visibile almeno SPLASH_INTERVAL millisecondi
                    mCompDisp.add(Observable.timer(BuildConfig.SPLASH_INTERVAL.intValue(), TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(tick -> {
                                try {
                                    mView.removeSplash();
                                } catch (Exception e) {
                                    Log.e(Constants.LOG_TAG, "errore ", e);
                                }
                            }));
                }
            }
        // Login finishes later in its callback, so on the no-token path this returns the value
        // held before login completes.
        return Global.get().getToken();
    }

    public void setBarTitle(int resourceTitleId) {
        // Only forwards to the view; the activity's drawer and Back code set titles directly.
        mView.setBarTitle(resourceTitleId);
    }

    @Override
    public NavInfo getNavInfo() {
        return navigationInfo;
    }

    @Override
    public void setNavInfo(NavInfo navigationInfo) {
        // Set by onCreate and by every branch of navigateTo; getNavInfo returns the last value.
        this.navigationInfo = navigationInfo;
    }
}
