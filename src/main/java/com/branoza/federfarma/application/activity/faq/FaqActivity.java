/*
 * Shows one FAQ entry as an image read from app storage, a title given as HTML, and body HTML in a
 * WebView. The image path and file name come from app data, and the title and body come from
 * intent extras. Each of the three steps has its own try block, so a failure in one is logged and
 * the others still run.
 */
package com.branoza.federfarma.application.activity.faq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.federfarma.R;
import com.branoza.federfarma.Utils.Constants;
import com.branoza.federfarma.application.activity.FABaseActivity;

import java.io.File;

public class FaqActivity extends FABaseActivity implements FaqContract.View {

    FaqContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setPresenter(new FaqPresenter(this));
        //retrieve parametri per la creazione dell'immagine
        String[] imgName  = getAppData().getFaqImagePathAndName();
        ImageView faqView = findViewById(R.id.img);
        //imposta il titolo
        TextView titleView = findViewById(R.id.title);

        try {
            //recupera l'immagine da caricare
            File file = new File(imgName[0], imgName[1]);
            // If the file is missing, the image view keeps whatever its layout gives it.
            if (file.exists()) {
                Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
                faqView.setImageBitmap(img);
            }
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception ", e);
        }
        try {
            String title = getIntent().getStringExtra("title");
            titleView.setText(Html.fromHtml(title));
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception ", e);
        }
        try {
            WebView wv = findViewById(R.id.wv);
            wv.getSettings().setJavaScriptEnabled(true);
            String content = getIntent().getStringExtra("content");
            String summary = wrapHtml(content);
            // The content is loaded as a string with empty base and history URLs, so no page
            // address is used to resolve relative links.
            wv.loadDataWithBaseURL("", summary, "text/html", "UTF-8", "");
            wv.setVisibility(View.VISIBLE);
            // Short bodies are kept from scrolling because drags are swallowed. For example, a
            // 250-character body gets a listener that returns true for ACTION_MOVE and false for
            // every other event, so taps still reach the page. A body of 400 characters or more
            // gets no listener.
            if(content.length() < 400) {
                wv.setOnTouchListener(( v,  event)-> event.getAction() == MotionEvent.ACTION_MOVE);
            }

        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, "Exception ", e);
        }
    }

    /**
     * The body is made transparent so the screen behind the WebView shows through. Links are blue
     * and paragraphs black, and the content is inserted as given, with no escaping.
     */
    private String wrapHtml(String content) {
        StringBuffer b = new StringBuffer("<html><head>")
                .append("<style>body{background-color:transparent;}a{color:#027bff;}p{color:#000000}</style>")
                .append("</head><body>")
                .append(content)
                .append("</body> </html>" );
        return b.toString();
    }

    @Override
    public void removeSplash() {

    }

    @Override
    public void setPresenter(FaqContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    public void close(View v) {
        onBackPressed();
    }
}
