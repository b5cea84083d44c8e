/*
 * Tests of the clock kept from server time, of Tuple's XML response format, and of WSHelper calls
 * answered by the server. The clock test gives CurrentTimeReceiver a server time with the boot
 * time it was taken at, then checks that Util.getCurrentTime runs on with elapsed time. The format
 * tests serialize tuples and parse them back through ParsedResponse.
 */
package rux.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import rux.app.AppTest;
import rux.bom.CampaignSummary;
import rux.misc.CurrentTimeReceiver;
import rux.misc.Util;

/** The trusted clock, dates in the server's format, and the rux.bom wrappers over a server answer. */
public class TupleTest extends AppTest {

	@Test
	public void trustedClockRunsOnFromTheServerTimeNotTheDeviceClock() {
		// Three days behind the device clock, so a reading taken from the device clock would fail
		// the assert.
		long serverNow = System.currentTimeMillis() - 3 * 86400000L;
		try {
			new CurrentTimeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(CurrentTimeReceiver.CURRENT_TIME_RESP)
					.putExtra(CurrentTimeReceiver.CURRENT_TIME, serverNow)
					.putExtra(CurrentTimeReceiver.LAST_SAVED_BOOT_TIME, SystemClock.elapsedRealtime()));
			ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
			// Five seconds of elapsed time gives serverNow + 5000.
			assertEquals(serverNow + 5000, Util.getCurrentTime().getTime());

			// an answer without its boot time leaves the clock as it was
			new CurrentTimeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(CurrentTimeReceiver.CURRENT_TIME_RESP)
					.putExtra(CurrentTimeReceiver.CURRENT_TIME, 1L));
			assertEquals(serverNow + 5000, Util.getCurrentTime().getTime());
		} finally {
			// Clearing the stored time lets later tests start without this server time.
			Util.currentDate = null;
		}
	}

	@Test
	public void dateRoundTripsThroughTheResponseFormat() throws Exception {
		Date sent = new Date(1770000000123L);
		// Tuple's string form is its XML element, wrapped here in a response. The 123 milliseconds
		// must survive the round trip.
		ParsedResponse back = new ParsedResponse("<response id=\"7\">" + new Tuple("return", Tuple.DATE_TYPE, sent) + "</response>");
		assertEquals(sent, back.getReturn().getDateVal());

		// the server writes dates with milliseconds, in the one shared pattern
		Tuple server = new ParsedResponse("<response><return type=\"date\" value=\"2026-02-03 04:05:06.789\"/></response>").getReturn();
		// The server's date keeps its milliseconds, and formats back to the same text.
		assertEquals("2026-02-03 04:05:06.789", Util.DATE_TIME_MACHINE_FORMAT.format(server.getDateVal()));
	}

	@Test
	public void anIndentedResponseReadsBothThisAndReturn() throws Exception {
		// one element a line, as Tuple.serialize lays them out
		StringBuilder xml = new StringBuilder("<response id=\"8\">\n");
		// Indent level 1 places both elements one step inside the response.
		new Tuple("this", Tuple.STRING_TYPE, "self").serialize(xml, 1);
		new Tuple("return", Tuple.INT_TYPE, 5L).serialize(xml, 1);
		ParsedResponse back = new ParsedResponse(xml.append("</response>").toString());
		assertEquals("self", back.getThis().getStringVal());
		// The INT_TYPE tuple was built from the long 5L and is read back through getIntVal.
		assertEquals(5, back.getReturn().getIntVal());
	}

	@Test
	public void campaignsAndTermsReadFromTheServersAnswer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The web service client is set up before the server calls below.
		WSHelper.initWsClient(activity);

		// Flinders Street (501): of its campaigns only 301 and 302 are current on-site surveys
		List<Long> ids = new ArrayList<>();
		CampaignSummary staff = null;
		for (Object c : WSHelper.getSiteCampaigns(activity, 501)) {
			ids.add(((CampaignSummary) c).getId());
			if (((CampaignSummary) c).getId() == 302)
				staff = (CampaignSummary) c;
		}
		// The two campaign ids must come back in this order, and no others.
		assertEquals(List.of(301L, 302L), ids);
		assertEquals("Staff feedback", staff.getName());
		assertEquals(21, staff.getOrgId());
		assertTrue(staff.getAuthenticate());

		String tnc = WSHelper.getTNC("21", "1033").getContent();
		assertTrue(tnc, tnc.startsWith("<h2>Terms and conditions</h2>"));
		// The 1036 terms lack the English heading, so they are not the English text.
		assertFalse(WSHelper.getTNC("21", "1036").getContent().contains("Terms"));
	}
}
