/*
 * Device stand-in, for tests and the start only: Android's Geocoder has no backend under
 * Robolectric (its getFromLocationName waits and throws). This Robolectric shadow answers
 * getFromLocationName(String, int), the overload that the app calls, from the place list
 * places.json (stubs/device/data): a name matched whole, case and outer blanks aside; an unknown
 * place gets an empty list. Registered for every run by shadows= in robolectric.properties.
 */
package com.branoza.federfarma.device;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        try (InputStream in = ShadowPlacesGeocoder.class.getResourceAsStream("/places.json")) {
            JSONObject places = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String name : (Iterable<String>) places::keys) {
                if (found.size() < maxResults && name.equalsIgnoreCase(locationName.trim())) {
                    JSONArray latLng = places.getJSONArray(name);
                    Address address = new Address(Locale.ITALY);
                    address.setFeatureName(name);
                    address.setLatitude(latLng.getDouble(0));
                    address.setLongitude(latLng.getDouble(1));
                    found.add(address);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return found;
    }
}
