/*
 * Binds the news entries of a Farmacia into cards of a RecyclerView. The constructor computes the
 * outer margin, the gap between cards and, when there is more than one entry, a fixed card width;
 * onCreateViewHolder applies that width and onBindViewHolder sets the side margins by position.
 * Each entry's date string is reparsed and shown as a short day/month/year text.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.application.model.farmacie.Farmacia;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SchedaNewsAdapter extends RecyclerView.Adapter<SchedaNewsAdapter.NewsViewHolder> {

    /**
     * Quoted 'T' and 'Z' are matched as plain text, so the time is read in the device's default
     * time zone rather than as UTC.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    SimpleDateFormat tf = new SimpleDateFormat("dd/MM/yy");
    int margin;
    int card_margin;
    /**
     * Stays null with a single entry, leaving the layout's own width; otherwise it holds the
     * computed card width.
     */
    Integer card_width;
    private Context mContext;
    private Farmacia mFarmacia;

    public SchedaNewsAdapter(Context context, Farmacia farmacia) {
        mContext = context;
        mFarmacia = farmacia;
        margin = mContext.getResources().getDimensionPixelSize(R.dimen.scheda_dim_18);

        //se c'è un solo elemento tale elemento occupa tutto lo spazio all'interno del recycler view
        if (getItemCount() == 1) {
            card_margin = margin;
        } else {
            card_margin = mContext.getResources().getDimensionPixelSize(R.dimen.scheda_card_margin);
            // Screen width minus a tenth, truncated: 1080 px gives 1080 - 108 = 972; 1081 px gives
            // 1081 - 108 = 973.
            card_width = mContext.getResources().getDisplayMetrics().widthPixels;
            card_width = card_width - (int) (card_width * 0.10);
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.scheda_news_item, parent, false);
        NewsViewHolder holder = new NewsViewHolder(itemView);
        // Only set when more than one entry exists; the params come from inflating with the
        // parent, which supplies RecyclerView.LayoutParams.
        if (card_width != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.width = card_width;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.findViewById(R.id.container).getLayoutParams();

        // vengono impostati i margini sinistro e destro
        if (position == 0) {
            // primo elemento: margine sinistro predefinito, destro tra le card
            lp.setMargins(margin, lp.topMargin, card_margin, lp.bottomMargin);
        } else if (position == getItemCount() - 1) {
            // With three entries: position 0 gets margin|card_margin, 1 gets card_margin on both
            // sides, 2 gets card_margin|margin. A single entry takes the first branch and, with
            // card_margin equal to margin, gets margin on both sides.
            lp.setMargins(card_margin, lp.topMargin, margin, lp.bottomMargin);
        } else {
            lp.setMargins(card_margin, lp.topMargin, card_margin, lp.bottomMargin);
        }
        holder.itemView.setLayoutParams(lp);


        try {
            // On a ParseException the error is logged and the date view keeps whatever text it
            // already had.
            holder.data.setText(tf.format(df.parse(mFarmacia.getNews().get(position).getData())));
        } catch (ParseException e) {
            Log.e(Constants.LOG_TAG, "Eccezione ", e);
        }
        holder.descrizione.setText(mFarmacia.getNews().get(position).getDescrizione());
    }

    @Override
    public int getItemCount() {
        // Also called from the constructor, so the news list must exist when the adapter is built.
        return mFarmacia.getNews().size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView data;
        TextView descrizione;

        public NewsViewHolder(View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.data);
            descrizione = itemView.findViewById(R.id.descrizione);
        }
    }
}
