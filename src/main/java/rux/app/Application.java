/*
 * Application-wide setup for an Android app that keeps a local Couchbase Lite database and syncs
 * it with one fixed remote endpoint. onCreate stores the shared preferences in the static mPrefs,
 * which initDatabase and getCBUserFromMem both read, so these work only after onCreate.
 * initDatabase opens the database, installs a TLS trust store built from two bundled certificates,
 * and then calls startSync. startSync looks up the stored user id; when it is nonzero, it starts
 * one-shot pull and push replications whose change events come back to changed. changed marks the
 * data ready through Util once a replication goes idle.
 */
package rux.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.BasicAuthenticator;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import rux.bom.DeviceUserObject;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.OneSignalAppSpecific;
import rux.misc.Util;
import rux.ws.WSHelper;

public class Application extends android.app.Application 
		implements Replication.ChangeListener {

    public Database database;
    private Manager manager;
    private KeyStore trustStore;

    private Replication pullReplication;
    private Replication pushReplication;
    /**
     * This is static and is set only in onCreate, so any earlier call to a database method would
     * dereference null.
     */
    public static SharedPreferences mPrefs = null;

    public static final String DATABASE_NAME = "kodo";

    public Context context;
	public Application application;

    @Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here, before onCreate, lets classes from secondary dex files load
		// while the app starts.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		application = this;

		OneSignalAppSpecific.init(this);

		Util.getFavouriteSitesFromMem(context);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
    public void onTerminate() 
    {
		super.onTerminate();
    }

	/**
	 * The database is rebuilt only when a device user is set and its id differs from the stored
	 * sync user. If no database is open, only the stored id is updated.
	 */
	public void rebuildDatabase()
	{
		Long user = getCBUserFromMem();
		if(Global.deviceUser != null) {
			if (DeviceUserObject.getId(Global.deviceUser) != user) {

				// force a new installation of the database
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putLong(Global.CB_USER_STR, DeviceUserObject.getId(Global.deviceUser));
				editor.commit();

	            if (database != null) {
	                try {
	                    database.delete();

	                    initDatabase();
	                } catch (Exception ex) {
	                    Log.e("REPLICATION", "Exception : " + ex.getMessage());
	                }
	            }
	        }
        }
    }
    /**
     * Clears the ready flags and the device user, then deletes and reopens the database; failures
     * are logged and not rethrown.
     */
    public void resetCouchbase() {
        Global.CB_READY = false;
		Global.CB_REINITIALISED = false;

        Global.deviceUser = null;

        try {
            if (database != null) {
                database.delete();
            }
            initDatabase();
        } catch (Exception ex) {
            Log.e("REPLICATION", "Exception : " + ex.getMessage());
        }
    }
    protected void initDatabase() throws Exception
    {
        Log.d("REPLICATION", "initDatabase " + "https://sync.example:4984/syncdb");

        manager = new Manager(new AndroidContext(this), Manager.DEFAULT_OPTIONS);

        String kodoSyncUrl = mPrefs.getString("kodoSyncUrl", "");

		// if the sync url has changed, delete the database
		if ((kodoSyncUrl.equals("") || !kodoSyncUrl.equals("https://sync.example:4984/syncdb"))) {
			manager.getDatabase(DATABASE_NAME).delete();
		}

		database = manager.getDatabase(DATABASE_NAME);

		//Activate Certificate only if https
		if("https://sync.example:4984/syncdb".contains("https")) {

			Log.d("REPLICATION", "setting certificate");

			setCertificate();
		}
		startSync();
    }
    /**
     * Parses two X.509 certificates from the app assets into an empty keystore of the default type
     * under the aliases "ca" and "ca2". It then builds a TLS context whose trust managers use only
     * that keystore, and sets it as the manager's default HTTP client factory.
     */
    private void setCertificate() throws Exception
    {
		AssetManager assets = this.getAssets();
		InputStream inputStream0 = assets.open("GeoTrust_Global_CA.pem");
        InputStream inputStream = assets.open("IntermediateCA.cer");

        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

		Certificate ca = null;
		Certificate ca2 = null;
		final InputStream caInput = new BufferedInputStream(inputStream0);
        final InputStream caInput2 = new BufferedInputStream(inputStream);
        try {
            ca = certFactory.generateCertificate(caInput);
            ca2 = certFactory.generateCertificate(caInput2);
        } finally {
            // The finally block closes both streams even when parsing either certificate fails.
            caInput.close();
            caInput2.close();
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore trustStore = KeyStore.getInstance(keyStoreType);
        // Loading with null arguments creates an empty keystore, which must be done before entries
        // can be set.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", ca);
        trustStore.setCertificateEntry("ca2", ca2);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(trustStore);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        final CouchbaseLiteHttpClientFactory mainFactory = new CouchbaseLiteHttpClientFactory(database.getPersistentCookieStore());
        mainFactory.setSSLSocketFactory(context.getSocketFactory());

        manager.setDefaultHttpClientFactory(mainFactory);
    }
    
    /**
     * A stored id of 0 means no user, and then no replication starts. For id 42, the user name and
     * the password are both "user_42". With no database open, this calls initDatabase, which calls
     * startSync again.
     */
    private void startSync() 
    {
        URL syncUrl;
        try {
            syncUrl = new URL("https://sync.example:4984/syncdb");
        } catch (MalformedURLException me) {
            throw new RuntimeException(me);
        }
        Long user = getCBUserFromMem();
        if (user != 0) {
            String CBUser = "user_" + user;
            Authenticator auth = new BasicAuthenticator(CBUser, CBUser);
            Log.d("REPLICATION", "Start CB sync with " + CBUser);
			if (database == null) {
                try {
                    initDatabase();
                } catch (Exception ex) {
                    Log.e("REPLICATION", "Exception : " + ex.getMessage());
                }
            } else  {
				startReplications(syncUrl, auth);
			}
        }
    }
	/**
	 * Both replications are one-shot, not continuous. Each gets its listener right after start,
	 * and the live query starts only after both are created.
	 */
	private void startReplications(URL syncUrl, Authenticator auth) {

		pullReplication = database.createPullReplication(syncUrl);
		pullReplication.setContinuous(false);
		pullReplication.setAuthenticator(auth);
		pullReplication.start();
		pullReplication.addChangeListener(this);

		pushReplication = database.createPushReplication(syncUrl);
		pushReplication.setContinuous(false);
		pushReplication.setAuthenticator(auth);
		pushReplication.start();
		pushReplication.addChangeListener(this);

		LiveQueries.startLiveQuery(this);
	}
	/**
	 * The connectivity check runs off the main thread; onPostExecute runs on the main thread.
	 * Replications are restarted only when both exist and the device is online. In every other
	 * case, including a failed restart, startSync builds new ones.
	 */
	private void restartSync()
	{
		AsyncTask<Void,Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				return WSHelper.isNotConnected(getApplicationContext()); //true = no internet
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				if (pullReplication != null && pushReplication != null && !aBoolean) {
					try {
						pullReplication.restart();
						pushReplication.restart();
					} catch (Exception e) {
						startSync();
					}
				} else {
					startSync();
				}
			}
		};
		asyncTask.execute();
	}
	public void restartReplications()
	{
		// Because && binds tighter than ||, this restarts when pullReplication is null, or when
		// neither replication is active. The null test short-circuits before either status is
		// read.
		if(pullReplication == null || pullReplication.getStatus() != Replication.ReplicationStatus.REPLICATION_ACTIVE && pushReplication.getStatus() != Replication.ReplicationStatus.REPLICATION_ACTIVE ) {
			Global.CB_REINITIALISED = true;
			Log.d("REPLICATION", "Commence restart replications via Application");
			restartSync();
		}

	}
    @Override
    public void changed(Replication.ChangeEvent event) {
        Replication replicator = event.getSource();
        if (!replicator.isRunning()) {
            String msg = String.format("Replicator %s not running", replicator);
        } else {
            int processed = replicator.getCompletedChangesCount();
            int total = replicator.getChangesCount();
            String msg = String.format("Replicator processed %d / %d", processed, total) + " with total database size " + database.totalDataSize();
            Log.d("REPLICATION", msg);
        }
        if (replicator.getStatus().equals(Replication.ReplicationStatus.REPLICATION_IDLE)) {
            // LiveQueries replication ready or update
            if (LiveQueries.liveQueriesStarted != true) {
				Util.isCBReady(null);
            }
        }
        if (event.getError() != null) {
            Log.d("REPLICATION", "Error : " + event.getError().toString());
        }
    }
    public Database getDatabase() { return database; }

	/**
	 * This uses the default preferences, the same store that mPrefs holds.
	 */
	protected void removeFromSharedPref(String key){
		SharedPreferences mySPrefs = PreferenceManager.
				getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySPrefs.edit();

		editor.remove(key);
		editor.apply();
	}
	/**
	 * This has a side effect: when the stored URL is empty or different, it writes the fixed URL
	 * and removes the stored user, so it returns 0. apply updates the in-memory preferences at
	 * once, so the getLong below already sees the removal.
	 */
	public long getCBUserFromMem() {
        String kodoSyncUrl = mPrefs.getString("kodoSyncUrl", "");

		// if the sync url has changed, delete the settings for the database
		if ((kodoSyncUrl.equals("") || !kodoSyncUrl.equals("https://sync.example:4984/syncdb"))) {

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("kodoSyncUrl", "https://sync.example:4984/syncdb");
			editor.commit();
			removeFromSharedPref(Global.CB_USER_STR);
		}

		return mPrefs.getLong(Global.CB_USER_STR, 0);
    }
}
