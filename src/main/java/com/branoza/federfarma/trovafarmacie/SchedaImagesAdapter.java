/*
 * Feeds a ViewPager with one ImageView page per entry in the image list returned by getImmagini.
 * Each image is loaded asynchronously by Picasso, with a placeholder drawable shown while loading
 * and an error drawable shown on failure.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.model.farmacie.Farmacia;

public class SchedaImagesAdapter extends PagerAdapter {

    private Context mContext;
    private Farmacia mFarmacia;

    public SchedaImagesAdapter(Context context, Farmacia farmacia) {
        mContext = context;
        mFarmacia = farmacia;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ImageView imageView = (ImageView) inflater.inflate(R.layout.scheda_image, collection, false);
        // Picasso shows the placeholder until the load finishes and swaps in the error drawable if
        // it fails; the page is returned before the image arrives.
        Picasso.get().load(mFarmacia.getImmagini().get(position)).placeholder(R.drawable.image_placeholder).error(R.drawable.image_error).into(imageView);
        collection.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Read from the list on each call, so a change to the list needs notifyDataSetChanged for
        // the pager to follow it.
        return mFarmacia.getImmagini().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
