/*
 * Lists FAQ entries in a vertical RecyclerView with dividers and opens FaqActivity for a tapped
 * entry. The presenter is created in onViewCreated, subscribed in onResume and unsubscribed in
 * onPause, so every return to the screen fetches the list again. The presenter then calls
 * initFaqList, which installs an adapter over the response and hides the progress view.
 */
package com.branoza.federfarma.faq;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.FABaseActivity;
import com.branoza.federfarma.application.activity.FABaseFragment;
import com.branoza.federfarma.application.activity.faq.FaqActivity;
import com.branoza.federfarma.application.activity.main.MainPresenter;
import com.branoza.federfarma.application.model.faq.FaqResponse;

public class FAQFragment extends FABaseFragment implements FAQContract.View {
    public static final String NAV_TAG = "FAQFragment";
    public static final int NAV_ID = 3;
    
    FAQContract.Presenter mPresenter;
    MainPresenter mMainPresenter;
    RecyclerView faqList;

    public FAQFragment() {}

    public static FAQFragment newInstance(Bundle extras) {

        FAQFragment fragment = new FAQFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_faq, container, false);

        faqList = view.findViewById(R.id.faqList);
        faqList.setLayoutManager(new LinearLayoutManager(getActivity()));
        faqList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return view;
    }

    @Override
    public void initFaqList(final FaqResponse faqs) {
        // A null response, sent when offline or on failure, skips the adapter step and leaves any
        // earlier list in place, but still reaches the progress hiding below.
        if (faqList != null && faqs != null) {
            faqList.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new FaqViewHolder(getLayoutInflater().inflate(R.layout.faq_item, parent, false));
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
                    FaqViewHolder holder = (FaqViewHolder) holder_;

                    // Titles are parsed as HTML so markup renders as styled text instead of raw
                    // tags; the extras passed to FaqActivity carry the unparsed strings.
                    holder.title.setText(Html.fromHtml(faqs.get(position).getTitle()));
                    holder_.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FaqActivity.class);
                            // FaqActivity has to read these same "title" and "content" keys to
                            // show the entry.
                            intent.putExtra("title", faqs.get(position).getTitle());
                            intent.putExtra("content", faqs.get(position).getContent());
                            getActivity().startActivity(intent);
                        }

                    });
                }

                @Override
                public int getItemCount() {
                    // The count follows the response size, so an empty response gives an empty
                    // list with no placeholder message.
                    return faqs.size();
                }

                // Holds the title TextView so binding does not look it up again in the item
                // layout.
                class FaqViewHolder extends RecyclerView.ViewHolder {
                    public TextView title;

                    public FaqViewHolder(View view) {
                        super(view);
                        title = view.findViewById(R.id.title);
                    }
                }

            });
        }
        // Runs whether or not an adapter was set, so each call, with data or with null, takes the
        // spinner down.
        getView().findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mPresenter is set in onViewCreated, which Android runs before onResume, so it exists
        // here; each resume starts a new fetch.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing pending requests on pause stops a late response from reaching a view that is no
        // longer in front.
        mPresenter.unsubscribe();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating the presenter only when none is set keeps one injected earlier through
        // setPresenter.
        if (mPresenter == null) setPresenter(new FAQPresenter(this));
		mMainPresenter = (MainPresenter)((FABaseActivity)getActivity()).getActivityPresenter();
        mMainPresenter.setBarTitle(R.string.button_label_faq);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
    }

    @Override
    public void setPresenter(FAQContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
