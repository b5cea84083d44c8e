/*
 * Callbacks a site list screen implements to receive site summaries, survey start details,
 * empty-result notices, rule error text and the ids whose survey rules passed.
 */
package rux.app.ui.nearby.views;

import java.util.List;

import rux.app.ui.MainView;
import rux.bom.QnrDataDetails;
import rux.bom.SiteSummary;

public interface SiteListView extends MainView{
    void showSiteSummaries(List<SiteSummary> siteSummaries);
    void onFinishStartSurvey(QnrDataDetails qnrDataDetails);
    void onNoSitesAvailable();
    void onSearchNoSitesAvailable();
    void showRuleErrorMessage(String errorMessage);
    void onSurveyRulesPassed(long siteId, long campId);

}
