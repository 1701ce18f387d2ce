/*
 * Application-wide state built once by the Application: a preferences-backed Repo, the stored
 * token copied into Global at startup, and a pending phone number. It wraps connectivity checks
 * and runtime permission requests for fine location and phone calls. Dialing without permission
 * stores the number and requests the permission; onDialPermissionResult then dials it and clears
 * it. When the device is online at construction, it asks the HTTP layer to retrieve the FAQ image
 * into the app's files directory.
 */
package com.branoza.federfarma.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLngBounds;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.net.HttpInteractorImpl;
import com.branoza.federfarma.application.net.RetrofitInteractor;
import com.branoza.federfarma.application.repo.Repo;
import com.branoza.federfarma.application.repo.RepoSharedPrefsImpl;

import java.util.ArrayList;
import java.util.List;

public class ApplicationData {

    /**
     * Static and refreshed on every gpsPermissionOk call, so it reflects the most recent check.
     */
    public static  boolean USE_GPS;
    public LatLngBounds bounds;
    Repo mRepo;
    /**
     * Set only when a call permission request is made and cleared once dialed.
     */
    String numberToCall;
    Global global = Global.get();
    Application mApp;

    ApplicationData(Application mApp)
    {
        this.mApp=mApp;
        mRepo=new RepoSharedPrefsImpl(mApp);
        // Loads the persisted token into Global before any request is issued.
        Global.get().setToken(mRepo.getToken());
        if(checkConnection()){
            // Index 0 is the files directory path, index 1 the file name.
            String []params=getFaqImagePathAndName();
            HttpInteractorImpl mInteractor=new HttpInteractorImpl(new RetrofitInteractor());
            mInteractor.retrieveFaqImage(params[0],params[1]);
        }
    }

    public static   boolean checkConnection(Context mContext){
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no network getActiveNetworkInfo gives null; the resulting exception is caught
            // and reported as not connected.
            return activeNetwork.isConnectedOrConnecting();
        } catch (Exception e){return false;}
    }

    public  boolean checkConnection(){
        return checkConnection(mApp);
    }

    public boolean askForPermissionsAndGoOn(Activity mActivity){
        List<String> permissions = new ArrayList<>();
        // Returns true only when location permission is already granted; false means the request
        // is pending and the activity receives the result under GPS_PERMISSIONS_REQUEST.
        if(!gpsPermissionOk())
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if(permissions.size()>0){
            ActivityCompat.requestPermissions(mActivity,permissions.toArray(new String[]{}),Constants.GPS_PERMISSIONS_REQUEST);
            return false;
        }
        else return true;
    }

    public boolean gpsPermissionOk(){
        USE_GPS= ContextCompat.checkSelfPermission(mApp, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
        return USE_GPS;
    }

    public boolean dialPermissionOk(){
        return ContextCompat.checkSelfPermission(mApp, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public boolean askForDialPermission(Activity activity, String number){
        List<String> permissions = new ArrayList<>();
        if(!dialPermissionOk())
            permissions.add(Manifest.permission.CALL_PHONE);

        if(permissions.size()>0){
            // Stored before the request so the result handler knows which number to dial.
            numberToCall=number;
            ActivityCompat.requestPermissions(activity,permissions.toArray(new String[]{}),Constants.CALL_PERMISSIONS_REQUEST);
            return false;
        }
        else return true;
    }

    public String[] getFaqImagePathAndName(){
        return new String[]{mApp.getFilesDir().getAbsolutePath(), ".faqImg"};
    }

    /**
     * Meant to run after the CALL_PERMISSIONS_REQUEST result; dials with the application context
     * (ViewUtils adds NEW_TASK) and clears the number, so a repeated call does nothing.
     */
    public void onDialPermissionResult(){
        if(!TextUtils.isEmpty(numberToCall)){
            ViewUtils.openDialer(mApp,numberToCall);
            numberToCall=null;
        }
    }

    public void openDialer(Activity activity, String number){
        // With permission the call starts at once; otherwise it is deferred until the permission
        // result.
        if(dialPermissionOk()){
            ViewUtils.openDialer(activity,number);
        }else{
            askForDialPermission(activity,number);
        }
    }

    public void openBrowser(Activity activity, String url){
        ViewUtils.openBrowser(activity,url);
    }

    public Repo getRepo() {
        return mRepo;
    }
}
