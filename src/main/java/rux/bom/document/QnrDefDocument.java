/*
 * Loads a questionnaire definition that is stored once per language under id "qnr_<qnrId>_<lcid>".
 * When the requested language has no saved revision, it falls back to the English version. The
 * wrapper records the lcid actually loaded, so callers can see whether the fallback happened.
 * getQnrData returns the decoded "qnrData" text, or null when it is absent.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import rux.app.Application;
import rux.bom.MLHelper;
import rux.misc.Util;

public class QnrDefDocument {

    private Document qnrDef;
    /**
     * Language code of the document actually wrapped, set by getSingleQnr; it differs from the
     * requested code after the English fallback.
     */
    public long lcid;

    public QnrDefDocument(Document qnrDef) {
        this.qnrDef = qnrDef;
    }

    public String getQnrData() throws Exception {
        Object qnrData = qnrDef.getProperty("qnrData");
        if (qnrData != null) {
            // Any exception from Util.decode propagates to the caller.
            return Util.decode(qnrData.toString());
        }
        return null;
    }

    public static QnrDefDocument getSingleQnr(Activity activity, long qnrId, long lcid) {

        // For qnrId 7 and lcid 3 this is "qnr_7_3"; without a saved revision it becomes "qnr_7_"
        // plus MLHelper.ENGLISH_LCID.
        String docId = "qnr_" + qnrId + "_" + lcid;
        Application application = (Application) activity.getApplication();
        Database database = application.getDatabase();
        Document qnrDoc = database.getDocument(docId);
        // Fall back to the English questionnaire when none exists for this language
        if (qnrDoc.getCurrentRevision() == null) {
            // The English document is not checked for a revision. If it is also absent, the
            // wrapper holds an unsaved document and getQnrData returns null.
            lcid = MLHelper.ENGLISH_LCID;
            docId = "qnr_" + qnrId + "_" + lcid;
            qnrDoc = database.getDocument(docId);
        }
        QnrDefDocument qnrDefDocument = new QnrDefDocument(qnrDoc);
        qnrDefDocument.setLcid(lcid);
        return qnrDefDocument;

    }


    public void setLcid(long lcid) {
        this.lcid = lcid;


    }

    public long getLcid() {
        return lcid;
    }
}
