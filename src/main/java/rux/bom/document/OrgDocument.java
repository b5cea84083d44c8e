/*
 * Wraps an organisation's Couchbase Lite document, loaded by getSingleOrg under id "org_" plus the
 * org id. It reads the id, date format and acronym through DocUtil, so absent values come back as
 * "" or Global.DEFAULT_INT_VALUE.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import rux.app.Application;

public class OrgDocument {

    Document org;

    public OrgDocument(Document org) {
        this.org = org;
    }

    public long getId(){
        // The id is read from the "orgId" property, not from the document id.
        return DocUtil.getLong(org, "orgId");
    }

    public String getDateFormat(){
        return DocUtil.getString(org,"dateFormat");
    }

    public static  OrgDocument getSingleOrg(Activity activity,Long orgId) {
        // A null orgId is concatenated as text, giving "org_null".
        String docId = "org_" + orgId;
        Application application = (Application) activity.getApplication();
        Database database = application.getDatabase();
        Document orgDoc = database.getDocument(docId);
        return new OrgDocument(orgDoc);

    }

    public String getAcronym() {
        return DocUtil.getString(org,"acronym");
    }
}
