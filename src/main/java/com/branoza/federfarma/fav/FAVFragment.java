/*
 * Shows the favorites list, each entry with name, address, phone and email, and lets the user open
 * its detail, start navigation, call, email or remove it. Data comes through the presenter:
 * subscribe runs on resume, on each RefreshFavEvent and after a confirmed removal, and the result
 * lands in initFavList. Opening a detail and removing an entry are not done here but posted on the
 * default EventBus as OpenSchedaEvent and RemoveFavEvent. Back presses post CloseSchedaEvent and
 * are consumed while the filters popup is showing.
 */
package com.branoza.federfarma.fav;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.GenericCallBack;
import com.branoza.federfarma.Utils.Utils;
import com.branoza.federfarma.Utils.ViewUtils;
import com.branoza.federfarma.application.ApplicationData;
import com.branoza.federfarma.application.FAApplication;
import com.branoza.federfarma.application.activity.FABaseActivity;
import com.branoza.federfarma.application.activity.FABaseFragment;
import com.branoza.federfarma.application.activity.main.MainPresenter;
import com.branoza.federfarma.application.events.CloseSchedaEvent;
import com.branoza.federfarma.application.events.OpenSchedaEvent;
import com.branoza.federfarma.application.events.RefreshFavEvent;
import com.branoza.federfarma.application.events.RemoveFavEvent;
import com.branoza.federfarma.application.model.farmacie.FarmaciePreferite;
import com.branoza.federfarma.trovafarmacie.FiltersDialogPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FAVFragment extends FABaseFragment implements FAVContract.View {
    public static final String NAV_TAG = "FAVFragment";
    public static final int NAV_ID = 6;

    FAVContract.Presenter mPresenter;
    MainPresenter mMainPresenter;
    RecyclerView favList;
    /**
     * Shown in place of the list only when a result arrives that is non-null but empty.
     */
    View noFavMessage;

    public FAVFragment() {
    }

    public static FAVFragment newInstance(Bundle extras) {

        FAVFragment fragment = new FAVFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to the default EventBus so that each RefreshFavEvent reaches
        // onReceiveRefreshFavEvent on the main thread, until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it the default bus would keep holding this
        // fragment and calling it after destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_fav, container, false);

        favList = view.findViewById(R.id.favList);
        noFavMessage = view.findViewById(R.id.noFavMessage);
        favList.setLayoutManager(new LinearLayoutManager(getActivity()));
        favList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return view;
    }

    @Override
    public void initFavList(final FarmaciePreferite fp) {

        getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // Three outcomes: a non-empty result shows the list; an empty one hides it and shows
        // noFavMessage; null hides both. For example, fp.size() of 0 takes the else branch with fp
        // not null, so the message appears. INVISIBLE keeps the list's layout space, unlike GONE.
        if (favList != null && fp != null && fp.size() != 0) {
            favList.setVisibility(View.VISIBLE);
            noFavMessage.setVisibility(View.GONE);
            favList.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new FavViewHolder(getLayoutInflater().inflate(R.layout.fav_item, parent, false));
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

                    FavViewHolder holder_ = (FavViewHolder) holder;

                    holder_.ragSoc.setText(Html.fromHtml(fp.get(position).getRagioneSociale()));
                    // Joins getIndirizzo, getCap and getComune with single spaces and puts the
                    // result into the label_address format, so parts "A", "B" and "C" become "A B
                    // C" inside the label.
                    String address = String.format(getString(R.string.label_address), (fp.get(position).getIndirizzo()+" "+fp.get(position).getCap()+" "+fp.get(position).getComune()));
                    // Tapping the address span passes the entry's stored latitude and longitude to
                    // ViewUtils.navigateTo; the address text itself is not used for navigation.
                    ViewUtils.setSpanInTextView(holder_.address, address, new GenericCallBack() {
                        @Override
                        public Object execute(Object input) throws RuntimeException {
                            ViewUtils.navigateTo(new LatLng(fp.get(position).getLoc().getLat(), fp.get(position).getLoc().getLng()), getActivity());
                            return null;
                        }
                    });

                    holder_.tel.setText(Utils.getFHtmlFormattedString(getString(R.string.label_tel), fp.get(position).getTelefono()));
                    holder_.tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The number is read from fp again at click time, using the position
                            // captured when the row was bound.
                            getAppData().openDialer(getActivity(), fp.get(position).getTelefono());
                        }
                    });
                    holder_.tel.setTag(fp.get(position).getTelefono());
                    holder_.mail.setText(Utils.getFHtmlFormattedString(getString(R.string.label_mail), fp.get(position).getEmail()));
                    // The tag is the only item-specific data the shared listener from
                    // Utils.getEmailOnClickListener can reach, since it is built without arguments
                    // and gets only the clicked view.
                    holder_.mail.setTag(fp.get(position).getEmail());
                    holder_.mail.setOnClickListener(Utils.getEmailOnClickListener());

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the entry's getCodRegionale value is posted; whichever
                            // subscriber handles OpenSchedaEvent opens the detail.
                            EventBus.getDefault().post(new OpenSchedaEvent(fp.get(position).getCodRegionale()));
                        }

                    });

                    // Returning true consumes the long press, so the release does not also tap
                    // the item and open its detail.
                    holder.itemView.setOnLongClickListener(v -> {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getContext().getResources().getString(R.string.warning))
                                .setMessage(getString(R.string.favdelete))
                                .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                                    // Removal is posted as an event with the entry's
                                    // getCodRegionale, then subscribe requests the list again so
                                    // the screen can reflect it.
                                    EventBus.getDefault().post(new RemoveFavEvent(fp.get(position).getCodRegionale()));
                                    mPresenter.subscribe();
                                })
                                .setNeutralButton(getString(R.string.btn_cancel), null)
                                .show();

                        return true;
                    });

                }

                @Override
                public int getItemCount() {
                    return fp.size();
                }

                class FavViewHolder extends RecyclerView.ViewHolder {

                    /**
                     * Filled once per row view and reused by RecyclerView across positions, so
                     * onBindViewHolder resets every text, tag and listener.
                     */
                    public TextView ragSoc, address, tel, mail;

                    public FavViewHolder(View view) {
                        super(view);
                        ragSoc = view.findViewById(R.id.ragSoc);
                        address = view.findViewById(R.id.address);
                        tel = view.findViewById(R.id.tel);
                        mail = view.findViewById(R.id.mail);
                    }
                }

            });
        } else {
            favList.setVisibility(View.INVISIBLE);
            if (fp != null) {
                noFavMessage.setVisibility(View.VISIBLE);
            } else {
                noFavMessage.setVisibility(View.GONE);
            }
        }

        getView().findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on each resume so changes made on other screens show when the user returns;
        // mPresenter is already set because onViewCreated runs first.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels requests still in flight so no result reaches the list while the fragment is
        // paused.
        mPresenter.unsubscribe();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating the presenter only when none is set keeps one injected earlier through
        // setPresenter.
        if (mPresenter == null) setPresenter(new FAVPresenter(this));
        mMainPresenter = (MainPresenter) ((FABaseActivity) getActivity()).getActivityPresenter();
        mMainPresenter.setBarTitle(R.string.button_label_fav);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
    }

    @Override
    public void setPresenter(FAVContract.Presenter presenter) {
        mPresenter = presenter;
    }


    /**
     * Reloads through the presenter, so it depends on onViewCreated having set mPresenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefreshFavEvent(RefreshFavEvent event) {
        mPresenter.subscribe();
    }

    @Override
    public boolean propagateBack(Bundle extras) {
        // The flag is read before the event is posted, so the choice below reflects the state when
        // back was pressed, whatever the event's handlers change.
        boolean popupWasShowing = FiltersDialogPopup.SHOWING;
        // Posted on every back press, whether or not the popup was showing.
        EventBus.getDefault().post(new CloseSchedaEvent(false));
        if (popupWasShowing) {
            // True reports the back press as consumed, so the base class's back handling does not
            // run.
            return true;
        }

        return super.propagateBack(extras);
    }

    private ApplicationData getAppData() {
        // Requires the application object to be an FAApplication and the fragment to be attached,
        // since getActivity is read on each call.
        return ((FAApplication) getActivity().getApplication()).appData;
    }
}
