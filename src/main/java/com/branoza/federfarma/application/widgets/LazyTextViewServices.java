/*
 * Builds a comma-separated list of a pharmacy's service names in the background and shows it in a
 * LazyTextView. Services whose names match a selected entry in the available-services list come
 * first. Construction clears the view and starts the task on the shared thread pool. An empty
 * result, or any exception while building it, hides the view instead.
 */
package com.branoza.federfarma.application.widgets;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoza.federfarma.Utils.LogHelper;
import com.branoza.federfarma.application.model.farmacie.Farmacia;
import com.branoza.federfarma.application.model.farmacie.ServiziDisponibili;
import com.branoza.federfarma.application.model.farmacie.Servizio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class LazyTextViewServices extends AsyncTask<Object, Object, String[]> {

    WeakReference<Farmacia> item;

    WeakReference<ServiziDisponibili> sd;
    WeakReference<LazyTextView> servizi;


    public LazyTextViewServices(ServiziDisponibili sd, LazyTextView servizi, Farmacia farmacia) {
        init(sd, servizi, farmacia, true);
    }


    void init(ServiziDisponibili sd, LazyTextView servizi, Farmacia farmacia, boolean doit) {
        item = new WeakReference<>(farmacia);
        this.servizi = new WeakReference<LazyTextView>(servizi);
        this.servizi.get().setText("");
        this.sd = new WeakReference<>(sd);
        if (doit) {
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                LogHelper.error("RejectedExecutionException in LazyTextViewServices ", e);
            } catch (Exception e) {
                LogHelper.error("Exception in LazyTextViewServices ", e);
            }
        }
    }

    @Override
    protected String[] doInBackground(Object... params) {
        // A pharmacy whose service list is null yields an empty string, so the view is hidden.
        StringBuffer order = new StringBuffer("");
        try {
            if (item.get().getServizi() != null) {
                // Collects the names of the selected available services. Only key membership is
                // used afterwards, and duplicate names keep the last entry.
                Map<String, Servizio> buffer = new HashMap<>();
                for (int i = 0; i < sd.get().size(); i++) {
                    if (sd.get().get(i).isSelected()) {
                        buffer.put(sd.get().get(i).getNome(), sd.get().get(i));
                    }
                }

                // selected services are listed first
                ArrayList<Servizio> toDisplay = new ArrayList<>();
                for (int i = 0; i < item.get().getServizi().size(); i++) {
                    if (buffer.keySet().contains(item.get().getServizi().get(i).getNome())) {
                        // Inserting at index 0 reverses the order of the matched services. With
                        // services A, B and C, where A and C are selected, the list becomes C, A,
                        // B.
                        toDisplay.add(0, item.get().getServizi().get(i));
                    } else {
                        toDisplay.add(item.get().getServizi().get(i));
                    }
                }

                for (int i = 0; i < toDisplay.size(); i++) {
                    // The separator goes before every name except the first, so there is no
                    // trailing comma.
                    if (i > 0) {
                        order.append(", ");
                    }
                    order.append(toDisplay.get(i).getNome());
                }
            }
        } catch (Exception e) {
            LogHelper.error("Eccezione in popolaOrari.doInBackground", e);
            // Discards any partial output, for example when a weak reference was cleared and get()
            // returned null, so the view is hidden rather than showing a truncated list.
            order = new StringBuffer("");
        }
        return new String[]{order.toString()};
    }

    @Override
    protected void onPostExecute(String[] servizi) {
        onPostOrari(servizi[0]);
    }

    protected void onPostOrari(String servizi) {
        if (TextUtils.isEmpty(servizi)) {
            if (this.servizi.get() != null) {
                this.servizi.get().doNotShow();
            }
            this.servizi = null;
            return;

        }
        if (this.servizi.get() != null) {
            this.servizi.get().show(servizi);
        }
        this.servizi = null;
    }
}
