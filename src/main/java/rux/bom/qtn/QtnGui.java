/*
 * Base for question widgets: it holds the question data, the hosting activity and the answered,
 * valid, modified and created flags that subclasses update. factory picks a concrete widget from
 * the question's header flag, type and sub-type. setupAnswerGui must run before any method that
 * uses qnrAct, because it stores the activity, lets the subclass add its views and can bind the
 * stored answer with change events muted. Subclasses call onChange on user edits, which sets
 * modified and asks the activity to maintain its state. bind and save are empty defaults for
 * subclasses to override.
 */
package rux.bom.qtn;

import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import rux.app.QnrActivity;
import rux.app.utils.Logger;
import rux.bom.QtnData;
import rux.ws.Symbol;

public abstract class QtnGui  {
	QtnData data;
	QnrActivity qnrAct;
	boolean answered;
	boolean validAnswer;
	boolean modified;
	boolean ignoreChange;
	boolean created;

	public QtnGui(QtnData data) {
		this.data = data;
    }
	
	public QtnData getData() {
		return data;
	}
	
	public boolean getAnswered() {
		return answered;
	}
	public void setAnswered(boolean answered) {
		this.answered = answered;
	}
	
	public boolean getValidAnswer() {
		return validAnswer;
	}
	public void setValidAnswer(boolean validAnswer) {
		this.validAnswer = validAnswer;
	}
	
	public boolean getModified() {
		return modified;
	}
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	public static QtnGui factory(QtnData qd) throws Exception {
		QtnGui qg = null;
		Logger.d("======+ " + qd.getType());
		Symbol type = qd.getType();
		// A header question becomes a GroupQtn whatever its type.
		if (qd.getHeaderQtn()) 
			qg = new GroupQtn(qd);
		else {
			// Types are compared with ==, so a match needs the very constant instance the data
			// carries.
			if(type == QtnData.INFO_QTN) qg = new InfoQtn(qd);
			else if(type == QtnData.TEXT_QTN) qg = new TextQtn(qd);
			else if(type == QtnData.DATE_QTN) qg = new DateQtn(qd);
			else if(type == QtnData.TIME_QTN) qg = new TimeQtn(qd, false);
			else if(type == QtnData.HOUR_QTN) qg = new HourQtn(qd);
			else if(type == QtnData.DURATION_QTN) qg = new TimeQtn(qd, true);
			else if(type == QtnData.CURRENCY_QTN) qg = new CurrencyQtn(qd);
			else if(type == QtnData.NUMBER_QTN) qg = new NumberQtn(qd);
			else if(type == QtnData.YN_QTN) qg = new YNAQtn(qd, false);
			else if(type == QtnData.YNA_QTN) qg = new YNAQtn(qd, true);
			else if(type == QtnData.SPICK_QTN) {
				Symbol subType = qd.getSubType();
				// The image sub-type switches to an image picklist; the flag is true for
				// multi-select.
				qg = (subType == QtnData.IMAGE_PICK_QTN) ? new ImagePicklistQtn(qd, false) : new SPickQtn(qd);
			} else if(type == QtnData.MPICK_QTN) {
				Symbol subType = qd.getSubType();
				qg = (subType == QtnData.IMAGE_PICK_QTN) ? new ImagePicklistQtn(qd, true) : new MPickQtn(qd);				
			} else if(type == QtnData.IMAGE_QTN) qg = new ImageQtn(qd);
			else if(type == QtnData.AUDIO_QTN) qg = new AudioQtn(qd);
			else if(type == QtnData.VIDEO_QTN) qg = new VideoQtn(qd);
			else if(type == QtnData.QR_SCAN_QTN) qg = new QrScanQtn(qd);
			else if(type == QtnData.SSLIDE_QTN) {
				Symbol subType = qd.getSubType();
				qg = (subType == QtnData.EMOJI_QTN) ? new EmojiQtn(qd) : new SeekbarQtn(qd);
			} else if(type == QtnData.RATING_QTN) {
				qg = new RatingQtn(qd);
			} else if(type == QtnData.CALC_QTN) {
				// Calc questions get no widget, so callers must catch this.
				throw new Exception("can't create GUI for a calc question");				
			} else qg = new SubmitQtn(qd);
		}
		return qg;
	}

	protected abstract void addAnswerGui(LinearLayout layout);
	
	public void setupAnswerGui(QnrActivity qnrAct, boolean bind) {
		this.qnrAct = qnrAct;
		addAnswerGui(qnrAct.getAnswerLayout());
		if(bind) {
			// ignoreChange makes onChange do nothing while bind sets widget values, so loading an
			// answer does not mark the question modified.
			ignoreChange = true;
			bind();
			ignoreChange = false;
		}
	}

	protected void removeParentViews(View view) {
		// remove the views added in a previous call to this method
		ViewParent vp = view.getParent();
		// Only a LinearLayout parent is cleared; with no parent, or another parent type, nothing
		// happens.
		if (vp instanceof LinearLayout) 
			((LinearLayout)vp).removeAllViews();
	}

	public boolean canOk() {
		// OK is allowed only after a change since the last save.
		return modified;
	}
	
	public void bind() {
	}

	public boolean save() {
		return false;
	}
	
	// call this on Change of answer value
	protected boolean onChange() {
		if(ignoreChange) return false;
		setModified(true);
		qnrAct.maintain(data);
		return true;
	}
	
	public void validateAnswer() {
		
	}
	
	public void nextQtn() {
		qnrAct.gotoQtn(true);
	}
}
