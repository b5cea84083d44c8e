/*
 * Keeps four static lists in step with the local database by running live queries over named
 * views. startLiveQuery checks liveQueriesStarted and launches liveQueryThread, which starts the
 * reward, submitted-survey, active-reward and all-survey queries in that order. Each start method
 * sets its view's map function, adds a change listener that builds a fresh list from the rows and
 * assigns it to its static field, then starts the query. Readers therefore see a whole list
 * replaced at once rather than edited in place.
 */
package rux.misc;

import android.os.AsyncTask;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rux.app.Application;
import rux.bom.document.QnrDocument;
import rux.bom.document.RewardDocument;

public class LiveQueries
{
	/**
	 * Held statically so the started queries remain reachable after the background task finishes.
	 */
	public static LiveQuery allSurveyLiveQuery;
	public static LiveQuery rewardLiveQuery;
	public static LiveQuery activeRewardLiveQuery;
	public static LiveQuery submittedSurveyLiveQuery;

	/**
	 * Each list starts empty and is replaced, never mutated, by its query's change listener.
	 */
	public static List<RewardDocument> allRewards = new ArrayList<RewardDocument>();
	public static List<QnrDocument> allSubmittedSurveys = new ArrayList<QnrDocument>();
	public static List<RewardDocument> activeRewards = new ArrayList<RewardDocument>();
	public static List<QnrDocument> allSurveys = new ArrayList<QnrDocument>();

	/**
	 * Set before the task runs and not reset in this class, so later calls do nothing even if
	 * starting the queries failed.
	 */
	public static boolean liveQueriesStarted = false;

	public static void startLiveQuery(Application application)
	{
		if (!liveQueriesStarted)
		{
			liveQueriesStarted = true;
			new liveQueryThread().execute(application);
		}
	}

	private static class liveQueryThread extends AsyncTask<Application, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Application... applications)
		{
			// One exception stops the remaining start calls and is only logged. For example, a
			// failure in startSubmittedSurveyQuery leaves the active-reward and all-survey queries
			// unstarted.
			try
			{
				startRewardLiveQuery(applications[0]);
				startSubmittedSurveyQuery(applications[0]);
				startActiveRewardQuery(applications[0]);
				startAllSurveyQuery(applications[0]);
			}
			catch (Exception e)
			{
				Log.d("REPLICATION", "Exception caught in liveQueryThread : " + e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] strings)
		{
			super.onPostExecute(strings);
		}
	}

	/**
	 * Keeps allRewards filled with all rewards in local cb.
	 * Unsorted
	 */
	public static void startRewardLiveQuery(Application application)
	{
		// Views are named kodo/<name>. The version string given to setMap identifies the map
		// function, so changing a map function needs a new version for the stored index to be
		// rebuilt.
		com.couchbase.lite.View allRewardView = application.getDatabase().getView(String.format("%s/%s", "kodo", "allRewardView"));
		allRewardView.setMap(new Mapper()
		{
			@Override
			public void map(Map<String, Object> document, Emitter emitter)
			{
				Object qnrDocId = document.get("qnrDocId");
				// Only documents with a qnrDocId are treated as rewards, keyed by that id.
				if (qnrDocId != null)
				{
					emitter.emit(qnrDocId, document);
				}
			}
		}, "1.0");

		rewardLiveQuery = allRewardView.createQuery().toLiveQuery();
		rewardLiveQuery.addChangeListener(new LiveQuery.ChangeListener()
		{
			@Override
			public void changed(LiveQuery.ChangeEvent event)
			{
				List<RewardDocument> thisList = new ArrayList<RewardDocument>();
				Iterator<QueryRow> it = event.getRows();
				while (it.hasNext())
				{
					thisList.add(new RewardDocument(it.next().getDocument()));
				}

				allRewards = thisList;
			}
		});

		rewardLiveQuery.start();
	}

	public static void startSubmittedSurveyQuery(Application application)
	{
		com.couchbase.lite.View allSubmittedSurveyView = application.getDatabase().getView(String.format("%s/%s", "kodo", "allSubmittedSurveyView"));
		allSubmittedSurveyView.setMap(new Mapper()
		{
			@Override
			public void map(Map<String, Object> document, Emitter emitter)
			{
				Object submittedDate = document.get("submittedDate");
				Object qnrDocId = document.get("qnrDocId");
				Object qnrId = document.get("qnrId");
				Object status = document.get("status");
				// Two cases count as submitted: a dated document with no qnrDocId and an empty
				// qnrId, or one with a non-empty qnrId whose status is submitted. A document with
				// status submitted but an empty qnrId is listed only if it also meets the first
				// case.
				if ((submittedDate != null && qnrDocId == null && "".equals(qnrId)) || (status != null && qnrId != null && !"".equals(qnrId) && status.equals("submitted")))
				{
					emitter.emit(document, document);
				}
			}
		}, "1.0");

		submittedSurveyLiveQuery = allSubmittedSurveyView.createQuery().toLiveQuery();
		submittedSurveyLiveQuery.addChangeListener(new LiveQuery.ChangeListener()
		{
			@Override
			public void changed(LiveQuery.ChangeEvent event)
			{
				List<QnrDocument> thisList = new ArrayList<QnrDocument>();
				Iterator<QueryRow> it = event.getRows();
				while (it.hasNext())
				{
					thisList.add(new QnrDocument(it.next().getDocument()));
				}
				// Documents with no submitted date sort before all dated ones.
				Collections.sort(thisList, new Comparator<QnrDocument>()
				{
					@Override
					public int compare(QnrDocument o1, QnrDocument o2)
					{
						return (o1.getSubmittedDate() != null && o2.getSubmittedDate() != null) ? o1.getSubmittedDate().compareTo(o2.getSubmittedDate()) : o1.getSubmittedDate() != null ? 1 : o2.getSubmittedDate() != null ? -1 : 0;
					}
				});

				// The sort is ascending, so the earliest submitted date comes right after the
				// undated documents.
				allSubmittedSurveys = thisList;
			}
		});

		submittedSurveyLiveQuery.start();
	}

	public static void startActiveRewardQuery(Application application)
	{
		com.couchbase.lite.View activeRewardView = application.getDatabase().getView(String.format("%s/%s", "kodo", "activeRewardView"));
		activeRewardView.setMap(new Mapper()
		{
			@Override
			public void map(Map<String, Object> document, Emitter emitter)
			{
				Object qnrDocId = document.get("qnrDocId");
				if (qnrDocId != null)
				{
					// No value is emitted; the listener loads each full document through
					// getDocument instead.
					emitter.emit(qnrDocId, null);
				}
			}
		}, "1.0");

		activeRewardLiveQuery = activeRewardView.createQuery().toLiveQuery();
		activeRewardLiveQuery.addChangeListener(new LiveQuery.ChangeListener()
		{
			@Override
			public void changed(LiveQuery.ChangeEvent event)
			{
				List<RewardDocument> thisList = new ArrayList<RewardDocument>();
				Iterator<QueryRow> it = event.getRows();
				while (it.hasNext())
				{
					Document thisDocument = it.next().getDocument();
					RewardDocument thisReward = new RewardDocument(thisDocument);
					// If reading the conflicting revisions throws, that reward is silently left
					// out.
					try
					{
						List<SavedRevision> revisions =  thisDocument.getConflictingRevisions();
						// An unredeemed reward with more than one conflicting revision gets
						// setRedeemed(true) and is skipped. Otherwise only unredeemed rewards are
						// kept; for example, an unredeemed reward with two conflicting revisions
						// is excluded.
						if (revisions.size() > 1  && !thisReward.getRedeemed()){
							thisReward.setRedeemed(true);
							continue;
						}
						if (!thisReward.getRedeemed())
							thisList.add(thisReward);
					}
					catch (CouchbaseLiteException e){}
				}

				activeRewards = thisList;
			}
		});

		activeRewardLiveQuery.start();
	}

	public static void startAllSurveyQuery(Application application)
	{
		com.couchbase.lite.View allSurveyView = application.getDatabase().getView(String.format("%s/%s", "kodo", "allSurveyView"));
		allSurveyView.setMap(new Mapper()
		{
			@Override
			public void map(Map<String, Object> document, Emitter emitter)
			{
				Object qnrId = document.get("qnrId");
				Object submittedDate = document.get("submittedDate");
				// Lists documents that have both a qnrId and a submittedDate; unlike the
				// submitted-survey query, status is not checked and the list is not sorted.
				if (qnrId != null && submittedDate != null)
				{
					emitter.emit(document, document);
				}
			}
		}, "1.0");

		allSurveyLiveQuery = allSurveyView.createQuery().toLiveQuery();
		allSurveyLiveQuery.addChangeListener(new LiveQuery.ChangeListener()
		{
			@Override
			public void changed(LiveQuery.ChangeEvent event)
			{
				List<QnrDocument> thisList = new ArrayList<QnrDocument>();
				Iterator<QueryRow> it = event.getRows();
				while (it.hasNext())
				{
					thisList.add(new QnrDocument(it.next().getDocument()));
				}
				allSurveys = thisList;
			}
		});

		allSurveyLiveQuery.start();
	}
}
