/*
 * Loads the client's user guide in the device's language and shows it in a web view. onCreate
 * shows the loading view and starts RetrieveUserGuideTask, which checks connectivity first and
 * then calls back either onSuccessfullyRetrieveGuides or onError; both hide the loading view.
 */
package rux.app.ui.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import rux.app.R;
import rux.app.app.BaseActivity;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.UserGuide;
import rux.misc.GlobalSpecific;
import rux.misc.Util;
import rux.ws.task.RetrieveUserGuideTask;

/**
 * Shows the user guide of the client in the user's language, page after page.
 */
public class HelpActivity extends BaseActivity implements RetrieveUserGuideTask.OnFinishRetrieveGuidesListener {
    private View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        setTitle(MLHelper.get("help"));
        mLoadingView = findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        RetrieveUserGuideTask.retrieveUserGuideFor()
                .forOrg(GlobalSpecific.ACTIVE_CLIENT)
                .forLcid(Common.getLocaleLcid())
                .callbackTo(this, RetrieveUserGuideTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onSuccessfullyRetrieveGuides(List<UserGuide> guides) {
        StringBuilder html = new StringBuilder();
        // Each page is followed by a horizontal rule, so two pages give content1<hr>content2<hr>,
        // and an empty list loads an empty page.
        for (UserGuide guide : guides)
            html.append(guide.getContent()).append("<hr>");
        ((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onError(String message) {
        mLoadingView.setVisibility(View.GONE);
        // The alert uses the network error header, whatever the failure.
        Util.alert(this, MLHelper.getNetworkErrorHeader(), message, 0);
    }
}
