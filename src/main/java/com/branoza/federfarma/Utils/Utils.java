/*
 * Assorted helpers: copying a stream to a file, formatting HTML text, building an email click
 * listener, reshaping a list of per-day entries for display, storing a string list as JSON in
 * preferences, and parsing and comparing dates. prepareOrari reads each entry's day with
 * sdfOrariFromserver and rewrites it with sdfOrariDisplay. savePreferite and getPreferite
 * round-trip an ArrayList of strings through Gson under Constants.FARMACIE_PREFERITE.
 */
package com.branoza.federfarma.Utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.branoza.federfarma.application.model.orari.OrariResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static SimpleDateFormat sdfOrariFromserver = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdfOrariDisplay = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat sdfOrariGiornoDisplay = new SimpleDateFormat("EEEE");
    public static SimpleDateFormat sdfFarmacieQuery = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static File getFileFromStream(InputStream inputStream,
                                         String outputDirectory,
                                         String outputFilename) throws Exception {
        File file = new File(outputDirectory, outputFilename);
        try {
            // FileOutputStream truncates any existing file with that name. The directory must
            // already exist, or this constructor throws.
            OutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] data = new byte[4096];
                int count;
                // read returns -1 only at end of stream and may fill less than 4096 bytes, so only
                // count bytes are written each pass.
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } finally {
            // The input stream is closed on every path, even when opening or writing the output
            // fails, so the caller hands over ownership of it.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return file;
    }

    /**
     * Inserts htmlCode into format and parses the result as HTML.
     *
     * @return formatted spannable
     */
    public static Spanned getFHtmlFormattedString(String format, String htmlCode) {
        // htmlCode is inserted unescaped, so its tags are rendered. If format has no %s,
        // String.format ignores htmlCode.
        String html = String.format(format, htmlCode);
        return Html.fromHtml(html);
    }

    public static View.OnClickListener getEmailOnClickListener() {
        // On each click the clicked view's tag is cast to String and passed with its context to
        // ViewUtils.sendEmail; a tag of another type throws ClassCastException.
        return view -> ViewUtils.sendEmail(view.getContext(), (String) view.getTag());
    }

    static public OrariResponse prepareOrari(OrariResponse orariFarmacia) {
        if (orariFarmacia.size() == 0) {
            return orariFarmacia;
        }
        try {
            // The subtitle uses the first and last entries' days, for example "(dd/MM/yyyy -
            // dd/MM/yyyy)". An empty first day gives text starting " - ", and an empty last day
            // leaves the parenthesis unclosed.
            String dataInizio = (String) orariFarmacia.get(0).get(OrariResponse.GIORNO);
            String dataFine = (String) orariFarmacia.get(orariFarmacia.size() - 1).get(OrariResponse.GIORNO);
            StringBuffer subtitle2 = new StringBuffer();
            if (!TextUtils.isEmpty(dataInizio)) {
                subtitle2.append("(");
                subtitle2.append(sdfOrariDisplay.format(sdfOrariFromserver.parse(dataInizio)));
            }
            if (!TextUtils.isEmpty(dataFine)) {
                subtitle2.append(" - ");
                subtitle2.append(sdfOrariDisplay.format(sdfOrariFromserver.parse(dataFine)));
                subtitle2.append(")");
            }
            orariFarmacia.setSubtitle2(subtitle2.toString());
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione ", e);
        }
        // A separate try block means a subtitle failure still lets the entries be rewritten. An
        // exception inside this loop stops it and leaves later entries unconverted.
        try {
            // Today and each entry are compared as dd/MM/yyyy strings, so they match by calendar
            // day whatever the time. If no entry is today, setCurrentDay is not called.
            String today = sdfOrariDisplay.format(new Date());
            for (int i = 0; i < orariFarmacia.size(); i++) {
                LinkedTreeMap orario = (LinkedTreeMap) orariFarmacia.get(i);
                String dataStringa = (String) orario.get(OrariResponse.GIORNO);
                if (!TextUtils.isEmpty(dataStringa)) {
                    Date data = sdfOrariFromserver.parse(dataStringa);
                    dataStringa = sdfOrariDisplay.format(data);
                    if (dataStringa.equals(today)) {
                        orariFarmacia.setCurrentDay(i);
                    }
                    // The day is overwritten in display form, so a second run on the same response
                    // would fail to parse it; call this once per response.
                    orario.put(OrariResponse.GIORNO, dataStringa);

                    String nomeGiorno = sdfOrariGiornoDisplay.format(data);
                    nomeGiorno = nomeGiorno.substring(0, 1).toUpperCase() + nomeGiorno.substring(1);
                    orario.put(OrariResponse.NOME_GIORNO, nomeGiorno);
                }
                // The hours list is replaced by one String: an empty list becomes the fixed
                // placeholder text, and items A and B become A, a newline, then B.
                ArrayList orariGiornalieri = (ArrayList) orario.get(OrariResponse.ORARI);
                if (orariGiornalieri != null) {
                    if (orariGiornalieri.size() == 0) {
                        orario.put(OrariResponse.ORARI, "Nessun orario disponibile");
                    } else {
                        String orariDisplay = "";
                        for (int j = 0; j < orariGiornalieri.size(); j++) {
                            if (!TextUtils.isEmpty(orariDisplay)) {
                                orariDisplay += "\n";
                            }
                            orariDisplay += orariGiornalieri.get(j);
                        }
                        orario.put(OrariResponse.ORARI, orariDisplay);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Eccezione ", e);
        }
        return orariFarmacia;
    }

    static public ArrayList<String> savePreferite(Context appContext, ArrayList<String> preferite) {
        Gson gson = new Gson();
        // A null list is stored as the JSON text null, which getPreferite then reads back as null
        // rather than as an empty list.
        String jPreferite = gson.toJson(preferite);
        SharedPreferencesHelper.setStringPreference(appContext, Constants.FARMACIE_PREFERITE, jPreferite);
        return preferite;
    }

    static public ArrayList<String> getPreferite(Context appContext) {
        Gson gson = new Gson();
        String jPreferite = SharedPreferencesHelper.getStringPreference(appContext, Constants.FARMACIE_PREFERITE, null);
        if (TextUtils.isEmpty(jPreferite)) {
            return new ArrayList<>();
        }
        TypeToken<ArrayList<String>> typeToken = new TypeToken<ArrayList<String>>() {
        };
        ArrayList<String> preferite = gson.fromJson(jPreferite, typeToken.getType());
        return preferite;
    }

    public static Date stringToDate(String data, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            // A null or unparseable string is logged and returned as null. The format argument
            // itself is used outside the try, so a bad pattern throws to the caller.
            return formatter.parse(data);
        } catch (NullPointerException | ParseException e) {
            LogHelper.error("stringToDate", e);
            return null;
        }
    }

    public static boolean hasDaysPassed(Date previousDate, int numberOfDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(previousDate);
        calendar.add(Calendar.DAY_OF_YEAR, numberOfDays);
        Date previousDatePlusDaysNumber = calendar.getTime();
        // Returns true once the current instant reaches previousDate plus the given days, time of
        // day included. For example, with 60 days, 59 days and 23 hours later gives false, and 60
        // days later gives true.
        return new Date().compareTo(previousDatePlusDaysNumber) >= 0;
    }

}
