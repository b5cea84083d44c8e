package rux.app.ui.html;

import android.os.Bundle;
import android.webkit.WebView;

import rux.app.R;
import rux.app.app.BaseActivity;

/**
 * Shows the HTML text given in the extra CONTENT (terms and conditions, FAQ).
 */
public class HtmlActivity extends BaseActivity {
    /**
     * Prefixed with the class name to keep it apart from other extras; the content is loaded as
     * UTF-8 HTML with no base URL.
     */
    public static final String CONTENT = "rux.app.ui.html.HtmlActivity.CONTENT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        ((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(null, getIntent().getStringExtra(CONTENT), "text/html", "UTF-8", null);
    }
}
