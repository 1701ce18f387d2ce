/*
 * Binds a list of Servizio items into RecyclerView cards showing a Picasso-loaded image and a
 * name. Side margins are chosen by position as in the other card adapters. A card is clickable and
 * shows its book marker only when the service is available in the future or in range and has a
 * non-empty URL; clicking opens BookActivity with that URL and the name passed to the constructor.
 */
package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.branoza.federfarma.R;
import com.branoza.federfarma.application.activity.book.BookActivity;
import com.branoza.federfarma.application.model.farmacie.Servizio;

import java.util.List;

public class SchedaServiziAdapter extends RecyclerView.Adapter<SchedaServiziAdapter.SchedaViewHolder> {

    private Context mContext;
    private List<Servizio> mServizi;
    private String farmaciaName;

    private int margin;
    private int card_margin;

    public SchedaServiziAdapter(Context context, String farmaciaName, List<Servizio> servizi) {
        mContext = context;
        mServizi = servizi;
        this.farmaciaName = farmaciaName;

        margin = mContext.getResources().getDimensionPixelSize(R.dimen.scheda_dim_18);
        card_margin = mContext.getResources().getDimensionPixelSize(R.dimen.scheda_card_margin);
    }

    @Override
    public SchedaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.scheda_services_item, parent, false);
        SchedaViewHolder holder = new SchedaViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(SchedaViewHolder holder, int position) {

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.findViewById(R.id.container).getLayoutParams();

        // vengono impostati i margini sinistro e destro
        if (position == 0) {
            // primo elemento: margine sinistro predefinito
            lp.setMargins(margin, lp.topMargin, card_margin, lp.bottomMargin);
        } else if (position == getItemCount() - 1) {
            lp.setMargins(card_margin, lp.topMargin, margin, lp.bottomMargin);
        } else {
            // Every side is set on each bind: the params of a recycled holder keep an edge margin.
            lp.setMargins(card_margin, lp.topMargin, card_margin, lp.bottomMargin);
        }
        holder.itemView.setLayoutParams(lp);

        // Picasso cancels an earlier request for the same ImageView, so a recycled thumbnail is
        // not overwritten by the previous item's image.
        Picasso.get().load(mServizi.get(position).getImmagine()).placeholder(R.drawable.image_placeholder).error(R.drawable.image_error).into(holder.thumb);
        holder.name.setText(mServizi.get(position).getNome());

        // Bookable when either availability flag equals 1 and the URL is non-empty; e.g. future 0,
        // range 1 and a URL is bookable, while both flags 1 with an empty URL is not.
        if ((mServizi.get(position).getAvailableInFuture() == 1 || mServizi.get(position).getAvailableInRange() == 1) && !TextUtils.isEmpty(mServizi.get(position).getUrl())) {
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, BookActivity.class);
                // These extra keys must match the names BookActivity reads.
                intent.putExtra("url", mServizi.get(position).getUrl());
                intent.putExtra("farmaciaName", farmaciaName);
                mContext.startActivity(intent);
            });
            holder.book.setVisibility(View.VISIBLE);
        } else {
            // a recycled view may still carry the listener of a bookable service
            holder.itemView.setOnClickListener(null);
            // INVISIBLE keeps the marker's space, so bookable and other cards keep the same
            // layout.
            holder.book.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mServizi.size();
    }

    public class SchedaViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView thumb;
        View book;

        public SchedaViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            thumb = itemView.findViewById(R.id.thumb);
            book = itemView.findViewById(R.id.book);
        }
    }
}
