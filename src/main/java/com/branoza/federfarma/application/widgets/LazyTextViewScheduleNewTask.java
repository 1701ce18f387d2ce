/*
 * Computes an opening-hours HTML string for a pharmacy on a background thread and hands it to a
 * LazyTextView. Construction clears the view and immediately starts the task on the shared thread
 * pool; failures to start are only logged. doInBackground wraps the text in a one-element array.
 * onPostExecute then shows it, or hides the view when it is empty, and drops the view reference.
 */
package com.branoza.federfarma.application.widgets;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.LogHelper;
import com.branoza.federfarma.application.model.farmacie.DateFilter;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.Orario;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.RejectedExecutionException;

public class LazyTextViewScheduleNewTask extends AsyncTask<Object, Object, String[]> {
    /**
     * This field is static, yet every constructor overwrites it with a single space, so all
     * instances share that value.
     */
    private static String closeLabel;

    WeakReference<Farmacia> item;

    WeakReference<LazyTextView> orari;
    private SimpleDateFormat tf;
    private SimpleDateFormat df;
    boolean showSchedulesLabel;

    {
        // One pair per task: SimpleDateFormat is not thread-safe, and the tasks run at once on the
        // thread pool. The quoted 'Z' is matched as literal text, so parsing and HH:mm formatting
        // both use the device's default time zone and the hour digits come out unchanged.
        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        tf = new SimpleDateFormat("HH:mm");
    }


    public LazyTextViewScheduleNewTask(LazyTextView orari, Farmacia farmacia, DateFilter dateFilter) {
        this(orari, farmacia, dateFilter, true);
    }

    public LazyTextViewScheduleNewTask(LazyTextView orari, Farmacia farmacia, DateFilter dateFilter, boolean showSchedulesLabel) {
        this.showSchedulesLabel = showSchedulesLabel;
        closeLabel = " ";
        init(orari, farmacia, true, dateFilter);
    }


    void init(LazyTextView orari, Farmacia farmacia, boolean doit, DateFilter dateFilter) {
        item = new WeakReference<>(farmacia);
        this.orari = new WeakReference<LazyTextView>(orari);
        this.orari.get().setText("");
        if (doit) {
            try {
                // AsyncTask execution must start on the UI thread, so instances of this task must
                // be constructed there.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                LogHelper.error("RejectedExecutionException in LazyTextViewScheduleTask ", e);
            } catch (Exception e) {
                LogHelper.error("Exception in LazyTextViewScheduleTask ", e);
            }
        }
    }

    @Override
    protected String[] doInBackground(Object... params) {
        // The text stays empty on any exception, which makes onPostOrari hide the view.
        String order = "";
        try {
            order = getOperatingHoursString();
        } catch (Exception e) {
            LogHelper.error("Eccezione in popolaOrari.doInBackground", e);
        }
        return new String[]{order};
    }

    private String getOperatingHoursString() {
        // Pharmacies with no hours, closed pharmacies and on-duty pharmacies return a label before
        // any parsing. closeLabel is a single space, which is not empty, so the view still shows
        // it.
        if (item.get().noOrariDisponbili()) {
            return orari.get().getResources().getString(R.string.label_orari_not_available);
        }
        if (!item.get().getIsOpen()) {
            return closeLabel;
        }

        if (item.get().getDiTurno()) {
            return closeLabel;
        }

        Orario orario = item.get().getOrario();
        String apertura = "";
        try {
            // The hours are green when schedule labels are hidden and black otherwise.
            apertura += ("<font color=\"#" + (!showSchedulesLabel ? "93BC00" : "000000") + "\">");
            // Both instants are parsed with the full timestamp pattern and reformatted to hours
            // and minutes, giving for example "08:30 - 19:30".
            apertura += tf.format(df.parse(orario.getInizio())) + " - " + tf.format(df.parse(orario.getFine()));
            apertura += "</font>";
        } catch (ParseException e) {
            // A parse failure discards the partial HTML, so the result is just two spaces, which
            // still counts as non-empty.
            apertura = "";
            LogHelper.error("Eccezione in getOperatingHoursString", e);
        }
        return apertura + " " + closeLabel;
    }

    @Override
    protected void onPostExecute(String[] orari) {
        onPostOrari(orari[0]);
    }

    protected void onPostOrari(String orari) {
        if (TextUtils.isEmpty(orari)) {
            if (this.orari.get() != null) {
                this.orari.get().doNotShow();
            }
            this.orari = null;
            return;
        }
        if (this.orari.get() != null) {
            this.orari.get().show(orari);
        }
        this.orari = null;
    }
}
