package rux.misc;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps track of state within the qnr screen.
 */

public class QnrState
{
	// key/questionRowXml, value/id of the pending survey in which the question was modified
	private Map<String, Long> qtnModified;

	public QnrState()
	{
		qtnModified = new TreeMap<String, Long>();
	}

	public boolean getQtnModified(long pendingSurveyId, String questionRowXml)
	{
		// Records per question which pending survey last changed it, so a change made in another
		// pending survey reads as unmodified.
		Long id = qtnModified.get(questionRowXml);

		// Compares the unboxed value; a question with no entry returns false.
		return id != null && id == pendingSurveyId;
	}

	public void setQtnModified(long pendingSurveyId, String questionRowXml)
	{
		qtnModified.put(questionRowXml, pendingSurveyId);
	}

	public void resetQtnModified(String questionRowXml)
	{
		qtnModified.remove(questionRowXml);
	}
}
