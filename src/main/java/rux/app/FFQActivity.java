/*
 * Shows a fixed web form full screen. onCreate builds a WebView inside a ScrollView in code rather
 * than from a layout resource, starts loading a hard-coded URL, and sets the scroll view as the
 * activity content, with both views sized to match their parent.
 */
package rux.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import rux.app.app.BaseActivity;

public class FFQActivity extends BaseActivity {
	WebView webView;
	ScrollView scroll;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        scroll = new ScrollView(this);
        webView = new WebView(this);
        // loadUrl returns at once and loads in the background, so the request starts before the
        // view is attached and the page fills in once ready.
        webView.loadUrl("http://www.forms.example/WebExpress/viewshopperform.aspx?AssignmentID=1151090002&ShopperCode=7000946169");
        scroll.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        
        setContentView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        
    }
	
}
