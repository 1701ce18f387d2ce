/*
 * Runs the app's main screen: a drawer menu opening from the end edge, a splash overlay, a bar
 * title and two fragment containers. Menu taps go through menuButtonClicked and changeScreen to
 * navigateTo, which finds or builds the screen's fragment, attaches a fresh presenter, records its
 * NavInfo in MainPresenter and makes it the Back handler. The pharmacy-search fragment sits in
 * content_frame, and the other screens go into content_frame_inner, which covers it and is hidden
 * on return. The first time the splash is hidden, a remote-config notice may be shown. NavInfo
 * survives recreation through the saved-state bundle, and map bounds arrive by EventBus into
 * shared application data.
 */
package com.branoza.federfarma.application.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.branoza.federfarma.BuildConfig;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.NoUnderlineClickableSpan;
import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.OnBackInterface;
import com.branoza.federfarma.application.activity.FABaseActivity;
import com.branoza.federfarma.application.events.OpenOrCloseBottomSheetEvent;
import com.branoza.federfarma.application.events.UpdateBoundsEvent;
import com.branoza.federfarma.application.model.NavInfo;
import com.branoza.federfarma.contatti.ContattiContract;
import com.branoza.federfarma.contatti.ContattiFragment;
import com.branoza.federfarma.contatti.ContattiPresenter;
import com.branoza.federfarma.credits.CreditsContract;
import com.branoza.federfarma.credits.CreditsFragment;
import com.branoza.federfarma.credits.CreditsPresenter;
import com.branoza.federfarma.faq.FAQContract;
import com.branoza.federfarma.faq.FAQFragment;
import com.branoza.federfarma.faq.FAQPresenter;
import com.branoza.federfarma.fav.FAVContract;
import com.branoza.federfarma.fav.FAVFragment;
import com.branoza.federfarma.fav.FAVPresenter;
import com.branoza.federfarma.numeriutili.NumeriUtiliContract;
import com.branoza.federfarma.numeriutili.NumeriUtiliFragment;
import com.branoza.federfarma.numeriutili.NumeriUtiliPresenter;
import com.branoza.federfarma.trovafarmacie.TrovaFarmacieContract;
import com.branoza.federfarma.trovafarmacie.TrovaFarmacieFragment;
import com.branoza.federfarma.trovafarmacie.TrovaFarmaciePresenter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends FABaseActivity implements MainContract.View {

    /**
     * Created in onCreate; it holds the current NavInfo, which the drawer listener, Back handling,
     * permission results and state saving all read.
     */
    MainPresenter mPresenter;
    DrawerLayout mDrawerLayout;
    /**
     * Splash overlay: it counts as showing only while VISIBLE, and removeSplash sets it to GONE.
     */
    View         splash;

    /**
     * The screen that navigateTo last showed, whether created or found by tag. While the drawer
     * is closed, it gets the first chance to consume Back.
     */
    OnBackInterface onBackInterface;

    /**
     * Sets or clears the given bits in the window's layout flags and then reapplies the
     * attributes. For example, flags 0x6 with bits 0x4 and on false become 0x2, and flags 0x1 with
     * bits 0x4 and on true become 0x5.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window       win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window draws its own status-bar background, uses dark status-bar icons and lays
        // content out behind the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Cleared so that the first search fragment built by navigateTo gets null bounds and true
        // as its second argument; UpdateBoundsEvents refill it later.
        getAppData().bounds = null;

        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        splash       = findViewById(R.id.splash);

        initCreditsInMenu();

        // Locked closed, so the user cannot swipe the menu open; only the openDrawer call in
        // onMenuClick opens it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {}

                @Override
                public void onDrawerOpened(View drawerView) {
                    setBarTitle(R.string.button_label_menu);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Restores the current screen's title from the presenter's NavInfo, which
                    // replaces the menu title set on open.
                    setBarTitle(mPresenter.getNavInfo().getMenuBarTitleRes());
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                        // Hides the soft keyboard on every state change, including the start of a
                        // drag.
                        ViewUtils.hideKeyBoard(MainActivity.this, mDrawerLayout);
                }
        });

        // Must exist before the NavInfo calls below and before any drawer callback reads
        // mPresenter.
        mPresenter = new MainPresenter(this, getAppData());

        // After recreation the screen saved by onSaveInstanceState comes back; on a first launch
        // the app starts on pharmacy search.
        if (savedInstanceState != null) {
            final NavInfo navInfo = (NavInfo)savedInstanceState.getSerializable("NAVINFO");
            mPresenter.setNavInfo(navInfo);
        } else {
            mPresenter.setNavInfo(getTrovaFarmacieNavInfo());
        }

        // Only when this returns true do the splash delay and the first screen start here;
        // otherwise the GPS branch of onRequestPermissionsResult starts them.
        if (getAppData().askForPermissionsAndGoOn(this)) {
            waitSplashThenGo();
            changeScreen(mPresenter.getNavInfo().getMenuCode());
        }

        // Runs after changeScreen, so the first title shown is the app name; the screen's own
        // title appears once the drawer closes or Back is pressed.
        setBarTitle(R.string.app_name);
    }

    /**
     * Fills the drawer credits with the version name and the build date, formatted
     * day/month/four-digit year from BUILD_TIME_STAMP milliseconds and rendered as HTML. It then
     * builds the terms-of-service label.
     */
    private void initCreditsInMenu(){
        String version = BuildConfig.VERSION_NAME;
        String dataBuild = new SimpleDateFormat("dd/MM/yyyy").format(new Date(BuildConfig.BUILD_TIME_STAMP));
        String text = String.format(getResources().getString(R.string.credits_3),version,dataBuild);
        TextView tv = mDrawerLayout.findViewById(R.id.credits_3);
        tv.setText(Html.fromHtml(text));

        TextView tos = mDrawerLayout.findViewById(R.id.tos_label);
        tosTextView(tos);
    }

    /**
     * Builds a label from a plain description followed by link text that opens the web address in
     * a browser through ACTION_VIEW; the link text is coloured and bold.
     */
    public void tosTextView(TextView source){
        final String description = "I termini di servizio (TOS) di Farmacia Aperta sono pubblicati al seguente indirizzo: ";
        final String url = "https://www.pharmacy-association.example/farmacia-aperta-termini-di-servizio/";
        final String simpleText = "Farmacia Aperta - Termini di servizio";

        SpannableStringBuilder cs = new SpannableStringBuilder(description);
        // start is the description's length, so every span covers only the appended link text.
        // With a 10-char description and 5-char link text, the range is 10 to 15, end exclusive.
        int start = cs.length();
        cs.append(simpleText);

        ClickableSpan clickableFa = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        };
        int end = start+ simpleText.length();
        cs.setSpan(clickableFa, start, end, 0);
        cs.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        }, start, end, 0);

        ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor ("#5FB5EB"));
        cs.setSpan(foreSpan, start, end, 0);

        cs.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan is drawn but taps on it are not delivered.
        source.setMovementMethod(LinkMovementMethod.getInstance());
        source.setText(cs, TextView.BufferType.SPANNABLE);
    }

    /**
     * Built the same way as tosTextView, with the sponsor's description, link text and address.
     */
    public void sponsorTextView(TextView source){
        final String description = "Realizzata anche grazie al supporto non condizionato di ";
        final String url = "https://partner.example/";
        final String simpleText = "EXAMPLE PARTNER";

        SpannableStringBuilder cs = new SpannableStringBuilder(description);
        int start = cs.length();
        cs.append(simpleText);

        ClickableSpan clickableFa = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        };
        int end = start+ simpleText.length();
        cs.setSpan(clickableFa, start, end, 0);
        cs.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        }, start, end, 0);

        ForegroundColorSpan foreSpan = new ForegroundColorSpan(Color.parseColor ("#5FB5EB"));
        cs.setSpan(foreSpan, start, end, 0);

        cs.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        source.setMovementMethod(LinkMovementMethod.getInstance());
        source.setText(cs, TextView.BufferType.SPANNABLE);
    }

    /**
     * Default screen when no state is saved; it is the same NavInfo that navigateTo records for
     * pharmacy search.
     */
    private NavInfo getTrovaFarmacieNavInfo() {
        return new NavInfo(TrovaFarmacieFragment.NAV_ID, R.id.button_trovaFarmacie, TrovaFarmacieFragment.NAV_TAG, R.string.button_label_farmacia_aperta);
    }

    /***
     * Chiude/apre il menu laterale
     * @param v La view puntata
     */
    public void onMenuClick(View v) {
        if (!mDrawerLayout.isDrawerOpen(Gravity.END))
            mDrawerLayout.openDrawer(Gravity.END);
        else
            mDrawerLayout.closeDrawer(Gravity.END);
    }

    /***
     * Chiude/apre il menu laterale e torna alla ricerca farmacie
     * @param v La view puntata
     */
    public void onMenuArrowClick(View v) {
        // The toggle opens a closed drawer as well as closing an open one, and then pharmacy
        // search is shown.
        onMenuClick(v);
        navigateTo(R.id.button_trovaFarmacie);
    }

    @Override
    public void removeSplash() {
        // Both waitSplashThenGo and the presenter's timer call it: the notice comes only once.
        if (splash != null && !splashIsShowing())
            return;
        if(splash != null)
            splash.setVisibility(View.GONE);

        // The settings allow a new fetch at most every 30 seconds; a fetch within that window is
        // served from the cache.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(30).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The listener is tied to this activity and is dropped when it stops. The "dialog" value
        // must be a JSON object with boolean visible and string title and message. A missing key
        // or bad JSON falls into the catch and shows the exception text as a toast, as a failed
        // fetch does.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(mFirebaseRemoteConfig.getString("dialog"));
                        Boolean visible = jsonObject.getBoolean("visible");
                        String title = jsonObject.getString("title");
                        String message = jsonObject.getString("message");
                        if(visible){
                            showMessage(title, message);
                        }
                    }catch (Exception e){
                        Toast.makeText(MainActivity.this,   e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this,   task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean splashIsShowing() {
        // INVISIBLE and GONE both count as not showing.
        return splash.getVisibility() == View.VISIBLE;
    }

    /**
     * Empty: the activity creates and keeps its own presenter in onCreate.
     */
    @Override
    public void setPresenter(MainContract.Presenter presenter) {
    }

    @Override
    public void setLoadingIndicator(boolean active) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // GPS granted sets USE_GPS, starts the splash delay and opens pharmacy search through its
        // menu button. Denied or cancelled, with empty results, clears USE_GPS and shows the
        // screen in the current NavInfo.
        switch (requestCode) {

            case Constants.GPS_PERMISSIONS_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ApplicationData.USE_GPS = true;
                    waitSplashThenGo();
                    final View view = findViewById(R.id.button_trovaFarmacie);
                    menuButtonClicked(view);
                } else {
                    ApplicationData.USE_GPS = false;
                    changeScreen(mPresenter.getNavInfo().getMenuCode());
                }
                break;
            }
            // Only a grant calls back into ApplicationData; a denial is ignored.
            case Constants.CALL_PERMISSIONS_REQUEST: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAppData().onDialPermissionResult();
                }
                break;
            }
        }
    }

    /**
     * The first screen is shown: the splash goes after SPLASH_INTERVAL ms, whether or not the
     * presenter's timer also runs.
     */
    private void waitSplashThenGo() {
        // Posted to the main looper, so removeSplash touches views on the UI thread; this delay is
        // not cancelled by onPause.
        new Handler(Looper.getMainLooper()).postDelayed(this::removeSplash, BuildConfig.SPLASH_INTERVAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume checks the auth token or restarts the splash timer, and onPause clears
        // whatever is still pending.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onBackPressed() {
        // Back order: with the drawer closed, the current screen may consume it first. Otherwise
        // an open drawer is closed. Otherwise pharmacy search closes its bottom sheet and does the
        // default Back, and any other screen returns to pharmacy search.
        if(!mDrawerLayout.isDrawerOpen(Gravity.END) && onBackInterface !=null) {
            if (onBackInterface.propagateBack(null)) {
                return;
            }
        }

        if (!closeMenuIfOpen()) {
            if (TrovaFarmacieFragment.NAV_TAG.equals(mPresenter.getNavInfo().getFragmentTag())) {
                EventBus.getDefault().post(new OpenOrCloseBottomSheetEvent(OpenOrCloseBottomSheetEvent.CLOSE));
                super.onBackPressed();
            } else {
                navigateTo(R.id.button_trovaFarmacie);
            }
        }
        // The title is refreshed on every path except the early return above.
        setBarTitle(mPresenter.getNavInfo().getMenuBarTitleRes());
    }

    /***
     * Chiude il menu laterale
     * @return true se il menu laterale era aperto
     */
    private boolean closeMenuIfOpen() {
        // The drawer was open, so the toggle in onMenuClick closes it.
        boolean wasOpened = mDrawerLayout.isDrawerOpen(Gravity.END);
        if (wasOpened)
            onMenuClick(mDrawerLayout);
        return wasOpened;
    }

    /***
     * Ritorna il presenter per l'attività
     * @return il presenter dell'attività
     */
    @Override
    public MainPresenter getActivityPresenter() {
        return mPresenter;
    }

    /***
     * Receive the click for the menu buttons and dispatch base on the view id
     */
    @Override
    public void menuButtonClicked(View view) {
        Log.e(Constants.LOG_TAG, "CLICKED MENU " + getResources().getResourceName(view.getId()));
        // The id must be a menu button id known to navigateTo; any other id shows nothing new, but
        // the drawer still closes.
        changeScreen(view.getId());
    }

    /***
     * Create and present the corresponding fragment, then close the side menu
     * @param menuCode TrovaFarmacie / NumeriUtili / FAQ / FavouritePharmaciesList / ..
     */
    private void changeScreen(int menuCode) {
        navigateTo(menuCode);
        closeMenuIfOpen();
    }

    /**
     * Returns the fragment now shown, or null for an unknown id. An unknown id leaves the NavInfo
     * and the Back handler unchanged.
     */
    public Fragment navigateTo(@NonNull final Integer id) {

        String tag = "";
        Fragment fragment = null;
        switch (id) {
            case R.id.button_trovaFarmacie: {
                Fragment f = getSupportFragmentManager().findFragmentByTag(TrovaFarmacieFragment.NAV_TAG);
                // A new search fragment replaces whatever is in content_frame. It gets the stored
                // bounds, and true when none are known yet.
                if(f == null) {
                    fragment = TrovaFarmacieFragment.newInstance(getAppData().bounds, getAppData().bounds == null);
                    mPresenter.setNavInfo(new NavInfo(TrovaFarmacieFragment.NAV_ID, R.id.button_trovaFarmacie, TrovaFarmacieFragment.NAV_TAG, R.string.button_label_farmacia_aperta));
                    onBackInterface = (TrovaFarmacieFragment)fragment;
                    ((TrovaFarmacieFragment)fragment).setPresenter(new TrovaFarmaciePresenter((TrovaFarmacieContract.View) fragment));
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment, mPresenter.getNavInfo().getFragmentTag());
                    transaction.commit();
                    return fragment;
                }else{
                    mPresenter.setNavInfo(new NavInfo(TrovaFarmacieFragment.NAV_ID, R.id.button_trovaFarmacie, TrovaFarmacieFragment.NAV_TAG, R.string.button_label_farmacia_aperta));
                    onBackInterface = (TrovaFarmacieFragment) f;
                    // The existing search fragment stays in content_frame; hiding the inner frame
                    // uncovers it.
                    findViewById(R.id.content_frame_inner).setVisibility(View.GONE);
                    return f;
                }
            }

            case R.id.button_numeriUtili: {
                fragment = getSupportFragmentManager().findFragmentByTag(NumeriUtiliFragment.NAV_TAG);
                // The fragment is reused by tag if it exists, but a new presenter is attached on
                // every visit.
                if(fragment == null) {
                    fragment = NumeriUtiliFragment.newInstance(null);
                }
                tag = NumeriUtiliFragment.NAV_TAG;
                mPresenter.setNavInfo(new NavInfo(NumeriUtiliFragment.NAV_ID, R.id.button_numeriUtili, NumeriUtiliFragment.NAV_TAG, R.string.button_label_numeriUtili));
                ((NumeriUtiliFragment)fragment).setPresenter(new NumeriUtiliPresenter((NumeriUtiliContract.View) fragment));
                break;
            }

            case R.id.button_faq: {
                fragment = getSupportFragmentManager().findFragmentByTag(FAQFragment.NAV_TAG);
                if(fragment == null) {
                    fragment = FAQFragment.newInstance(null);
                }
                tag = FAQFragment.NAV_TAG;
                mPresenter.setNavInfo(new NavInfo(FAQFragment.NAV_ID, R.id.button_faq, FAQFragment.NAV_TAG, R.string.button_label_faq));
                ((FAQFragment)fragment).setPresenter(new FAQPresenter((FAQContract.View) fragment));
                break;
            }

            case R.id.button_contatti: {
                fragment = getSupportFragmentManager().findFragmentByTag(ContattiFragment.NAV_TAG);
                if(fragment == null) {
                    fragment = ContattiFragment.newInstance(null);
                }
                tag = ContattiFragment.NAV_TAG;
                mPresenter.setNavInfo(new NavInfo(ContattiFragment.NAV_ID, R.id.button_contatti, ContattiFragment.NAV_TAG, R.string.button_label_contatti));
                ((ContattiFragment)fragment).setPresenter(new ContattiPresenter((ContattiContract.View) fragment));
                break;
            }

            case R.id.button_credits: {
                fragment = getSupportFragmentManager().findFragmentByTag(CreditsFragment.NAV_TAG);
                if(fragment == null) {
                    fragment = CreditsFragment.newInstance(null);
                }
                tag = CreditsFragment.NAV_TAG;
                mPresenter.setNavInfo(new NavInfo(CreditsFragment.NAV_ID, R.id.button_credits, CreditsFragment.NAV_TAG, R.string.button_label_credits));
                ((CreditsFragment)fragment).setPresenter(new CreditsPresenter((CreditsContract.View) fragment));
                break;
            }

            case R.id.button_farmaciePreferite: {
                fragment = getSupportFragmentManager().findFragmentByTag(FAVFragment.NAV_TAG);
                // Favourites is always rebuilt: any old instance is removed in its own transaction
                // before the new one replaces the inner frame.
                if(fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
                fragment = FAVFragment.newInstance(null);
                tag = FAVFragment.NAV_TAG;
                mPresenter.setNavInfo(new NavInfo(FAVFragment.NAV_ID, R.id.button_farmaciePreferite, FAVFragment.NAV_TAG, R.string.button_label_fav));
                ((FAVFragment)fragment).setPresenter(new FAVPresenter((FAVContract.View) fragment));
                break;
            }
        }

        // Shared tail for the inner screens: the fragment becomes the Back handler, replaces
        // content_frame_inner under its tag, and the frame is made visible over search.
        if(fragment != null) {
            onBackInterface = (OnBackInterface) fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame_inner, fragment, tag);
            findViewById(R.id.content_frame_inner).setVisibility(View.VISIBLE);
            transaction.commit();
            return fragment;
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so bounds events posted while the activity
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * BACKGROUND mode can run off the main thread; it only stores the bounds, which the next new
     * search fragment reads.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveUpdateBoundsEvent(UpdateBoundsEvent event) {
        getAppData().bounds = event.bounds;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back on recreation.
        outState.putSerializable("NAVINFO", mPresenter.getNavInfo());
    }

    @Override
    public String[] getFaqImagePathAndName() {
        return getAppData().getFaqImagePathAndName();
    }

    @Override
    public void setBarTitle(int resourceTitleId) {
        ((TextView) findViewById(R.id.bar_title)).setText(resourceTitleId);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The tapped view's tag must hold the number as a String; ApplicationData dials it, and a
     * granted CALL permission calls back into it.
     */
    public void callNumber(View v){
        getAppData().openDialer(this, (String)v.getTag());
    }
}
