package rux.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the stand-in server, then rux.app.Application and the launcher
 * activity of the manifest's launcher intent. Prints the texts the first screen shows and saves a
 * screenshot to target/screenshot.png. A launcher, not a test (README: "Start the app").
 */
public class AppLauncher {

	public static void main(String[] args) {
		// Run through JUnit so Robolectric sets up the Android environment. The exit code is 1 on
		// any failure.
		Result result = new JUnitCore().run(Launch.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics, so drawing the screenshot produces real pixels.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch extends AppTest {
		@Test
		public void launch() throws Exception {
			Intent launcher = launcher();
			// The activity class named by the launcher intent's component.
			Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			// setup drives the activity through create, start and resume until it is visible.
			Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
			// the first screen is ready once its list shows rows, or after 30 s of start-up
			try {
				waitFor(() -> hasRows(activity.getWindow().getDecorView()));
			} catch (AssertionError e) {
				System.out.println("(the list did not fill in 30 s)");
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
			printTexts(root);
			// A fixed 480 × 800 size, so the screenshot does not depend on the configured screen.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			// Relative to the working directory, and target must already exist.
			try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
				// PNG is lossless; the quality value 100 is ignored.
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screenshot: target/screenshot.png");
		}
	}

	static boolean hasRows(View v) {
		// Any list view counts once it has child rows; lists inside it are not searched.
		if (v instanceof android.widget.AbsListView)
			return ((ViewGroup) v).getChildCount() > 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasRows(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	static void printTexts(View v) {
		// A hidden or gone view hides its whole subtree from the output.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
