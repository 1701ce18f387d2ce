/*
 * Shows a booking web page inside the app, with a pharmacy name above it; the page address and the
 * name both arrive as intent extras. onCreate builds a presenter, configures the WebView and loads
 * the address, then installs a client that hides the progress view once each page finishes
 * loading. Links that stay under the starting address open in the WebView, and any other link goes
 * to an outside app. Failures during setup are logged, not rethrown.
 */
package com.branoza.federfarma.application.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.application.activity.FABaseActivity;

public class BookActivity extends FABaseActivity implements BookContract.View {

    BookContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        // The presenter's constructor already calls setPresenter with itself, so this second call
        // stores the same object again.
        setPresenter(new BookPresenter(this));

        try {
            final WebView wv = findViewById(R.id.wv);
            // DOM storage and JavaScript are turned on while file access is off, so the page can
            // run its own scripts but cannot read local files.
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAllowFileAccess(false);
            wv.getSettings().setJavaScriptEnabled(true);
            final String url = getIntent().getStringExtra("url");
            String farmaciaName = getIntent().getStringExtra("farmaciaName");
            TextView farmaciaNameTv = findViewById(R.id.farmaciaName);
            farmaciaNameTv.setText(farmaciaName);

            wv.loadUrl(url);
            final View progress = findViewById(R.id.progress);
            //i link del sito restano nella webview, gli altri si aprono all'esterno
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    // This runs after every finished load, including later in-WebView navigations,
                    // so the progress view stays hidden once the first page is done.
                    progress.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String requestUrl = request.getUrl().toString();
                    // A link containing the starting url is loaded in the WebView. Any other link
                    // is handed to an external app.
                    if (requestUrl.contains(url)) {
                        view.loadUrl(requestUrl);
                    }else{
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        BookActivity.this.startActivity(intent);
                    }
                    // Returning true stops the WebView's own loading in both branches, which is
                    // why the matching branch has to call loadUrl itself.
                    return true;
                }
            });
            wv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception ", e);
        }
    }

    @Override
    public void removeSplash() {

    }

    @Override
    public void setPresenter(BookContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Both handlers take a View so they can be bound from a layout click attribute, and both act
     * like the system back key.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

    public void close(View v) {
        onBackPressed();
    }
}
