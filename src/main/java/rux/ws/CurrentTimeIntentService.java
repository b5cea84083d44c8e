/*
 * Looks up the device's last location and asks a time-zone web service for the time at those
 * coordinates. It reads the `timestamp` and `gmtOffset` elements under the XML reply's root and
 * turns them into one millisecond value. It then sends that value in a local broadcast with the
 * `CURRENT_TIME_RESPONSE` action, together with `SystemClock.elapsedRealtime()` read just before
 * sending. Any network or XML failure is swallowed inside the try block, so that request ends with
 * no broadcast.
 */
package rux.ws;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rux.misc.Util;

public class CurrentTimeIntentService extends IntentService
{

   public CurrentTimeIntentService()
   {
      super("CurrentTimeIntentService");
   }

   @Override
   protected void onHandleIntent(@Nullable Intent intent)
   {
      // With no known location the work stops here and nothing is broadcast.
      Location loc = Util.getLocation(getApplicationContext());
      if (loc == null) return;
      Long ret;
      long actualTime;
      String urlString =
         "http://vip.timezonedb.com/?" +
         "lat=" + String.valueOf(loc.getLatitude()) +
         "&lng=" + String.valueOf(loc.getLongitude()) +
         "&key=YOUR_TIMEZONEDB_API_KEY";
      String serverTime = null,gmtOffset = null;
      HttpURLConnection con = null;
      try {
         URL url = new URL(urlString);
         con = (HttpURLConnection)url.openConnection();
         // Only the connect step is limited, to 3 seconds; the read that follows has no limit set
         // here.
         con.setConnectTimeout(3000);
         InputStream is = con.getInputStream();
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         DocumentBuilder docBuilder = dbf.newDocumentBuilder();
         Document doc = docBuilder.parse(is);

         // The document's first child is taken as the root, and only its direct children are
         // scanned; if a name repeats, the last match wins.
         Node rootNode = doc.getChildNodes().item(0);
         NodeList childNodes = rootNode.getChildNodes();
         for (int i = 0; i < childNodes.getLength(); i++) {
            Node thisNode = childNodes.item(i);
            if (thisNode instanceof Element && thisNode.getNodeName().equals("timestamp")) {
               serverTime = thisNode.getTextContent();
            }
            else
            if (thisNode instanceof Element && thisNode.getNodeName().equals("gmtOffset")) {
               gmtOffset = thisNode.getTextContent();
            }
         }
      }
      catch (Exception e) {
      }
      finally {
         // Runs whether parsing succeeded or threw, so the connection is released on every path
         // that opened one.
         if (con != null)
            con.disconnect();
      }
      if (serverTime != null) {
         // Converts seconds to milliseconds and subtracts the offset, also in milliseconds:
         // timestamp 1700003600 with gmtOffset 3600 gives 1700000000000.
         ret = Long.parseLong(serverTime) * 1000;
         if (gmtOffset != null)
            ret -= Long.parseLong(gmtOffset) * 1000;
         // A zero or negative result is dropped without a broadcast.
         if (ret > 0) {
            Intent bi = new Intent("CURRENT_TIME_RESPONSE");
            bi.putExtra("CURRENT_TIME",ret);
            actualTime = SystemClock.elapsedRealtime();
            bi.putExtra("LAST_SAVED_TIME", actualTime);
            LocalBroadcastManager.getInstance(this).sendBroadcast(bi);
         }
      }
   }
}
