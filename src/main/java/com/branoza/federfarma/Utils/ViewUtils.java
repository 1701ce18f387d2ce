/*
 * Static UI helpers that cache the status bar and action bar heights after their first lookup,
 * hide the soft keyboard, show alert dialogs one at a time, launch other apps through intents
 * (email chooser, phone call, browser, map navigation), and turn HTML links in a TextView into
 * spans that run a callback. The two dialog methods share the static DIALOG_SHOWING flag: each
 * sets it before showing and its dismiss listener clears it, so a request made while either dialog
 * is open is dropped.
 */
package com.branoza.federfarma.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.branoza.federfarma.R;


public class ViewUtils {

    /**
     * Null means not measured yet; once set, the value is reused for the life of the process.
     */
    private static Integer mStatusBarHeight;
    private static Integer mActionBarHeight;
    /**
     * Shared by showMissingConnectionAlert and showMessage, so an open dialog from either blocks
     * both.
     */
    public static boolean DIALOG_SHOWING = false;

    public static int getStatusBarHeight(Resources r){
        if(mStatusBarHeight==null)
        {
            // An exception stores 0, so a failing lookup is not retried on later calls.
            try{
            // Looks the platform dimension up by name in the "android" package; getIdentifier
            // returns 0 when there is no such resource.
            int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = r.getDimensionPixelSize(resourceId);}
            }catch (Exception e){
                mStatusBarHeight =0;
            }
        }
        return mStatusBarHeight;
    }

    public static int getActionBarHeight(Context context) {
        if(mActionBarHeight==null)
        {
            // The first caller's theme fixes the cached value for every later call, whatever
            // context is passed then.
            try{
                int[] abSzAttr = new int[] { android.R.attr.actionBarSize };
                TypedArray a = context.getTheme().obtainStyledAttributes(abSzAttr);
                // A theme without the attribute yields the default 0; the float pixel size is
                // truncated to int.
                mActionBarHeight = (int) a.getDimension(0, 0);
                // Releases the TypedArray back to the framework after the value has been read.
                a.recycle();
            }catch (Exception e){
                mActionBarHeight =0;
            }
        }
        return mActionBarHeight;
    }

    public static void hideKeyBoard(AppCompatActivity activity, View implicitView){
        InputMethodManager imm= (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showMissingConnectionAlert(Context mContext){
        // Returns without showing anything while another dialog from this class is still open.
        if(DIALOG_SHOWING) return;
        DIALOG_SHOWING=true;
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.app_name))
                .setMessage(mContext.getResources().getString(R.string.connection_missing))
                .setPositiveButton(mContext.getResources().getString(R.string.btn_close), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing on dismiss, whether by the button or otherwise, lets the next
                        // dialog be shown.
                        DIALOG_SHOWING=false;
                    }
                })
                .show();
    }

    public static void showMessage(Context mContext, String title, String message){
        if(DIALOG_SHOWING) return;
        DIALOG_SHOWING=true;
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(mContext.getResources().getString(R.string.btn_close), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DIALOG_SHOWING=false;
                    }
                })
                .show();
    }

    /**
     * Open mail clients to send an email to the desired recipient
     */
    public static void sendEmail(Context mContext, String email) {
        // Null or empty address returns without starting anything.
        if (TextUtils.isEmpty(email)) return;
        // A mailto URI with ACTION_SENDTO offers only apps that handle that scheme; fromParts
        // encodes the address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        // NEW_TASK, also on the chooser that is started, lets this start from a non-Activity
        // context, such as the Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.emailChooser)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Open phone clients to submit a phone call on the desired number
     */
    public static void openDialer(Context mContext, String number) {
        // ACTION_CALL starts the call at once and needs the CALL_PHONE permission, which
        // ApplicationData checks or requests first; the number is appended unencoded.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Opens the user's default browser with given URL
     */
    public static void openBrowser(final Activity mContext, String url) {
        // The catch covers both a malformed URI and the lack of any app to open it, showing a
        // toast in either case.
        try {
            if (TextUtils.isEmpty(url)) return;
            if(!url.startsWith("http://")&&url.startsWith("www"))
                url="http://"+url;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mContext.startActivity(i);
        } catch (Exception exception) {
            Toast.makeText(mContext, R.string.error_addressnot_valid, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens maps application with navigation to location
     */
    public static void navigateTo(final LatLng destinationLatLng, final Activity context) {
        try {
            // Builds "google.navigation:q=lat,lng&mode=d", the Google Maps turn-by-turn scheme
            // with driving mode.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destinationLatLng.latitude + "," + destinationLatLng.longitude + "&mode=d");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(context, R.string.error_maps_not_found, Toast.LENGTH_LONG).show();
        } catch (Exception e)
        {
            Log.e(Constants.LOG_TAG,"navigateTo",e);
        }

    }

    /**
     * Substitutes standard Span with NoUnderlineClickableSpan in order to remove underline
     */
    private static void textInLinkClickable(SpannableStringBuilder spannable, URLSpan span, final GenericCallBack callback) {
        // Range and flags are read before the old span is removed, so the replacement covers
        // exactly the same text.
        int start = spannable.getSpanStart(span);
        int end = spannable.getSpanEnd(span);
        int flags = spannable.getSpanFlags(span);
        NoUnderlineClickableSpan clickable = new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The link's URL is ignored; every link in the text runs the same callback with a
                // null argument.
                if (callback != null)
                    callback.execute(null);
            }
        };
        spannable.setSpan(clickable, start, end, flags);
        // Removing the URLSpan keeps a tap from also opening the URL.
        spannable.removeSpan(span);
    }

    /**
     * When text has a link found it is substituted with clickable standard Span in order to call a given callback
     */
    public static void setSpanInTextView(final TextView textView, final String text, final GenericCallBack callBack) {
        // HTML anchors become URLSpans in the resulting Spanned text.
        Spanned spanned = Html.fromHtml(text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        // getSpans returns an array copy, so replacing spans inside the loop does not disturb the
        // iteration.
        for (URLSpan span : spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class))
            textInLinkClickable(spannableStringBuilder, span, callBack);
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not dispatch taps to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
