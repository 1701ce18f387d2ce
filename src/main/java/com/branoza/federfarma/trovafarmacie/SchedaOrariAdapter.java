package com.branoza.federfarma.trovafarmacie;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoza.federfarma.R;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.orari.OrariResponse;

/**
 * Horizontal list of days; the current day gets the selected background, white text and the
 * "today" marker.
 */
public class SchedaOrariAdapter extends RecyclerView.Adapter<SchedaOrariAdapter.ScheduleViewHolder> {

    int whitecolor;
    int blackcolor;

    int margin;

    private Context mContext;
    private OrariResponse mOrari;
    private Farmacia mFarmacia;

    public SchedaOrariAdapter(Context context, OrariResponse orari, Farmacia farmacia) {
        mContext = context;
        mOrari = orari;
        mFarmacia = farmacia;

        // Colors are resolved once here instead of on every bind.
        whitecolor = mContext.getResources().getColor(R.color.white);
        blackcolor = mContext.getResources().getColor(R.color.black);
        margin = mContext.getResources().getDimensionPixelSize(R.dimen.scheda_dim_18);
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

        // An empty value leaves the view's previous text, which on a recycled holder belongs to
        // another day. The same holds for nome_giorno and orari below.
        if (!TextUtils.isEmpty((String) mOrari.get(position).get("giorno"))) {
            holder.date.setText((String) mOrari.get(position).get("giorno"));
        }

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.findViewById(R.id.container).getLayoutParams();

        // vengono impostati i margini sinistro e destro
        if (position == 0) {
            // primo elemento: margine sinistro predefinito
            lp.setMargins(margin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        } else if (position == getItemCount() - 1) {
            // The left margin keeps whatever value these reused params already hold.
            lp.setMargins(lp.leftMargin, lp.topMargin, margin, lp.bottomMargin);
        } else {
            // Middle items reuse the current right margin on both sides.
            lp.setMargins(lp.rightMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        }

        // Both branches set background, all text colors and the marker, so a recycled holder never
        // keeps the highlight of another day.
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

        if (!TextUtils.isEmpty((String) mOrari.get(position).get("nome_giorno"))) {
            holder.day.setText((String) mOrari.get(position).get("nome_giorno"));
        }

        if (!TextUtils.isEmpty((String) mOrari.get(position).get("orari"))) {
            holder.orario.setText((String) mOrari.get(position).get("orari"));
        }
    }

    @Override
    public int getItemCount() {
        return mOrari.size();
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView day;
        TextView orario;

        View root;
        View today;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            day = (TextView) itemView.findViewById(R.id.day);
            orario = (TextView) itemView.findViewById(R.id.orario);
            root = itemView.findViewById(R.id.root);
            today = itemView.findViewById(R.id.today);
        }
    }
}
