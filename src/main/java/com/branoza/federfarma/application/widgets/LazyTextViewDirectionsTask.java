/*
 * Builds a distance label for a pharmacy and puts it in a LazyTextView. The constructor already
 * sets the label synchronously and makes the view visible. If the task is then executed,
 * doInBackground recomputes the label, and onPostExecute passes it to show or hides the view when
 * it is empty. The pharmacy and the view are held weakly, and both references are dropped after
 * posting.
 */
package com.branoza.federfarma.application.widgets;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.Utils.LogHelper;
import com.branoza.federfarma.application.model.farmacie.Farmacia;

import java.lang.ref.WeakReference;

public class LazyTextViewDirectionsTask extends AsyncTask<Object, Object, String> {
    private String labelfor0km;

    WeakReference<Farmacia> item;

    WeakReference<LazyTextView> textView;
    private String label;
    int mapState;

    public LazyTextViewDirectionsTask(LazyTextView directions, Farmacia farmacia, int mapState) {
        init(directions, farmacia, true, mapState);
    }

    void init(LazyTextView directions, Farmacia farmacia, boolean doit, int mapState) {
        // map state 20: distance measured from the searched location
        label = directions.getContext().getString(mapState == Constants.MAPS_STATE_SEARCH ? R.string.label_distance_search : R.string.label_distance_user);
        labelfor0km = directions.getContext().getString(R.string.labelkm0);
        item = new WeakReference<>(farmacia);
        textView = new WeakReference<LazyTextView>(directions);
        this.mapState = mapState;
        textView.get().setText(apply(farmacia));
        textView.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Object... params) {
        return apply(item.get());
    }

    @Override
    protected void onPostExecute(String distance) {
        super.onPostExecute(distance);
        if (TextUtils.isEmpty(distance)) {
            if (textView.get() != null) {
                textView.get().doNotShow();
            }
            textView = null;
            return;
        }
        if (textView.get() != null) {
            textView.get().show(distance);
            textView = null;
            item = null;
        }
        else{
            textView = null;
            item = null;
        }
    }

    public String apply(Farmacia farmacia) {
        String distanza;
        try {
            distanza = farmacia.getDistanza();
            // Keeps one digit after the first dot, so 12.345 becomes 12.3. A null distance, or a
            // dot in the last position, throws and yields ND.
            distanza = distanza.substring(0, distanza.indexOf(".") + 2);
        } catch (Exception e) {
            LogHelper.error("Exception in DirectionsTask ", e);
            // Any failure returns ND, including a null pharmacy after its weak reference is
            // cleared. ND is not empty, so onPostExecute shows it.
            return "ND";
        }
        String distanceLabel;
        // A distance of exactly 0.0 uses the zero-distance label. Otherwise 3.4 becomes "3.4 Km "
        // followed by the search or user label.
        if ("0.0".equals(distanza)) {
            distanceLabel = labelfor0km;
        } else {
            distanceLabel = distanza + " Km " + label;
        }
        return distanceLabel;

    }
}
