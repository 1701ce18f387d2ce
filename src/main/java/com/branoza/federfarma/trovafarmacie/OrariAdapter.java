/*
 * Feeds a ViewPager with one page per day entry of an OrariResponse. Each page is inflated fresh,
 * marked as today only when its index equals getCurrentDay, and filled with the date, day name and
 * hours strings of that entry. Pages are added to and removed from the container by the adapter
 * itself, and the page view is also the key object the pager tracks.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.branoza.federfarma.R;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.orari.OrariResponse;

public class OrariAdapter extends PagerAdapter {

    private Context mContext;
    private OrariResponse mOrari;
    private Farmacia mFarmacia;

    public OrariAdapter(Context context, OrariResponse orari, Farmacia farmacia) {
        mContext = context;
        mOrari = orari;
        mFarmacia = farmacia;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.orari_detail_page, collection, false);

        // getCurrentDay is compared as a page index, e.g. 0 marks the first page.
        if (mOrari.getCurrentDay() == position) {
            layout.findViewById(R.id.today).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.today).setVisibility(View.GONE);
        }

        // Entries are maps read by key and cast to String; a non-String value would throw
        // ClassCastException. Empty or missing values leave the layout's default text, which is
        // safe here since each page is newly inflated.
        if (!TextUtils.isEmpty((String) mOrari.get(position).get(OrariResponse.GIORNO))) {
            TextView data = layout.findViewById(R.id.date);
            data.setText((String) mOrari.get(position).get(OrariResponse.GIORNO));
        }

        if (!TextUtils.isEmpty((String) mOrari.get(position).get(OrariResponse.NOME_GIORNO))) {
            TextView day = layout.findViewById(R.id.day);
            day.setText((String) mOrari.get(position).get(OrariResponse.NOME_GIORNO));
        }

        if (!TextUtils.isEmpty((String) mOrari.get(position).get(OrariResponse.ORARI))) {
            TextView orario = layout.findViewById(R.id.orario);
            orario.setText((String) mOrari.get(position).get(OrariResponse.ORARI));
        }

        // PagerAdapter leaves adding the view to the adapter; the returned view is the object
        // later compared in isViewFromObject.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mOrari.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
