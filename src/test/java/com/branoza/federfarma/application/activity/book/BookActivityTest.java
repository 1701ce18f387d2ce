/*
 * Starts BookActivity directly with a url and a pharmacy name in its intent, then checks how its
 * WebView handles links. tapLink hands a proxy request to the view's own client, so each check
 * runs through the same shouldOverrideUrlLoading a real tap would reach. The shadows then show
 * whether the link loaded in place or left as an ACTION_VIEW intent.
 */
package com.branoza.federfarma.application.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoza.federfarma.AppHost;
import com.branoza.federfarma.AppTestRunner;
import com.branoza.federfarma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

@RunWith(AppTestRunner.class)
public class BookActivityTest {

    /** A tap on a link of the page, as the WebView hands it to its client. */
    private static boolean tapLink(WebView wv, String link) {
        // The proxy answers getUrl with the link and returns null for every other method, so the
        // client must read nothing else from the request.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(link) : null);
        // True means the client took the link over; whether it reloaded the WebView or started an
        // activity is read from the shadows afterwards.
        return wv.getWebViewClient().shouldOverrideUrlLoading(wv, tap);
    }

    @Test
    public void bookingPageKeepsItsLinksAndSendsOthersOutside() throws Exception {
        // as the detail's bookable service starts it
        String url = AppHost.server().origin() + "/prenota/MI0001/tampone-antigenico";
        // The activity is built straight from an intent, so none of AppHost's launch, login or
        // permission steps run.
        BookActivity book = Robolectric.buildActivity(BookActivity.class, new Intent(AppHost.app(), BookActivity.class)
                .putExtra("url", url).putExtra("farmaciaName", "Farmacia Aurora")).setup().get();
        WebView wv = book.findViewById(R.id.wv);
        assertEquals("Farmacia Aurora", ((TextView) book.findViewById(R.id.farmaciaName)).getText().toString());
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());

        // the page's own link to a day stays in the WebView
        assertTrue(tapLink(wv, url + "?giorno=2026-03-02"));
        // The client loads the same-page link itself, and no activity is started for it.
        assertEquals(url + "?giorno=2026-03-02", shadowOf(wv).getLastLoadedUrl());
        assertNull(shadowOf(book).getNextStartedActivity());
        // the privacy link opens outside
        assertTrue(tapLink(wv, "https://www.example.org/privacy"));
        Intent out = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.example.org/privacy", out.getDataString());
        assertEquals(url + "?giorno=2026-03-02", shadowOf(wv).getLastLoadedUrl());
    }
}
