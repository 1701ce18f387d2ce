/*
 * Shows pharmacies on a map with clustered markers, a horizontal snapping card list in a bottom
 * sheet, and popups for filters, a pharmacy's detail sheet and its weekly hours. The fragment is
 * the view half of a presenter contract: gestures, camera-idle events, searches and filter choices
 * go to the presenter, which calls back into updateList, updateMap, focusOnCoords and the
 * *Available methods to redraw. Startup runs from onViewCreated through an optional GPS settings
 * check and initLocationHolder to _onGPSChecked, which waits for the map to load before building
 * the cluster manager and map listeners. One popupWindow field holds the open popup, and back
 * presses or close buttons clear it. The presenter's map state and its reload-on-idle flag decide
 * when a settled camera reloads the list and moves the camera again.
 */
package com.branoza.federfarma.trovafarmacie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.GenericCallBack;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.BaseView;
import com.branoza.federfarma.application.FAApplication;
import com.branoza.federfarma.application.activity.FABaseActivity;
import com.branoza.federfarma.application.activity.main.MainPresenter;
import com.branoza.federfarma.application.events.CloseSchedaEvent;
import com.branoza.federfarma.application.events.OpenOrCloseBottomSheetEvent;
import com.branoza.federfarma.application.events.OpenSchedaEvent;
import com.branoza.federfarma.application.events.RefreshFavEvent;
import com.branoza.federfarma.application.events.RemoveFavEvent;
import com.branoza.federfarma.application.events.UpdateBoundsEvent;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.FarmacieCluster;
import com.branoza.federfarma.application.model.farmacie.ServiziDisponibili;
import com.branoza.federfarma.application.model.farmacie.Servizio;
import com.branoza.federfarma.application.model.orari.OrariResponse;
import com.branoza.federfarma.application.widgets.CustomScrollView;
import com.branoza.federfarma.application.widgets.LazyTextView;
import com.branoza.federfarma.application.widgets.LazyTextViewDirectionsTask;
import com.branoza.federfarma.application.widgets.SearchEditText;
import com.branoza.federfarma.application.widgets.SnapHelperSingleItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends the map fragment so that the map view it creates can be placed inside this fragment's
 * own layout, under the search field, buttons and bottom sheet.
 */
public class TrovaFarmacieFragment extends SupportMapFragment implements TrovaFarmacieContract.View {
    public static final String NAV_TAG = "TrovaFarmacieFragment";
    public static final int NAV_ID = 1;
    public static final String IS_FIRST_START = "IS_FIRST_START";
    public static final String BOUNDARIES = "boundaries";
    /**
     * Duration in milliseconds of the camera animation that focusOnCoords starts when a marker is
     * tapped.
     */
    public static final int ON_MARKER_CLICK_ANIMATION_INTERVAL = 300;
    /**
     * Set by onViewCreated when nothing was injected through setPresenter. Most methods use it
     * without a null check, so clicks and map callbacks depend on it being set first.
     */
    TrovaFarmacieContract.Presenter mPresenter;
    /**
     * The popup currently on screen, or null. propagateBack and onCloseSchedaEvent dismiss it and
     * set it back to null, and the filter and detail popups refuse to open while it is set.
     */
    FiltersDialogPopup popupWindow;
    /**
     * Assigned only after the map has loaded in _onGPSChecked, or earlier by moveCamera, so it
     * stays null while the map is still loading.
     */
    GoogleMap map;
    View myLocation;
    FarmacieClusterManager<FarmacieCluster> mClusterManager;
    /**
     * Measured once after the first layout pass in onViewCreated. It is then used as the card
     * list's minimum height.
     */
    private int mapHeight = 0;
    View filtersIcon;
    TextView filtersBadge;
    SearchEditText searchField;
    View searchFieldContainer;
    View listProgress;
    MainPresenter mMainPresenter;
    RecyclerView list;
    /**
     * Behavior attached to the bottom sheet view. Its getUpByMarkerTouch flag is set by a marker
     * tap and read by updateList to decide whether to expand the sheet once the new list arrives.
     */
    FarmacieBottomSheetManager bottomSheetBehavior;
    SnapHelper snapHelper;
    /**
     * These belong to the filter popup and stay null until it has been opened once, so
     * resetFilterButtons and the Apply listener depend on that popup having been built.
     */
    CheckBox checkbox_showClosed, checkbox_showOnlyBookable;
    /**
     * Working copy of the services list, taken from presenter.cloneServices each time the filter
     * popup is requested. Checkbox edits change only this copy, and the presenter receives a
     * further clone of it only on Apply or reset.
     */
    ServiziDisponibili locServDisponibili;
    /**
     * Format of the date string kept as filterSearch's plain tag: year-month-day, then 24-hour
     * time with seconds. The date and time pickers parse it back.
     */
    SimpleDateFormat fullDateSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Short weekday, day and month name for the searchDate label. timeSdf gives 24-hour hours and
     * minutes for searchTime.
     */
    SimpleDateFormat dateSdf = new SimpleDateFormat("E dd MMM");
    SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");

    /**
     * Listens for airplane-mode changes between onCreateView, which registers it, and onDestroy,
     * which unregisters it. Only the switch to airplane mode on reaches the presenter, with a
     * callback that does nothing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The platform sends the new airplane-mode setting in the "state" extra, and it is
            // true when the mode has just been turned on.
            if (intent.getExtras().getBoolean("state")) {
                if (mPresenter != null)
                    mPresenter.airplaneModeOn(new GenericCallBack() {
                        @Override
                        public Object execute(Object o) throws RuntimeException {
                            return null;
                        }
                    });
            }
        }
    };
    /**
     * The Apply button of the filter popup. Its plain tag holds the chosen date-time string, and
     * its R.id.filter_type tag holds the filter kind. Apply calls applyFilter only when both are
     * set.
     */
    View filterSearch;
    TextView searchDate, searchTime, filterSearch1H, filterSearch2H, filterSearchFrom18;
    /**
     * Kind of the last date filter applied, kept between openings of the popup so that
     * initFilterSearchValue can restore it. resetDateFilters clears it.
     */
    String selectedFilterTag;
    /**
     * Root view of the bottom sheet. Besides its own use, it is passed as the view whose window
     * the keyboard is hidden from.
     */
    View bottomSheet;

    @Override
    public void showDialog(BaseView.DialogTypes dialogType, Integer title, Integer message) {
        ((FABaseActivity) getActivity()).showDialog(dialogType, title, message);
    }

    @Override
    public void showMessage(String title, String message) {
        ((FABaseActivity) getActivity()).showMessage(title, message);
    }

    /**
     * Boundaries are stored only when non-null, and onViewCreated checks containsKey, so passing
     * null leaves the presenter's own boundaries in place. The first-start flag is always stored
     * and is read back by onGPSChecked.
     */
    public static TrovaFarmacieFragment newInstance(Parcelable boundaries, boolean isFirstStart) {
        TrovaFarmacieFragment fragment = new TrovaFarmacieFragment();
        Bundle args = new Bundle();
        if (boundaries != null)
            args.putParcelable(BOUNDARIES, boundaries);
        args.putBoolean(IS_FIRST_START, isFirstStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the @Subscribe handlers active for
        // the fragment's whole life, including while its view is destroyed and recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent creates the map view. It is then inserted at index 0 of ffmapContainer, so it
        // is drawn first and the container's other children appear on top of it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // Registered on the context on every onCreateView but unregistered only in onDestroy.
        // onDestroy wraps the unregister call in a try block.
        getContext().registerReceiver(receiver, intentFilter);
        rootView.setTag("ffmap");
        RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.layout_trova_farmacie, container, false);
        RelativeLayout ffmapContainer = contentView.findViewById(R.id.ffmapContainer);
        // The "ffmap" tag set just above marks the map view inside the custom layout.
        ffmapContainer.addView(rootView, 0);

        myLocation = contentView.findViewById(R.id.myLocation);

        filtersIcon = contentView.findViewById(R.id.filtersIcon);
        filtersBadge = contentView.findViewById(R.id.filtersBadge);

        // The custom my-location button stays inactive until activateMyLocationButton runs after
        // the map has loaded.
        myLocation.setActivated(false);
        // On first creation mPresenter is still null here, so setFiltersBadge counts zero and
        // hides the badge.
        setFiltersBadge();

        // The filter popup gets a close callback that does nothing, and an expanded bottom sheet
        // is collapsed when the popup opens.
        filtersIcon.setOnClickListener(v -> {
            showNewFilterPagePopup(new GenericCallBack() {
                @Override
                public Object execute(Object o) throws RuntimeException {
                    return null;
                }
            });
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });

        listProgress = contentView.findViewById(R.id.listProgress);
        listProgress.setVisibility(View.VISIBLE);
        searchField = contentView.findViewById(R.id.searchField);

        // Only the keyboard's search action is consumed. Returning false for any other action
        // leaves it to default handling.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //forza lo stato per la ricerca
                mPresenter.setMapState(Constants.MAPS_STATE_SEARCH);
                mPresenter.setDownloadListOnMapIdle(true);
                // Cleared so that the list arriving after a typed search does not expand the
                // bottom sheet as a marker tap would.
                bottomSheetBehavior.getUpByMarkerTouch = false;
                searchAddress(v.getText().toString(), false);
                searchField.clearFocus();
                return true;
            }

            return false;
        });

        bottomSheet = contentView.findViewById(R.id.bottom_sheet_root);
        list = contentView.findViewById(R.id.list);

        // Cards scroll sideways, and the snap helper attached below settles one card at a time in
        // the centre.
        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        snapHelper = new SnapHelperSingleItem();
        snapHelper.attachToRecyclerView(list);

        // When scrolling stops on a list of two or more cards, the card the snap helper centred is
        // reported to the presenter with its position and title view. A single card never triggers
        // the report.
        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1) {
                    try {
                        View snapView = snapHelper.findSnapView(list.getLayoutManager());
                        int pos = list.getLayoutManager().getPosition(snapView);

                        View view = snapView.findViewById(R.id.ragSoc);

                        mPresenter.onCardScrolled(view, pos, (TrovaFarmaciePresenter.FarmacieAdapter) list.getAdapter());
                    } catch (Exception e) {
                        Log.e(Constants.LOG_TAG, "Exception, e");
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The layout must declare a FarmacieBottomSheetManager as the bottom sheet's behavior, or
        // this cast fails.
        bottomSheetBehavior = (FarmacieBottomSheetManager) ((CoordinatorLayout.LayoutParams) contentView.findViewById(R.id.bottom_sheet_root).getLayoutParams()).getBehavior();

        return contentView;
    }

    /**
     * Collapses an expanded sheet, hands the text, the current map and moveToCenter to the
     * presenter's search, then hides the keyboard. The presenter's later list and camera updates
     * come back through updateList and updateMap.
     */
    private void searchAddress(String address, boolean moveToCenter) {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mPresenter.searchAddress(getActivity(), address, map, moveToCenter);
        ViewUtils.hideKeyBoard((AppCompatActivity) getActivity(), bottomSheet);
    }

    /**
     * Each listener returned has its own enabled flag. On a view that is not activated, a click
     * resets the date filter with empty strings and reloads the list, at most once every 2000 ms.
     * On an activated view, while no filter popup is showing, a click collapses the sheet and
     * clears focus.
     */
    private View.OnClickListener getOrariOCL() {
        return new View.OnClickListener() {

            boolean enabled = true;

            @Override
            public void onClick(View v) {
                // Runs before the throttle check, so even a click ignored inside the 2-second
                // window still asks for a list reload on the next camera idle.
                mPresenter.setDownloadListOnMapIdle(true);
                if (!v.isActivated()) {
                    if (enabled) {
                        enabled = false;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                enabled = true;
                            }
                        }, 2000);
                        // Empty kind and date strings are passed to the presenter to drop any date
                        // filter. updateFilterAndList then reloads the list with the previous map
                        // state.
                        mPresenter.applyFilter("", "");
                        updateFilterAndList(map);
                    }
                } else if (!FiltersDialogPopup.SHOWING) {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    View focused = getActivity().getCurrentFocus();
                    if (focused != null)
                        focused.clearFocus();
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A presenter injected earlier through setPresenter is kept, and a new one is built only
        // when none is set.
        if (mPresenter == null)
            setPresenter(new TrovaFarmaciePresenter(this));

        // The host must be a FABaseActivity whose activity presenter is a MainPresenter, or these
        // casts fail.
        mMainPresenter = (MainPresenter) ((FABaseActivity) getActivity()).getActivityPresenter();
        mMainPresenter.setBarTitle(R.string.button_label_farmacia_aperta);

        // Posted so that it runs after layout, when the measured height is no longer zero. The
        // list's minimum height and both bottom-sheet heights depend on that value.
        view.post(() -> {
            mapHeight = view.getMeasuredHeight();
            list.setMinimumHeight(mapHeight);
            bottomSheetBehavior.setHeight(getResources());
            bottomSheetBehavior.setActualHeight(bottomSheet);
        });

        // The search container belongs to the activity's layout, not this fragment's. Its top
        // margin is set to the double_lenght dimension.
        searchFieldContainer = getActivity().findViewById(R.id.searchFieldContainer);
        int desiredTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.double_lenght);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchFieldContainer.getLayoutParams();
        params.setMargins(0, desiredTopMargin, 0, 0);

        // Boundaries passed to newInstance override the presenter's own before the location setup
        // below reads them through getBoundaries.
        if (getArguments().containsKey(BOUNDARIES))
            mPresenter.setBoundaries((LatLngBounds) getArguments().getParcelable(BOUNDARIES));

        // getAppData depends on the fragment being attached, which it is during onViewCreated.
        boolean gpsPermissionOk = getAppData().gpsPermissionOk();

        // Without location permission, or when bounds are already stored in the app data, setup
        // goes straight to onGPSChecked. Otherwise the presenter first checks the device's GPS
        // settings.
        if (!gpsPermissionOk || getAppData().bounds != null) {
            onGPSChecked(gpsPermissionOk);
        } else
            goForGPS(gpsPermissionOk);
    }

    /**
     * Starts from the date held in filterSearch's tag and keeps its hour and minute. After a date
     * is picked, the value is stored as a custom filter and the time picker opens on that day. A
     * missing or unparsable tag is logged and no dialog appears.
     */
    private void showDatePickerDialog() {
        try {
            GregorianCalendar currentDate = new GregorianCalendar();
            // The tag is written by getFilterDate when the popup initialises, so this depends on
            // initnewDateFilters having run for the current popup.
            currentDate.setTime(fullDateSdf.parse((String) filterSearch.getTag()));
            final int year = currentDate.get(Calendar.YEAR);
            final int month = currentDate.get(Calendar.MONTH);
            final int day = currentDate.get(Calendar.DAY_OF_MONTH);
            final int hour = currentDate.get(Calendar.HOUR_OF_DAY);
            final int minute = currentDate.get(Calendar.MINUTE);
            DatePickerDialog.OnDateSetListener listener = (datePicker, year1, monthOfYear, dayOfMonth) -> {
                GregorianCalendar newDate = new GregorianCalendar();
                newDate.set(Calendar.YEAR, year1);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                newDate.set(Calendar.HOUR_OF_DAY, hour);
                newDate.set(Calendar.MINUTE, minute);

                getFilterDate(Constants.FILTER_custom, newDate, false);

                showTimePickerDialog(newDate);
            };
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    listener, year, month, day);
            // The earliest selectable day is today, measured from one second before the current
            // instant.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            Calendar calendar = Calendar.getInstance();
            // The latest selectable day is seven days from now. Opened on a Monday, the last
            // pickable day is the following Monday.
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception, e");
        }
    }

    /**
     * When now is null, the time picker starts from the date in filterSearch's tag. The picked
     * time is applied to that day and stored as a custom filter. On today, an hour earlier than
     * the current hour is replaced by the current time and a toast is shown.
     */
    public void showTimePickerDialog(GregorianCalendar now) {
        try {
            if (now == null) {
                now = new GregorianCalendar();
                now.setTime(fullDateSdf.parse((String) filterSearch.getTag()));
            }
            final int hour = now.get(Calendar.HOUR_OF_DAY);
            final int minute = now.get(Calendar.MINUTE);
            GregorianCalendar actualDate = new GregorianCalendar();
            actualDate.setTime(new Date());
            // Despite its name, isSameTime is true when the chosen day is today, since only year,
            // month and day are compared.
            final boolean isSameTime = now.get(Calendar.YEAR) == actualDate.get(Calendar.YEAR) && now.get(Calendar.MONTH) == actualDate.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) == actualDate.get(Calendar.DAY_OF_MONTH);
            // Copied into an effectively final local so the listener lambda can capture it after
            // the reassignment above.
            GregorianCalendar finalNow = now;
            TimePickerDialog.OnTimeSetListener listener = (view, hourOfDay, minute1) -> {
                int hh = hourOfDay;
                int mm = minute1;
                // Only the hour is compared. At 15:40, picking 14:10 today becomes 15:40 with a
                // toast, while 15:05 is kept as 15:05.
                if (isSameTime && hourOfDay < actualDate.get(Calendar.HOUR_OF_DAY)) {
                    hh = actualDate.get(Calendar.HOUR_OF_DAY);
                    mm = actualDate.get(Calendar.MINUTE);
                    //orario non valido
                    Toast.makeText(getActivity(), R.string.time_range_msg, Toast.LENGTH_SHORT).show();
                }
                GregorianCalendar newDate = new GregorianCalendar();
                newDate.set(Calendar.YEAR, finalNow.get(Calendar.YEAR));
                newDate.set(Calendar.MONTH, finalNow.get(Calendar.MONTH));
                newDate.set(Calendar.DAY_OF_MONTH, finalNow.get(Calendar.DAY_OF_MONTH));
                newDate.set(Calendar.HOUR_OF_DAY, hh);
                newDate.set(Calendar.MINUTE, mm);
                getFilterDate(Constants.FILTER_custom, newDate, false);
            };
            // Shows a 12- or 24-hour clock according to the device setting.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                    listener, hour, minute, DateFormat.is24HourFormat(getActivity())) {
            };
            timePickerDialog.show();
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception, e");
        }
    }

    /**
     * The "from 18" button is clickable only before 18:00 today. When no filter kind is set on the
     * Apply button yet, the last applied kind is restored, or "now" if there is none.
     */
    private void initFilterSearchValue() {
        filterSearchFrom18.setEnabled(checkIfBefore1800());
        //imposta la data
        if (filterSearch.getTag(R.id.filter_type) == null) {
            // Passing true as the last argument lets a stored custom filter restore its exact
            // saved date inside getFilterDate.
            getFilterDate(TextUtils.isEmpty(selectedFilterTag) ? "now" : selectedFilterTag, null, true);
        }
    }

    /**
     * True until 18:00:00 today, because the seconds of the comparison time are zeroed. At 17:59
     * it returns true; at 18:00 and later it returns false.
     */
    private boolean checkIfBefore1800() {
        GregorianCalendar now = new GregorianCalendar();
        GregorianCalendar eighteenOClock = new GregorianCalendar();
        eighteenOClock.set(Calendar.HOUR_OF_DAY, 18);
        eighteenOClock.set(Calendar.MINUTE, 0);
        eighteenOClock.set(Calendar.SECOND, 0);

        return now.before(eighteenOClock);
    }

    /**
     * Clears the date filter, both checkboxes and every selected service, then hands the presenter
     * a clone of the cleared working copy. resetDateFilters already resets the presenter's date
     * filter, with no Apply needed.
     */
    void resetFilterButtons(ViewGroup serviziLayout) {
        resetDateFilters();
        checkbox_showClosed.setChecked(false);
        checkbox_showOnlyBookable.setChecked(false);
        // Service rows sit at child i+1 because servicesList holds one view before them.
        // Unchecking a box fires its listener, which flips the service's selected flag back to
        // false before the clone is taken.
        for (int i = 0; i < locServDisponibili.size(); i++) {
            if (locServDisponibili.get(i).isSelected()) {
                ((CheckBox) serviziLayout.getChildAt(i + 1).findViewById(R.id.cb)).setChecked(false);
            }
        }
        // If the bookable-only box was checked, unchecking it above has already cleared every
        // service box through its listener, so the loop had nothing left to clear.
        mPresenter.setServiziDisponibili(locServDisponibili.cloneServiziDisponibili());
    }

    /**
     * Sets the chosen moment and kind on the Apply button's tags, writes the date and time labels,
     * and colours the matching preset button green. newDate is changed in place when one is given;
     * otherwise the current time is used.
     */
    private void getFilterDate(String filterType, GregorianCalendar newDate, boolean isInitObject) {
        GregorianCalendar now;
        if (newDate == null)
            now = new GregorianCalendar();
        else
            now = newDate;
        // Any kind not listed falls through the default label into the custom branch.
        switch (filterType) {
            case Constants.FILTER_from18:
                // Keeps the day of now and moves the time to 18:00, leaving the seconds as they
                // were.
                now.set(Calendar.HOUR_OF_DAY, 18);
                now.set(Calendar.MINUTE, 0);
                filterSearch.setTag(R.id.filter_type, Constants.FILTER_from18);
                filterSearch.setTag(fullDateSdf.format(now.getTime()));
                searchDate.setText(dateSdf.format(now.getTime()));
                searchTime.setText(timeSdf.format(now.getTime()));
                searchDate.setTextColor(getResources().getColor(R.color.black));
                searchTime.setTextColor(getResources().getColor(R.color.black));
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.farma_green : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.black));
                filterSearch2H.setTextColor(getResources().getColor(R.color.black));
                break;
            case Constants.FILTER_1h:
                // Adding hours can cross midnight: 23:30 plus one hour gives 00:30 on the next
                // day, and the date label follows.
                now.add(Calendar.HOUR_OF_DAY, 1);
                filterSearch.setTag(R.id.filter_type, Constants.FILTER_1h);
                filterSearch.setTag(fullDateSdf.format(now.getTime()));
                searchDate.setText(dateSdf.format(now.getTime()));
                searchTime.setText(timeSdf.format(now.getTime()));
                searchDate.setTextColor(getResources().getColor(R.color.black));
                searchTime.setTextColor(getResources().getColor(R.color.black));
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.black : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.farma_green));
                filterSearch2H.setTextColor(getResources().getColor(R.color.black));
                break;
            case Constants.FILTER_2h:
                now.add(Calendar.HOUR_OF_DAY, 2);
                filterSearch.setTag(R.id.filter_type, Constants.FILTER_2h);
                filterSearch.setTag(fullDateSdf.format(now.getTime()));
                searchDate.setText(dateSdf.format(now.getTime()));
                searchTime.setText(timeSdf.format(now.getTime()));
                searchDate.setTextColor(getResources().getColor(R.color.black));
                searchTime.setTextColor(getResources().getColor(R.color.black));
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.black : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.black));
                filterSearch2H.setTextColor(getResources().getColor(R.color.farma_green));
                break;
            // The "now" case sets no filter_type tag, so if none was set before, Apply does not
            // call applyFilter for it.
            case "now":
                filterSearch.setTag(fullDateSdf.format(now.getTime()));
                searchDate.setText(dateSdf.format(now.getTime()));
                searchTime.setText(timeSdf.format(now.getTime()));
                searchDate.setTextColor(getResources().getColor(R.color.black));
                searchTime.setTextColor(getResources().getColor(R.color.black));
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.black : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.black));
                filterSearch2H.setTextColor(getResources().getColor(R.color.black));
                break;
            // The default label shares the custom branch, so unknown kinds are stored as custom.
            default:
            case Constants.FILTER_custom:
                // Only while the popup initialises with a stored custom filter is the presenter's
                // saved date string used instead of the current time. A parse failure is logged
                // and the current time is kept.
                if (isInitObject && mPresenter.getActualDateFilter() != null && mPresenter.getActualDateFilter().getFilterValue().equals(Constants.FILTER_custom)) {
                    try {
                        now.setTime(fullDateSdf.parse(mPresenter.getDateFilter()));
                    } catch (Exception e) {
                        Log.e(Constants.LOG_TAG, "Eccezione", e);
                    }
                }
                filterSearch.setTag(R.id.filter_type, Constants.FILTER_custom);
                filterSearch.setTag(fullDateSdf.format(now.getTime()));
                searchDate.setText(dateSdf.format(now.getTime()));
                searchDate.setTextColor(getResources().getColor(R.color.farma_green));
                searchTime.setTextColor(getResources().getColor(R.color.farma_green));
                searchTime.setText(timeSdf.format(now.getTime()));
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.black : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.black));
                filterSearch2H.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * The presenter checks the GPS settings using this fragment. Setup then continues in
     * onGPSChecked, either through the callback or through onActivityResult.
     */
    private void goForGPS(boolean gpsPermissionOk) {
        mPresenter.checkForGPS(this, o -> {
            onGPSChecked(gpsPermissionOk);
        });
    }

    /**
     * Location may be used by initLocationHolder only on the first start. With permission, map
     * setup runs only from its callback. Without permission it runs at once, using the value
     * returned as ccdone.
     */
    private void onGPSChecked(boolean gpsPermissionOk) {
        boolean ccdone = mPresenter.initLocationHolder(getActivity(),
                getArguments().getBoolean(IS_FIRST_START) ? gpsPermissionOk : false,
                mPresenter.getBoundaries(),
                o -> {
                    _onGPSChecked(gpsPermissionOk, true);
                    return true;
                });

        // This direct call covers the case where no location is sought, so the map is still set up
        // even if the holder never calls back.
        if (!gpsPermissionOk)
            _onGPSChecked(gpsPermissionOk, ccdone);
    }

    /**
     * Obtains the map asynchronously, warns when there is no connection while continuing anyway,
     * and waits for the map-loaded callback before styling it and wiring every listener. The map
     * field is assigned only there.
     */
    private void _onGPSChecked(boolean gpsPermissionOk, boolean ccdone) {
        getMapAsync(googleMap -> {
            // The connection dialog does not stop the map setup that follows.
            if (!ApplicationData.checkConnection(getContext()))
                showDialog(BaseView.DialogTypes.CONNECTION_ERROR, null, null);

            // Listeners and clustering are set up only once tiles have loaded, so earlier calls
            // that check for a null map do nothing.
            googleMap.setOnMapLoadedCallback(() -> {
                setMapStyle(googleMap);

                map = googleMap;
                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(false);

                //serve per l'istanziazione della mappa
                if (gpsPermissionOk) {
                    // Showing the device location layer needs the location permission, hence the
                    // guard. The map's own button is hidden and the custom myLocation view is
                    // wired instead, without being clicked.
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    activateMyLocationButton(false);
                }

                // The presenter is told the map is ready only when the location holder has
                // finished. Its argument is true when there is no permission.
                if (ccdone)
                    mPresenter.onMapAvailable(!gpsPermissionOk);

                //senza il contesto del fragment, non va avanti
                if (getActivity() == null)
                    return;
                // Built only while the fragment is still attached. The cluster manager is given
                // doOnCameraIdle as its idle callback, so each time the camera settles, the list
                // may be reloaded.
                mClusterManager = new FarmacieClusterManager<>(getActivity(),
                        map,
                        new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                doOnCameraIdle(map);
                            }
                        });

                // On a cluster-item tap, every item's marker is redrawn by the renderer. Returning
                // false lets default handling continue.
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<FarmacieCluster>() {
                    @Override
                    public boolean onClusterItemClick(FarmacieCluster farmacieCluster) {
                        bottomSheetBehavior.getUpByMarkerTouch = false;
                        FarmacieClusterRenderer renderer = (FarmacieClusterRenderer) mClusterManager.getRenderer();
                        for (FarmacieCluster f : mClusterManager.getAlgorithm().getItems())
                            renderer.updateMarker(f);
                        return false;
                    }
                });
                // The map's idle events go to the cluster manager, which reclusters and passes
                // them on to the callback given above.
                map.setOnCameraIdleListener(mClusterManager);
                // A marker's snippet holds the pharmacy id as decimal text, and an empty snippet
                // means no id. Setting getUpByMarkerTouch makes the next updateList expand the
                // sheet. Returning true suppresses the map's default info window and camera move.
                map.setOnMarkerClickListener(marker -> {
                    bottomSheetBehavior.getUpByMarkerTouch = true;
                    focusOnCoords(marker.getPosition(), null, TextUtils.isEmpty(marker.getSnippet()) ? null : Integer.valueOf(marker.getSnippet()), true, true);
                    return true;
                });
                // Clustering changes are applied without animation.
                mClusterManager.setAnimation(false);

                // Only camera moves started by a user gesture clear the selection, ask for a
                // reload when the camera settles and collapse the sheet. Moves started by
                // animateCamera in this class leave them alone.
                map.setOnCameraMoveStartedListener(i -> {
                    if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                        mPresenter.setCurrentSelected(null);
                        bottomSheetBehavior.getUpByMarkerTouch = false;
                        mPresenter.setDownloadListOnMapIdle(true);
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });

                // Without permission, the map is cleared and put in search state, and the search
                // for "Milano" with moveToCenter true gives the map its starting area.
                if (!gpsPermissionOk) {
                    map.clear();
                    mPresenter.setMapState(Constants.MAPS_STATE_SEARCH);
                    mPresenter.setDownloadListOnMapIdle(true);
                    bottomSheetBehavior.getUpByMarkerTouch = false;
                    // moveToCenter is true here, unlike a typed search.
                    searchAddress("Milano", true);
                    searchField.clearFocus();
                    activateMyLocationButton(false);
                }
            });
        });

    }

    /**
     * Marks the button active and installs its click handler. Without permission, the handler
     * shows an alert. With permission, it switches to user-position state, clears the search and
     * selection, then reloads the list or, when no location is known yet, restarts the GPS check.
     * performClick runs that handler immediately.
     */
    private void activateMyLocationButton(boolean performClick) {
        myLocation.setActivated(true);
        myLocation.setOnClickListener((v) -> {
            if (!getAppData().gpsPermissionOk()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getResources().getString(R.string.warning))
                        .setMessage(getString(R.string.mylocation_not_available_gps_check))
                        .setPositiveButton(getContext().getResources().getString(R.string.btn_ok), null)
                        .show();
            } else {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mPresenter.setMapState(Constants.MAPS_STATE_USER_POSITION);
                mPresenter.setCurrentSelected(null);
                // Read before the reload flag and search reset, and used only to choose between
                // reloading the list and restarting the GPS check.
                LatLng lastKnownLocation = mPresenter.getLastKnownLocation();
                mPresenter.setDownloadListOnMapIdle(true);
                searchField.setText("");
                mPresenter.resetLastSearch(false);
                bottomSheetBehavior.getUpByMarkerTouch = false;
                // A known last location is enough to reload. downloadList gets
                // CUSTOM_INSTRUCTION_NONE, leaving centring to the presenter and updateMap.
                if (lastKnownLocation != null) {
                    mPresenter.downloadList(Constants.CUSTOM_INSTRUCTION_NONE);
                    this.myLocation.setActivated(true);
                } else if (this.myLocation.isActivated()) {
                    Toast.makeText(getActivity(), getString(R.string.mylocation_not_available), Toast.LENGTH_SHORT).show();
                    goForGPS(getAppData().gpsPermissionOk());
                }
            }
        });
        // Every call in this class passes false, so the handler is installed without being run.
        if (performClick) {
            myLocation.performClick();
        }
    }

    /**
     * Carica lo stile della mappa.
     */
    private void setMapStyle(GoogleMap map) {
        try {
            // A false result means the map rejected the style resource. The failure is only
            // logged, and the map keeps its default style.
            boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style));
            if (!success) {
                Log.d(Constants.LOG_TAG, "Errore nel caricamento dello stile della mappa");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(Constants.LOG_TAG, "Map style non trovato", e);
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione nel settare lo stile della mappa " + map + " " + getActivity(), e);
        }
    }

    /**
     * Porta la visuale di google maps sulle coordinate specificate
     */
    @Override
    public void focusOnCoords(LatLng latLng, Integer zoom, Integer idFarmacia, boolean performZoom, boolean centrate) {
        // Moves the camera to a tapped marker, then selects the pharmacy and centres its card in
        // the list. No list scroll happens for the search marker, which shows the searched address
        // instead. Both finish and cancel clear the presenter's reload-on-idle flag.
        Projection projection = map.getProjection();
        ViewUtils.hideKeyBoard((AppCompatActivity) getActivity(), bottomSheet);
        // The conversion to a screen point and back uses no offset, so the coordinate comes back
        // unchanged apart from projection rounding.
        Point p = projection.toScreenLocation(latLng);

        Point lowerNewPoint = new Point(p.x, p.y);
        latLng = projection.fromScreenLocation(lowerNewPoint);

        // When the current zoom is at or below SUPERZOOM, the camera zooms in to SUPERZOOM. When
        // it is already closer, it only pans, so the user's deeper zoom is kept.
        map.animateCamera(map.getCameraPosition().zoom > FarmacieClusterManager.SUPERZOOM ? CameraUpdateFactory.newLatLng(latLng)
                        : CameraUpdateFactory.newLatLngZoom(latLng, FarmacieClusterManager.SUPERZOOM),
                ON_MARKER_CLICK_ANIMATION_INTERVAL, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // This clears the reload-on-idle flag before it is tested below, so the
                        // list-scroll branch runs unless performZoom is true and the flag has been
                        // set again in between.
                        stopZoomingAndLoading();
                        //questa parte scrolla alla farmacia specificata
                        if (idFarmacia != null)
                            mPresenter.setCurrentSelected(new Farmacia(idFarmacia));

                        //aggiorna la lita solamente se non si è in scrolling
                        if (!mPresenter.isDownloadListOnMapIdle() || !performZoom) {
                            // SEARCH_MARKER_ID marks the searched-address marker, which has no
                            // card. Its address is shown as a toast instead.
                            if (idFarmacia != null && idFarmacia == TrovaFarmaciePresenter.SEARCH_MARKER_ID) {
                                showSearchAddress();
                                return;
                            }
                            // scrollToPosition only brings the card into view. After layout, the
                            // snap helper's distance to the final snap position is scrolled so the
                            // card ends up centred, just as after a swipe.
                            list.scrollToPosition(mPresenter.getPositionFromId(idFarmacia));
                            list.post(() -> {
                                View view = list.getLayoutManager().findViewByPosition(mPresenter.getPositionFromId(idFarmacia));
                                if (view == null)
                                    return;
                                // The distance is zero when the card is already in its snapped
                                // place, in which case no extra scroll is made.
                                int[] distanceToCenter = snapHelper.calculateDistanceToFinalSnap(list.getLayoutManager(), view);
                                if (distanceToCenter[0] != 0 || distanceToCenter[1] != 0) {
                                    list.scrollBy(distanceToCenter[0], distanceToCenter[1]);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        stopZoomingAndLoading();
                    }
                });
    }

    /**
     * Shows the snippet of the last searched position as a long toast, if a search has been made.
     * It relies on the presenter being a TrovaFarmaciePresenter.
     */
    private void showSearchAddress() {
        if (((TrovaFarmaciePresenter) mPresenter).lastSearchedPosition != null)
            Toast.makeText(getActivity(), ((TrovaFarmaciePresenter) mPresenter).lastSearchedPosition.getSnippet(), Toast.LENGTH_LONG).show();
    }

    /**
     * Porta la visuale di google maps sulle coordinate specificate
     */
    @Override
    public void focusOnCoordsWhenSwipe(LatLng latLng, Integer zoom, Integer idFarmacia, boolean isSearchPosition, boolean increment) {
        // Camera move used when the cards are swiped. It matches focusOnCoords but does not hide
        // the keyboard, select a pharmacy or scroll the list.
        Projection projection = map.getProjection();
        Point p = projection.toScreenLocation(latLng);

        Point lowerNewPoint = new Point(p.x, p.y);
        latLng = projection.fromScreenLocation(lowerNewPoint);

        // Uses the same zoom rule as focusOnCoords, with a fixed 300 ms duration.
        map.animateCamera(map.getCameraPosition().zoom > FarmacieClusterManager.SUPERZOOM ? CameraUpdateFactory.newLatLng(latLng)
                        : CameraUpdateFactory.newLatLngZoom(latLng, FarmacieClusterManager.SUPERZOOM),
                300, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        stopZoomingAndLoading();
                    }

                    @Override
                    public void onCancel() {
                        stopZoomingAndLoading();
                    }
                });
    }

    /**
     * Clears the presenter's flag that asks for a list download the next time the camera becomes
     * idle.
     */
    void stopZoomingAndLoading() {
        mPresenter.setDownloadListOnMapIdle(false);
    }

    @Override
    public void focusOnCoordsForSearchResult(LatLng latLng, Integer zoomAmount) {
        if (map == null)
            return;
        // Both steps check the map field, since the second runs from a callback after the
        // animation ends.
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 300, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (map != null)
                    map.animateCamera(CameraUpdateFactory.zoomBy(zoomAmount == null ? 2 : getMaxZoom(zoomAmount), map.getProjection().toScreenLocation(latLng)),
                            new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Returns the zoom change needed to reach maxZoom. From zoom 10 and maxZoom 15 it returns 5;
     * from 17 it returns -2, which zooms out.
     */
    private float getMaxZoom(Integer maxZoom) {
        return maxZoom - map.getCameraPosition().zoom;
    }

    /**
     * Runs each time the camera settles. It installs a one-shot move listener, sends the visible
     * bounds to the presenter, then asks for a list download and may expand the sheet.
     */
    void doOnCameraIdle(GoogleMap map) {
        // The listener removes itself on the first camera move after this idle and clears the
        // search field's focus.
        this.map.setOnCameraMoveListener(() -> {
            this.map.setOnCameraMoveListener(null);
            searchField.clearFocus();
        });

        // The bounds are sent before downloadList is called in the next step.
        mPresenter.updateMapBoundary(map.getProjection().getVisibleRegion().latLngBounds);

        // The sheet expands only when a download started, the sheet is collapsed, and the last tap
        // was not on the search marker.
        if (mPresenter.downloadList(Constants.CUSTOM_INSTRUCTION_NONE) && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && !mPresenter.tappedSearchMarker())
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void showOrHideToolbarProgress(int visibility) {
        if (getActivity() == null)
            return;
        // When another fragment is current, the indicator is always set invisible, whatever was
        // requested.
        int shownVisibility = TrovaFarmacieFragment.NAV_TAG.equals(mMainPresenter.getNavInfo().getFragmentTag()) ? visibility : View.INVISIBLE;
        getActivity().findViewById(R.id.loading_progress).setVisibility(shownVisibility);
    }

    /**
     * Reloads the list with the instruction to reuse the previous map state.
     */
    void updateFilterAndList(GoogleMap map) {
        mPresenter.downloadList(Constants.CUSTOM_INSTRUCTION_USE_PREVIOUS_MAP_STATE);
    }

    @Override
    public void setLoadingIndicator(boolean active) {

    }


    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post(new UpdateBoundsEvent(mPresenter.getBoundaries()));
        mPresenter.unsubscribe();
    }


    /**
     * Needs an attached activity whose application is FAApplication.
     */
    private ApplicationData getAppData() {
        return ((FAApplication) getActivity().getApplication()).appData;
    }

    @Override
    public void moveCamera(LatLngBounds bounds) {
        if (map == null)
            getMapAsync(googleMap -> {
                map = googleMap;
                moveMap(bounds);
            });
        else
            moveMap(bounds);
    }

    /**
     * Jumps without animation to show the bounds with no padding, then sends the region actually
     * visible to the presenter. That region can be larger than the bounds because the screen's
     * shape differs.
     */
    private void moveMap(LatLngBounds bounds) {
        try {
            // Building a bounds update for a map view that has no size yet throws. That failure
            // and any other are caught and only logged.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

            mPresenter.updateMapBoundary(map.getProjection().getVisibleRegion().latLngBounds);
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "moveMap", e);
        }
    }

    @Override
    public void moveCamera(Location location, int zoom) {
        getMapAsync(map -> {
            this.map = map;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom));
            mPresenter.updateMapBoundary(this.map.getProjection().getVisibleRegion().latLngBounds);
        });
    }

    @Override
    public void updateMap(int boundsAnimate) {
        // Reclustering comes first so the markers match the new list before any camera animation.
        mClusterManager.cluster();

        // States not listed here leave the map state untouched until the check after the switch.
        switch (mPresenter.getMapState()) {
            case Constants.MAPS_STATE_IDLE:
            case Constants.MAPS_STATE_INIT_NO_GPS:
                mPresenter.setMapState(Constants.MAPS_STATE_IDLE);
                break;
            case Constants.MAPS_STATE_INIT:
            case Constants.MAPS_STATE_SEARCH:
            case Constants.MAPS_STATE_USER_POSITION:
                // When the presenter wants no camera move, the state goes idle at once, so the
                // check after the switch does nothing further.
                if (mPresenter.doMoveCamera()) {
                    map.animateCamera(mPresenter.getFittedCameraUpdate(), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            map.animateCamera(CameraUpdateFactory.newLatLng(mPresenter.getLastPosition()));
                            mPresenter.setMapState(Constants.MAPS_STATE_IDLE);
                            mPresenter.setDownloadListOnMapIdle(false);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    mPresenter.setMapState(Constants.MAPS_STATE_IDLE);
                    mPresenter.setDownloadListOnMapIdle(false);
                }
                break;
        }

        // The state is still not idle here while the first animation runs, or for unlisted states.
        // Starting another animation cancels the running one, whose onCancel does nothing, so this
        // callback is the one that ends in idle.
        if (mPresenter.getMapState() != Constants.MAPS_STATE_IDLE) {
            map.animateCamera(mPresenter.getFittedCameraUpdate(), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (mPresenter.doMoveCamera())
                        map.animateCamera(CameraUpdateFactory.newLatLng(mPresenter.getLastPosition()));

                    mPresenter.setMapState(Constants.MAPS_STATE_IDLE);
                    mPresenter.setDownloadListOnMapIdle(false);
                }

                @Override
                public void onCancel() {
                }
            });
        } else
            mPresenter.setMapState(Constants.MAPS_STATE_IDLE);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenOrCloseBottomSheetEvent(OpenOrCloseBottomSheetEvent event) {
        Log.e(Constants.LOG_TAG, "onUpdate");
    }

    @Override
    public void updateList(final TrovaFarmaciePresenter.FarmacieAdapter farmacieAdapter) {
        // The top margin below is 0 dp when services are selected and 28 dp otherwise, converted
        // to pixels by screen density; at density 3, 28 dp is 84 px.
        list.setAdapter(farmacieAdapter);

        ((RelativeLayout.LayoutParams) list.getLayoutParams()).topMargin =
                (int) ((mPresenter.hasServicesSelected() ? 0 : 28) * list.getResources().getDisplayMetrics().density);
        listProgress.setVisibility(View.GONE);

        // Posted so the check runs after the new adapter's cards are laid out. The marker-tap flag
        // is cleared only when the sheet is actually expanded.
        list.post(() -> {
            if (bottomSheetBehavior.getUpByMarkerTouch && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                if (!mPresenter.tappedSearchMarker()) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetBehavior.getUpByMarkerTouch = false;
                } else {
                    showSearchAddress();
                }
            }
        });

        showOrHideToolbarProgress(View.INVISIBLE);
    }

    @Override
    public void updateList() {
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregistering a receiver that is not registered throws. The exception is caught and
        // logged so that the presenter's cleanup still runs.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception", e);
        }

        mPresenter.onDestroy();
    }

    @Override
    public void navigateTo(LatLng latLng) {
        ViewUtils.navigateTo(latLng, getActivity());
    }

    @Override
    public void setPresenter(TrovaFarmacieContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean propagateBack(Bundle bundle) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;

            return true;
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    @Override
    public void onDownloadListError(Throwable e) {
        showOrHideToolbarProgress(View.INVISIBLE);
    }

    @Override
    public void openDialer(String tag) {
        getAppData().openDialer(getActivity(), tag);
    }

    @Override
    public void openBrowser(String url) {
        getAppData().openBrowser(getActivity(), url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // RESULT_OK continues with location and RESULT_CANCELED without it. Any other result
            // code does nothing.
            case LocationHolder.REQUEST_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK)
                    onGPSChecked(true);
                else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.e(Constants.LOG_TAG, "accesso al gps negato");
                    onGPSChecked(false);
                }
                break;
            // The settings screen returns no useful result, so whether the GPS provider is now
            // enabled is read directly from the location manager.
            case LocationHolder.REQUEST_ENABLE_GPS:
                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                onGPSChecked(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                break;
        }
    }


    /**
     * Opens the system location settings, and the return is handled under REQUEST_ENABLE_GPS in
     * onActivityResult.
     */
    private void openGpsEnableSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, LocationHolder.REQUEST_ENABLE_GPS);
    }

    @Override
    public void showOrariDetail(Farmacia farmacia) {
        showOrariPopup(farmacia);
    }

    @Override
    public void onOrariDetailAvailable(final OrariResponse orariResponse, Farmacia farmacia) {
        if (popupWindow == null)
            return;
        final ViewPager orari_turni_box = popupWindow.getContentView().findViewById(R.id.orari_turni_box);
        final LinearLayout bulletContainer = popupWindow.getContentView().findViewById(R.id.bulletsContainer);
        orari_turni_box.setVisibility(View.VISIBLE);
        orari_turni_box.setAdapter(new OrariAdapter(getActivity(), orariResponse, farmacia));
        bulletContainer.setVisibility(View.VISIBLE);

        String subtitle2 = orariResponse.getSubtitle2();

        ((TextView) popupWindow.getContentView().findViewById(R.id.subtitle2)).setText(subtitle2);

        // One bullet is added per entry of the response, so seven entries give seven bullets.
        for (int i = 0; i < orariResponse.size(); i++) {
            View bullet = LayoutInflater.from(getActivity()).inflate(R.layout.orari_bullet, bulletContainer, false);

            bulletContainer.addView(bullet);
        }

        // When a page is selected, its bullet turns green and every other bullet turns grey.
        orari_turni_box.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (popupWindow == null)
                    return;
                for (int i = 0; i < bulletContainer.getChildCount(); i++) {
                    bulletContainer.getChildAt(i).
                            setBackgroundResource(i == position ? R.drawable.viewpager_dot_green : R.drawable.viewpager_dot_grey);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        try {
            if (popupWindow == null)
                return;
            // Moving to a non-zero day fires onPageSelected, which colours the bullets. Selecting
            // page 0 on a pager already at 0 fires nothing, so the first bullet is coloured
            // directly. With seven days and current day 3, page 3 opens with bullet 3 green.
            if (orariResponse.getCurrentDay() != 0)
                orari_turni_box.setCurrentItem(orariResponse.getCurrentDay());
            else bulletContainer.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_green);
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "navigateTo", e);
        }

        popupWindow.getContentView().findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Inflates the hours layout into a new popup anchored to the activity's content frame. The
     * presenter's reply arrives in onOrariDetailAvailable.
     */
    private void showOrariPopup(Farmacia farmacia) {
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.orari_turni, null);

        popupWindow = new FiltersDialogPopup(getActivity());
        popupWindow.setContentView(v, getActivity().findViewById(
                R.id.content_frame));

        // Requested after popupWindow is set, because onOrariDetailAvailable ignores replies while
        // it is null.
        mPresenter.orariSettimanali(farmacia);

        // Closing goes through propagateBack, which dismisses the popup and clears the field.
        v.findViewById(R.id.close).setOnClickListener((view)->{
            try {
                propagateBack(null);
            } catch (Exception e) {
                Log.e(Constants.LOG_TAG, "navigateTo", e);
            }
        });
    }

    @Override
    public void showSchedaFarmacia(Farmacia farmacia) {
        showSchedaFarmaciaPopup(farmacia, null);
    }

    /**
     * back runs before the popup is dismissed when its close button is tapped.
     */
    public void showSchedaFarmacia(Farmacia farmacia, GenericCallBack back) {
        showSchedaFarmaciaPopup(farmacia, back);
    }

    /**
     * Opens the detail sheet for a pharmacy. The presenter loads the details, and
     * onSchedaFarmaciaAvailable fills the sheet.
     */
    private void showSchedaFarmaciaPopup(Farmacia farmacia, GenericCallBack back) {
        // Does nothing while any popup is open, so a second request cannot stack another sheet.
        if (popupWindow != null)
            return;
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.scheda_farmacia, null);

        popupWindow = new FiltersDialogPopup(getActivity());
        popupWindow.setContentView(v, getActivity().findViewById(
                R.id.content_frame));

        // Requested after popupWindow is assigned, because onSchedaFarmaciaAvailable ignores
        // replies while it is null.
        mPresenter.schedaFarmacia(farmacia);

        v.findViewById(R.id.close).setOnClickListener(view -> {
            try {
                if (back != null)
                    back.execute(null);
                propagateBack(null);
            } catch (Exception e) {
                Log.e(Constants.LOG_TAG, "showSchedaFarmaciaPopup", e);
            }
        });
    }


    /**
     * Builds the filter popup: date presets and pickers, the show-closed and bookable-only boxes,
     * and one checkbox row per service. All choices are applied to the presenter only when Apply
     * is tapped.
     */
    private void showNewFilterPagePopup(GenericCallBack back) {
        // Taken before the open-popup check, so the working copy is replaced even when the popup
        // is refused.
        locServDisponibili = mPresenter.cloneServices();

        if (popupWindow != null)
            return;
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.new_filters_page, null);
        checkbox_showClosed = v.findViewById(R.id.checkbox_showClosed);
        checkbox_showOnlyBookable = v.findViewById(R.id.checkbox_showOnlyBookable);

        popupWindow = new FiltersDialogPopup(getActivity());
        popupWindow.setContentView(v, getActivity().findViewById(
                R.id.content_frame));

        v.findViewById(R.id.close).setOnClickListener(view -> {
            try {
                if (back != null)
                    back.execute(null);
                propagateBack(null);
            } catch (Exception e) {
                Log.e(Constants.LOG_TAG, "showNewFilterPagePopup", e);
            }
        });

        // Apply runs in this order: date filter, badge, reload flag, closing the popup, then the
        // open/bookable/service filters, badge again and a list download. The checkbox fields
        // still hold the closed popup's views, so their states can be read after closing.
        filterSearch = v.findViewById(R.id.apply);

        filterSearch.setOnClickListener(view -> {

            ViewUtils.hideKeyBoard((AppCompatActivity) getActivity(), bottomSheet);
            // The date filter is applied only when both the date string and the kind are set,
            // which is not the case after a reset.
            if (view.getTag() != null && view.getTag(R.id.filter_type) != null) {
                selectedFilterTag = (String) view.getTag(R.id.filter_type);
                mPresenter.applyFilter((String) view.getTag(R.id.filter_type), (String) view.getTag());
            }

            // Updated here and again after the services are applied, so the final count includes
            // the service changes.
            setFiltersBadge();

            mPresenter.setDownloadListOnMapIdle(true);

            // Closing runs the popup's callback and propagateBack, which dismisses the popup and
            // clears popupWindow.
            v.findViewById(R.id.close).performClick();


            // The box shows closed pharmacies, so its value is inverted into the presenter's
            // only-open setting.
            mPresenter.onOnlyOpenedButtonClick(!checkbox_showClosed.isChecked());
            mPresenter.onOnlyBookabledButtonClick(checkbox_showOnlyBookable.isChecked());
            mPresenter.setServiziDisponibili(locServDisponibili.cloneServiziDisponibili());
            setFiltersBadge();
            mPresenter.downloadList(Constants.CUSTOM_INSTRUCTION_USE_PREVIOUS_MAP_STATE);
        });


        // Service rows are appended after the one view already in this layout, which is why row i
        // is addressed as child i+1 elsewhere.
        LinearLayout serviziLayout = v.findViewById(R.id.servicesList);

        v.findViewById(R.id.resetFilters).setOnClickListener(view -> resetFilterButtons(serviziLayout));

        // Each row's checkbox starts from the working copy and remembers its index in the
        // R.id.position tag.
        for (int i = 0; i < locServDisponibili.size(); i++) {
            View servizioView = LayoutInflater.from(getActivity()).inflate(R.layout.servizio_item, null);
            Servizio servizio = locServDisponibili.get(i);
            CheckBox cb = servizioView.findViewById(R.id.cb);
            cb.setText(servizio.getNome());
            cb.setChecked(locServDisponibili.get(i).isSelected());
            cb.setTag(R.id.position, i);
            // The listener flips the stored flag instead of copying isChecked, so it stays in step
            // only while each change to the box fires it exactly once. The initial setChecked runs
            // before the listener is attached and flips nothing.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                final int pos = (int) cb.getTag(R.id.position);
                locServDisponibili.get(pos).setSelected(!locServDisponibili.get(pos).isSelected());
            });
            // Each row is tagged with its service's slug.
            servizioView.setTag(R.id.slug, servizio.getSlug());
            TextView label = servizioView.findViewById(R.id.labelTag);
            // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not
            // the service is new.
            label.setVisibility(servizio.isNewService() ? View.VISIBLE : View.INVISIBLE);
            serviziLayout.addView(servizioView);
        }

        // Initial states are set before the bookable listener is attached, so opening the popup
        // shows no warning and unchecks no services.
        checkbox_showClosed.setChecked(!mPresenter.getOnlyOpenedButtonValue());
        checkbox_showOnlyBookable.setChecked(mPresenter.getOnlyBookabledButtonValue());
        // Checking bookable-only forces show-closed on and shows a warning. In either direction,
        // services with getPrenotabile() equal to 0 are hidden while the box is checked, every row
        // is shown otherwise, and every service box is unchecked.
        checkbox_showOnlyBookable.setOnCheckedChangeListener((v1, isChecked) -> {
            if (checkbox_showOnlyBookable.isChecked()) {
                checkbox_showClosed.setChecked(true);
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getResources().getString(R.string.warning))
                        .setMessage(getString(R.string.msg_firstFilter))
                        .setPositiveButton(getContext().getResources().getString(R.string.btn_ok), null)
                        .show();
            }

            // Unchecking a box that was checked fires its listener and clears that service's flag.
            // Boxes already unchecked fire nothing.
            for (int i = 0; i < locServDisponibili.size(); i++) {
                if (isChecked) {
                    serviziLayout.getChildAt(i + 1).setVisibility(locServDisponibili.get(i).getPrenotabile() == 0 ? View.GONE : View.VISIBLE);
                } else serviziLayout.getChildAt(i + 1).setVisibility(View.VISIBLE);
                ((CheckBox) serviziLayout.getChildAt(i + 1).findViewById(R.id.cb)).setChecked(false);
            }

        });

        // Applies the same row visibility as the listener for the box's starting state, without
        // unchecking anything.
        boolean isChecked = checkbox_showOnlyBookable.isChecked();

        for (int i = 0; i < locServDisponibili.size(); i++) {
            if (isChecked) {
                serviziLayout.getChildAt(i + 1).setVisibility(locServDisponibili.get(i).getPrenotabile() == 0 ? View.GONE : View.VISIBLE);
            } else
                serviziLayout.getChildAt(i + 1).setVisibility(View.VISIBLE);
        }

        // The date controls are wired only after the popup and the Apply button exist, because
        // getFilterDate writes the Apply button's tags.
        initnewDateFilters(v);

        v.findViewById(R.id.progress).setVisibility(View.GONE);

        v.findViewById(R.id.resetDateFilter).setOnClickListener(view -> resetDateFilters());
    }

    /**
     * Puts the date and time labels back to the current time in black and resets the presenter's
     * date filter at once. The filter kind is cleared while the date string tag is kept, so the
     * pickers still open on the last chosen date.
     */
    private void resetDateFilters() {
        GregorianCalendar now = new GregorianCalendar();
        filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.black : R.color.filterButtonTextDisabled));
        filterSearch1H.setTextColor(getResources().getColor(R.color.black));
        filterSearch2H.setTextColor(getResources().getColor(R.color.black));
        searchDate.setTextColor(getResources().getColor(R.color.black));
        searchDate.setText(dateSdf.format(now.getTime()));
        mPresenter.resetDateFilter();
        searchTime.setText(timeSdf.format(now.getTime()));
        searchTime.setTextColor(getResources().getColor(R.color.black));
        // With the kind cleared, Apply skips applyFilter until a preset or picker sets a kind
        // again.
        filterSearch.setTag(R.id.filter_type, null);
        selectedFilterTag = null;
    }

    /**
     * Finds the popup's date controls, wires the presets and pickers, then sets the initial date
     * state.
     */
    private void initnewDateFilters(View v) {
        searchDate = v.findViewById(R.id.searchDate);
        searchTime = v.findViewById(R.id.searchTime);
        filterSearch1H = v.findViewById(R.id.btn1);
        filterSearch2H = v.findViewById(R.id.btn2);
        filterSearchFrom18 = v.findViewById(R.id.btn3);

        // The three presets share one listener, and each button's plain tag must carry its filter
        // kind constant as a String.
        filterSearch1H.setOnClickListener(onFilterButtonClickOCL);
        filterSearch2H.setOnClickListener(onFilterButtonClickOCL);
        filterSearchFrom18.setOnClickListener(onFilterButtonClickOCL);

        searchDate.setOnClickListener(view -> showDatePickerDialog());
        searchTime.setOnClickListener(view -> showTimePickerDialog(null));

        initFilterSearchValue();
    }

    /**
     * Sets the date for the tapped preset's kind and colours that preset green. At 17:00, tapping
     * the two-hour preset gives 19:00 today. After 18:00 the "from 18" button is disabled and
     * cannot be tapped.
     */
    View.OnClickListener onFilterButtonClickOCL = view -> {

        String tag = (String) view.getTag();
        // The date is computed from the current time, not from a date picked earlier.
        getFilterDate(tag, null, false);
        switch (tag) {
            case Constants.FILTER_1h:
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.black : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.farma_green));
                filterSearch2H.setTextColor(getResources().getColor(R.color.black));
                break;
            case Constants.FILTER_2h:
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.black : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.black));
                filterSearch2H.setTextColor(getResources().getColor(R.color.farma_green));
                break;
            case Constants.FILTER_from18:
                filterSearchFrom18.setTextColor(getResources().getColor(checkIfBefore1800() ? R.color.farma_green : R.color.filterButtonTextDisabled));
                filterSearch1H.setTextColor(getResources().getColor(R.color.black));
                filterSearch2H.setTextColor(getResources().getColor(R.color.black));
                break;
        }

    };

    /**
     * Counts the selected services in the working copy. It is 0 before the filter popup has ever
     * been requested.
     */
    public int countSelectedServices() {
        if (locServDisponibili == null)
            return 0;
        int count = 0;
        for (Servizio servizio : locServDisponibili)
            if (servizio.isSelected())
                count++;

        return count;
    }


    @Override
    public void onSchedaFarmaciaAvailable(final Farmacia farmacia) {
        if (popupWindow == null)
            return;

        // The flag is static, so scrolling is blocked for every CustomScrollView until the 1000 ms
        // runnable below turns it back on.
        CustomScrollView.SCROLL_ENABLED = false;

        TextView ragSoc = popupWindow.getContentView().findViewById(R.id.ragSoc);
        // This local shadows the myLocation field and refers to the sheet's own location icon,
        // which, like the address, starts navigation to the pharmacy.
        final View myLocation = popupWindow.getContentView().findViewById(R.id.myLocation);
        final TextView address = popupWindow.getContentView().findViewById(R.id.address);
        TextView tel = popupWindow.getContentView().findViewById(R.id.tel);
        TextView sito = popupWindow.getContentView().findViewById(R.id.sito);
        TextView mail = popupWindow.getContentView().findViewById(R.id.mail);
        ImageView favorite = popupWindow.getContentView().findViewById(R.id.favorite);
        final LazyTextView directions = popupWindow.getContentView().findViewById(R.id.directions);

        // Tapping the favourite icon updates it through the presenter and redraws the card list.
        favorite.setActivated(mPresenter.isFavorite(farmacia));
        favorite.setOnClickListener((v) -> {
            mPresenter.onFavoritePress(farmacia, favorite);
            list.getAdapter().notifyDataSetChanged();
        });

        ragSoc.setText(farmacia.getRagioneSociale());
        address.setOnClickListener(v -> {
            navigateTo(new LatLng(farmacia.getLoc().getLat(), farmacia.getLoc().getLng()));
        });
        // Both the address and this icon open navigation to the pharmacy's coordinates.
        myLocation.setOnClickListener(v -> {
            navigateTo(new LatLng(farmacia.getLoc().getLat(), farmacia.getLoc().getLng()));
        });
        address.setText(farmacia.getIndirizzo() + " " + farmacia.getCap() + " " + farmacia.getComune());

        tel.setText(Utils.getFHtmlFormattedString(getString(R.string.label_tel), farmacia.getTelefono()));
        tel.setTag(farmacia.getTelefono());
        tel.setOnClickListener(v -> openDialer((String) v.getTag()));

        // The website row is hidden when there is no site. Phone and email rows are always filled.
        if (TextUtils.isEmpty(farmacia.getSito())) {
            sito.setVisibility(View.GONE);
        } else {
            sito.setVisibility(View.VISIBLE);
            sito.setText(Utils.getFHtmlFormattedString(getString(R.string.label_sito), farmacia.getSito()));

            sito.setTag(farmacia.getSito());
            sito.setOnClickListener((v) -> openBrowser((String) v.getTag()));
        }

        mail.setText(Utils.getFHtmlFormattedString(getString(R.string.label_mail), farmacia.getEmail()));
        mail.setTag(farmacia.getEmail());
        mail.setOnClickListener(Utils.getEmailOnClickListener());
        // The task is created with the directions view, the pharmacy and the presenter's last
        // query state, and no reference to it is kept.
        new LazyTextViewDirectionsTask(directions, farmacia, mPresenter.getLastStateForQuery());

        // IMMAGINI
        initSchedaImmaginiList(popupWindow, farmacia);
        // ORARI
        initSchedaOrariList(popupWindow, farmacia);

        initSchedaServicesList(popupWindow, farmacia);

        initSchedaBookingServicesList(popupWindow, farmacia);

        // NEWS
        initSchedaNewsList(popupWindow, farmacia);

        // Revealed after 500 ms, scrolled to the top, with the spinner hidden. A popup closed in
        // the meantime makes the lookups fail, and the exception is caught and logged.
        final CustomScrollView scrollView = popupWindow.getContentView().findViewById(R.id.scrollviewRoot);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
                scrollView.setVisibility(View.VISIBLE);
                try {
                    popupWindow.getContentView().findViewById(R.id.progress).setVisibility(View.GONE);
                    popupWindow.getContentView().findViewById(R.id.root).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e(Constants.LOG_TAG, "Eccezione", e);
                }
            }
        }, 500);

        // Scrolling comes back 500 ms after the reveal.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomScrollView.SCROLL_ENABLED = true;
            }
        }, 1000);
    }

    /**
     * Shows the pharmacy's images in a pager, with one bullet per image that turns green when its
     * page is selected. The bullet row is hidden for a single image or none.
     */
    private void initSchedaImmaginiList(final FiltersDialogPopup popupWindow1, Farmacia farmacia) {
        try {
            final ViewPager images_box = popupWindow1.getContentView().findViewById(R.id.images_box);
            final LinearLayout bulletContainer = popupWindow1.getContentView().findViewById(R.id.bulletsContainer);
            images_box.setVisibility(View.VISIBLE);
            images_box.setAdapter(new SchedaImagesAdapter(getActivity(), farmacia));
            bulletContainer.setVisibility(View.VISIBLE);

            // With no image list, no bullets or page listener are added, and the size check below
            // throws into its own catch, which only logs.
            if (farmacia.getImmagini() != null) {
                for (int i = 0; i < farmacia.getImmagini().size(); i++) {
                    View bullet = LayoutInflater.from(getActivity()).inflate(R.layout.orari_bullet, bulletContainer, false);

                    bulletContainer.addView(bullet);
                }

                images_box.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (popupWindow1 == null)
                            return;
                        for (int i = 0; i < bulletContainer.getChildCount(); i++) {
                            bulletContainer.getChildAt(i).
                                    setBackgroundResource(i == position ? R.drawable.viewpager_dot_green : R.drawable.viewpager_dot_grey);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }


            if (popupWindow1 == null)
                return;
            // With more than one image, the first bullet is coloured here, because the pager
            // opening on page 0 fires no selection event.
            try {
                if (farmacia.getImmagini().size() > 1)
                    bulletContainer.getChildAt(0).setBackgroundResource(R.drawable.viewpager_dot_green);
                else bulletContainer.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Log.e(Constants.LOG_TAG, "Eccezione", e);
            }
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione", e);
        }
    }

    /**
     * Sets the weekly hours subtitle and a horizontal list of days that scrolls smoothly so the
     * current day is centred. Any failure only logs, and the section stays as inflated.
     */
    private void initSchedaOrariList(final FiltersDialogPopup popupWindow1, Farmacia farmacia) {
        try {
            TextView orari_string = popupWindow1.getContentView().findViewById(R.id.orari_string);
            OrariResponse orariResponse = farmacia.getSettimanaOrari();
            // The hours object goes through Utils.prepareOrari before its subtitle and current day
            // are read.
            Utils.prepareOrari(orariResponse);

            orari_string.setText(orariResponse.getSubtitle2());

            RecyclerView orari_turni_box = popupWindow1.getContentView().findViewById(R.id.orari_turni_box);

            orari_turni_box.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            // CenterSmoothScroller centres the target day instead of bringing it to the nearest
            // edge.
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(orari_turni_box.getContext());
            smoothScroller.setTargetPosition(orariResponse.getCurrentDay());
            orari_turni_box.getLayoutManager().startSmoothScroll(smoothScroller);

            orari_turni_box.setAdapter(new SchedaOrariAdapter(getContext(), orariResponse, farmacia));
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione", e);
        }
    }


    /**
     * The news section appears only when the pharmacy has at least one news item, and is hidden
     * for null or empty news.
     */
    private void initSchedaNewsList(final FiltersDialogPopup popupWindow1, Farmacia farmacia) {
        try {
            View news_container = popupWindow1.getContentView().findViewById(R.id.news_container);
            if (farmacia.getNews() != null && !farmacia.getNews().isEmpty()) {
                RecyclerView news_box = popupWindow1.getContentView().findViewById(R.id.news_box);

                news_container.setVisibility(View.VISIBLE);
                news_box.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

                news_box.setAdapter(new SchedaNewsAdapter(getContext(), farmacia));
            } else {
                news_container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione", e);
        }
    }

    /**
     * The booking services section appears only for a non-empty list, laid out horizontally with
     * the same adapter as the other services.
     */
    private void initSchedaBookingServicesList(final FiltersDialogPopup popupWindow1, Farmacia farmacia) {
        try {
            View booking_services_container = popupWindow1.getContentView().findViewById(R.id.booking_services_container);
            List<Servizio> services = farmacia.getBookingServices();

            if (services == null || services.isEmpty()) {
                booking_services_container.setVisibility(View.GONE);
                return;
            }

            RecyclerView booking_services_box = popupWindow1.getContentView().findViewById(R.id.booking_services_box);

            booking_services_container.setVisibility(View.VISIBLE);
            booking_services_box.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

            booking_services_box.setAdapter(new SchedaServiziAdapter(getContext(), farmacia.getRagioneSociale(), services));
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione", e);
        }
    }

    /**
     * Same as the booking section, but for the pharmacy's other services.
     */
    private void initSchedaServicesList(final FiltersDialogPopup popupWindow1, Farmacia farmacia) {
        try {
            View services_container = popupWindow1.getContentView().findViewById(R.id.services_container);
            List<Servizio> services = farmacia.getOtherServices();

            if (services == null || services.isEmpty()) {
                services_container.setVisibility(View.GONE);
                return;
            }

            RecyclerView services_box = popupWindow1.getContentView().findViewById(R.id.services_box);

            services_container.setVisibility(View.VISIBLE);
            services_box.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

            services_box.setAdapter(new SchedaServiziAdapter(getContext(), farmacia.getRagioneSociale(), services));
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione", e);
        }
    }

    @Override
    public FarmacieClusterManager getClusterManager() {
        return mClusterManager;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSchedaEvent(OpenSchedaEvent event) {
        // Only the regional code is set on this placeholder pharmacy before it is handed to the
        // presenter.
        Farmacia farmacia = new Farmacia(0);
        farmacia.setCodRegionale(event.codReg);
        showSchedaFarmacia(farmacia, new GenericCallBack() {
            @Override
            public Object execute(Object o) throws RuntimeException {
                EventBus.getDefault().post(new RefreshFavEvent());
                return null;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveFavEvent(RemoveFavEvent event) {
        mPresenter.removeFavorite(event.codReg, TrovaFarmaciePresenter.ENABLE_LIST_UPDATE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseSchedaEvent(CloseSchedaEvent event) {
        // The refresh path depends on the list having an adapter and on the cluster manager
        // existing, that is, on the map having loaded.
        if (event.refreshOnly) {
            EventBus.getDefault().post(new RefreshFavEvent());
            mPresenter.reloadFavorites();
            updateList();
            getClusterManager().onCameraIdle();
        } else if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            EventBus.getDefault().post(new RefreshFavEvent());
        }
    }

    @Override
    public void setFiltersBadge() {
        int count = mPresenter != null ? mPresenter.getFiltersBadgeCount() : 0;
        if (count == 0)
            filtersBadge.setVisibility(View.INVISIBLE);
        else {
            filtersBadge.setVisibility(View.VISIBLE);
            filtersBadge.setText(count + "");
        }
    }

    @Override
    public void expandCard() {
        View view = snapHelper.findSnapView(list.getLayoutManager());
        int pos = list.getLayoutManager().getPosition(view);
        mPresenter.onCardScrolled(view.findViewById(R.id.ragSoc), pos, (TrovaFarmaciePresenter.FarmacieAdapter) list.getAdapter());
    }

    /**
     * A smooth scroller that puts the target view's centre on the list's centre instead of
     * aligning it to the nearest edge.
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the box centre minus the view centre. With a box of 0 to 1000 and a view at 1200
         * to 1500, the result is 500 - 1350 = -850, so the view moves to 350 to 650 and its centre
         * lands at 500.
         */
        @Override public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
