package rux.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rux.app.ui.PromotionFragment;
import rux.bom.PromotionObject;

/** Job 11: the promotions page from the drawer, its next page on scrolling, and a tap opening its link. */
public class PromotionsTest extends AppTest {

	/**
	 * The promotion ids in adapter order, covering every row the adapter holds, whether laid out
	 * or not.
	 */
	private static List<Long> ids(ListView list) {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(PromotionObject.getId(list.getAdapter().getItem(i)));
		return ids;
	}

	/** Whether each row shows its own promotion's image (seed: promo<id>.png, one colour around its shape). */
	private static boolean ownImages(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Drawable icon = ((ImageView) list.getChildAt(i).findViewById(R.id.promotion_icon)).getDrawable();
			// Child views count from the first visible row, so child i shows adapter position
			// getFirstVisiblePosition() + i. After scrolling, child 0 is not item 0.
			long id = ids(list).get(list.getFirstVisiblePosition() + i);
			Bitmap seed = BitmapFactory.decodeFile("stubs/server/data/files/promo" + id + ".png");
			// Only the pixel at (10, 40) is compared, which lies inside a 160 x 80 image. A
			// drawable that is not a bitmap, like the placeholder, fails at once.
			if (!(icon instanceof BitmapDrawable) || ((BitmapDrawable) icon).getBitmap().getPixel(10, 40) != seed.getPixel(10, 40))
				return false;
		}
		return true;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the images' pixels, as the device has them
	public void promotionsPageByPageAndATapOpensTheLink() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);

		// the drawer's promotions row
		ListView drawer = (ListView) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
		// There is no break, so every row with the promotion id is clicked.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (((MenuItem) drawer.getAdapter().getItem(i)).getItemId() == R.id.promotion)
				drawer.performItemClick(null, i, 0);
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) page.getView().findViewById(R.id.promotion_list);

		// the first page's rows, laid out, ask for the next page; it joins the list on the main thread,
		// so while the main thread is busy (drawing the list) the list keeps its five rows
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// The count must stay 5 at each 25 ms poll for the whole five seconds. The first poll that
		// sees another count fails the test.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(25))
			assertEquals(5, list.getAdapter().getCount());

		// the server's first page: org 21's active promotions, five a page (seed: ids 1-8, 8 ended in 2020)
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
		// Only the first five are compared, since the next page may already have joined.
		assertEquals(List.of(1L, 2L, 3L, 4L, 5L), ids(list).subList(0, 5));
		// each row shows its promotion's image (seed: 160 x 80 PNGs) in place of the placeholder
		waitFor(() -> {
			Drawable icon = ((ImageView) list.getChildAt(0).findViewById(R.id.promotion_icon)).getDrawable();
			return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().getWidth() == 160 && ((BitmapDrawable) icon).getBitmap().getHeight() == 80;
		});

		// scrolled to the end, the next page comes without the ones shown
		waitFor(() -> {
			// Each poll scrolls another half screen, so the end is reached over several polls.
			// Seven rows means 6 and 7 joined and 8 never did.
			list.scrollListBy(list.getHeight() / 2);
			return list.getAdapter().getCount() == 7 && list.getLastVisiblePosition() == 6;
		});
		assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L), ids(list));
		// each row shown, the next page's too, has its own promotion's image
		waitFor(() -> ownImages(list));

		// a tap on the sixth opens its link in the browser
		list.performItemClick(null, 5, 0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://promo.example/offers/6", view.getDataString());
	}
}
