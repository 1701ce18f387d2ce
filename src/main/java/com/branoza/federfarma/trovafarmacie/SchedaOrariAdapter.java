/*
 * Binds an OrariResponse, one card per day entry, into a RecyclerView. The colours and margins are
 * resolved once in the constructor; each bind sets the date, day name and hours, sets the side
 * margins by position and styles the card as selected when its index equals getCurrentDay. Every
 * visual property is set in both branches, so a recycled holder carries nothing over from a
 * previous day.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.R;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.orari.OrariResponse;

public class SchedaOrariAdapter extends RecyclerView.Adapter<SchedaOrariAdapter.ScheduleViewHolder> {

    int whitecolor;
    int blackcolor;

    int margin;
    int card_margin;

    private Context mContext;
    private OrariResponse mOrari;
    private Farmacia mFarmacia;

    public SchedaOrariAdapter(Context context, OrariResponse orari, Farmacia farmacia) {
        mContext = context;
        mOrari = orari;
        mFarmacia = farmacia;

        // Colours resolved once and reused for every bind.
        whitecolor = mContext.getResources().getColor(R.color.white);
        blackcolor = mContext.getResources().getColor(R.color.black);
        margin = mContext.getResources().getDimensionPixelSize(R.dimen.scheda_dim_18);
        card_margin = mContext.getResources().getDimensionPixelSize(R.dimen.scheda_card_margin);
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.scheda_orari_detail_page, parent, false);
        ScheduleViewHolder holder = new ScheduleViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {

        // Set on every bind, also when empty, so a recycled holder never keeps another day's
        // text. The same holds for nome_giorno and orari below.
        holder.date.setText((String) mOrari.get(position).get(OrariResponse.GIORNO));

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.findViewById(R.id.container).getLayoutParams();

        // vengono impostati i margini sinistro e destro
        if (position == 0) {
            // primo elemento: margine sinistro predefinito
            lp.setMargins(margin, lp.topMargin, card_margin, lp.bottomMargin);
        } else if (position == getItemCount() - 1) {
            // Last card: card_margin on the left, outer margin on the right; a list of one card
            // takes the first branch instead.
            lp.setMargins(card_margin, lp.topMargin, margin, lp.bottomMargin);
        } else {
            // Every side is set on each bind: the params of a recycled holder keep an edge margin.
            lp.setMargins(card_margin, lp.topMargin, card_margin, lp.bottomMargin);
        }

        // E.g. with getCurrentDay 2 only position 2 gets the selected background, white text and a
        // visible today marker; every other card gets the plain background and black text.
        if (position == mOrari.getCurrentDay()) {
            holder.root.setBackgroundResource(R.drawable.scheda_box_bg_selected);
            holder.date.setTextColor(whitecolor);

            holder.day.setTextColor(whitecolor);
            holder.orario.setTextColor(whitecolor);

            holder.today.setVisibility(View.VISIBLE);
        } else {
            holder.root.setBackgroundResource(R.drawable.scheda_box_bg);
            holder.date.setTextColor(blackcolor);
            holder.day.setTextColor(blackcolor);
            holder.orario.setTextColor(blackcolor);

            holder.today.setVisibility(View.GONE);
        }

        // Values are cast to String, so a non-String entry would throw ClassCastException.
        holder.day.setText((String) mOrari.get(position).get(OrariResponse.NOME_GIORNO));

        holder.orario.setText((String) mOrari.get(position).get(OrariResponse.ORARI));
    }

    @Override
    public int getItemCount() {
        return mOrari.size();
    }

    /**
     * Looks up the views once per holder, so binds do no findViewById on them.
     */
    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView day;
        TextView orario;

        View root;
        View today;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            day = itemView.findViewById(R.id.day);
            orario = itemView.findViewById(R.id.orario);
            root = itemView.findViewById(R.id.root);
            today = itemView.findViewById(R.id.today);
        }
    }
}
