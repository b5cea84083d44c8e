package rux.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.ws.WSHelper;
import stubserver.StubServer;

/**
 * Base of the job tests: the stand-in server runs, and the device has an id, the location
 * permission and a position in Melbourne, as a phone has.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
	/**
	 * The position every test's device reports; the map test measures site offsets from it, so
	 * moving it moves where its taps land.
	 */
	public static final double LAT = -37.8136, LNG = 144.9631;

	/**
	 * Starts the server outside Robolectric's sandbox, and has the JDK's TLS classes set up by one
	 * handshake before the sandbox puts its own security provider first, which cannot set them up.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
			StubServer.start();
			// The handshake runs once per test class, before any sandbox exists; a failed
			// connection fails the whole class through InitializationError, not each test.
			try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("soap-gateway.example", 443)) {
				socket.startHandshake();
			} catch (IOException e) {
				throw new InitializationError(e);
			}
		}
	}

	@Before
	public void device() {
		// With LOGCAT set in the environment, the app's log goes to standard output.
		if (System.getenv("LOGCAT") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
		android.app.Application app = RuntimeEnvironment.getApplication();
		// a new device each test (the server keeps what earlier tests sent), and the app's statics as a
		// new process has them (Robolectric keeps them from test to test)
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + getClass().getSimpleName() + "-" + System.nanoTime());
		Global.deviceUser = null;
		// Restored from the build's value because a test may switch it for its own run.
		Global.USE_CB = GlobalSpecific.USE_CB;
		WSHelper.userId = 0;
		Global.NEED_UPGRADE = Global.UPGRADE_NOT_REQUIRED;
		Global.CB_READY = false;
		Global.CB_REINITIALISED = false;
		LiveQueries.liveQueriesStarted = false;
		LiveQueries.allSurveyLiveQuery = null;
		LiveQueries.allSubmittedSurveys = new ArrayList<>();
		Util.currentDate = null;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		// The fix carries the current wall time and elapsed realtime, so it reads as fresh on
		// either clock.
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(here);
	}

	/** The launcher intent of the manifest, as Android starts the app with it. */
	public static Intent launcher() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Runs the main looper, with background tasks going on, until the condition holds (30 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle and before the deadline, so a condition met on
		// the last pass still passes.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 30 s");
			// The pause gives background threads time to post their results to the main looper.
			Thread.sleep(25);
		}
	}
}
