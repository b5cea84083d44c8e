package rux.misc;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.couchbase.lite.Document;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rux.app.Application;
import rux.app.R;
import rux.app.ui.PromotionFragment;
import rux.app.utils.LCIDUtil;
import rux.app.utils.StringUtils;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.StoredImage;
import rux.bom.UserFactory;
import rux.ws.CBQuery;
import rux.ws.WSHelper;

/**
 * Static helpers shared by the whole app: dialogs, the trusted clock, date formats, location,
 * Couchbase readiness, device ids, favourites, files and images. The dialog helpers may be called
 * from background threads: they post to the activity's UI thread, and only log without an activity.
 */
public class Util {
    public static final String TAG = "Util";

    // Date formats. The machine format is the wire format of "date" tuples, shared with the server.
    public static final SimpleDateFormat DATE_TIME_MACHINE_FORMAT = new SimpleDateFormat(Global.DEFAULT_DATE_FORMAT, Locale.US);
    /**
     * Month names follow the device language, so this is for display and not for parsing stored
     * values.
     */
    public static final SimpleDateFormat DATE_HUMAN_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat DATE_HUMAN_FORMAT_ALT = new SimpleDateFormat(Global.DATE_NOTIME_FORMAT, Locale.US);
    public static final SimpleDateFormat DATE_DATABASE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    /**
     * Same pattern as DATE_DATABASE_FORMAT, but with English month names whatever the device
     * language.
     */
    public static final SimpleDateFormat DATE_DATABASE_FORMAT_ENGLISH = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    /**
     * The trusted clock: a time from the time service (set by CurrentTimeReceiver) and one from
     * the server (set by WSHelper.getServerTime), each with the SystemClock.elapsedRealtime() at
     * which it was taken, so later times are worked out from the elapsed time and not from the
     * device clock.
     */
    public static Date currentDate;
    public static long lastSavedBootTime;
    public static Date currentServerDate;
    public static long lastSavedServerBootTime;
    /**
     * A countdown waiting for the time service; CurrentTimeReceiver cancels it when a time arrives.
     */
    public static CountDownTimer countDownTimer;

    /**
     * Last known device location, and whether the last lookup found none.
     */
    public static Location location;
    public static boolean locationUndetected = false;

    public static boolean siteListLoadedFirstTime = false;

    private static final String FAVOURITE_SITES_PREF = "favouriteSites";
    private static final String QNR_FILES_DIR = "ruxi/";

    //region Dialogs
    /**
     * flag is the Toast length the callers pass; the message is shown as a dialog.
     */
    public static void alert(Activity activity, String title, String msg, int flag) {
        showDialog(activity, title, msg, R.drawable.ic_dialog_alert);
    }

    public static void info(Activity activity, String title, String msg, int flag) {
        showDialog(activity, title, msg, android.R.drawable.ic_dialog_info);
    }

    private static void showDialog(final Activity activity, final String title, final String msg, final int icon) {
        // Nothing is shown for a missing or finishing activity; the message goes only to the log.
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, title + ": " + msg);
            return;
        }
        // Callers may be on a background thread, so the dialog is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                        .setTitle(title)
                        .setMessage(msg)
                        .setIcon(icon)
                        .setPositiveButton(MLHelper.getOk(), null)
                        .show();
            }
        });
    }

    /**
     * Checks the connection first (off the UI thread) and shows the network error, with the
     * error code, only when the device is offline; other failures are only logged.
     */
    public static void alertNoConnection(final Activity activity, final String code) {
        if (activity == null) {
            Log.w(TAG, "Error " + code);
            return;
        }
        // The connection check must not run on the UI thread, and showDialog posts back to it for
        // the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WSHelper.isNotConnected(activity))
                    alertNoConnectionNoConnectionCheck(activity, code);
                else
                    Log.w(TAG, "Error " + code + " while connected");
            }
        }).start();
    }

    /**
     * For callers that already know the device is offline.
     */
    public static void alertNoConnectionNoConnectionCheck(Activity activity, String code) {
        showDialog(activity, MLHelper.getNetworkErrorHeader(), MLHelper.getNetworkErrorBody() + " " + code, R.drawable.ic_dialog_alert);
    }

    /**
     * Tells the user no location is available and offers the location settings.
     */
    public static void alertNoLocationService(final Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                        .setTitle(MLHelper.get("locationServices"))
                        .setMessage(MLHelper.get("failLocation"))
                        .setPositiveButton(MLHelper.get("locationServices"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton(MLHelper.getOk(), null)
                        .show();
            }
        });
    }

    /**
     * Reports a site search that found nothing, with the location it was made from, to analytics.
     */
    public static void logLocationError(Activity activity, boolean nearby, String searchText) {
        // The accuracy is sent along so that reports from poor fixes can be told apart.
        String where = location == null ? "no location" :
                location.getLatitude() + "," + location.getLongitude() + " accuracy " + location.getAccuracy();
        Global.sendLocationErrorAsFAEvent(activity, nearby ? Global.FA_NEARBY_SITES : Global.FA_SEARCH, where + " search: " + searchText);
    }
    //endregion

    //region Time and dates
    public static Date getCurrentTime() {
        // elapsedRealtime ignores changes to the device clock, so this stays right if the user
        // resets it. Example: 10:00:00 saved at elapsed 5000 ms, now elapsed 65000 ms, gives
        // 10:01:00.
        if (currentDate != null)
            return new Date(currentDate.getTime() + SystemClock.elapsedRealtime() - lastSavedBootTime);
        return new Date();
    }

    public static Date getCurrentServerTime() {
        if (currentServerDate != null)
            return new Date(currentServerDate.getTime() + SystemClock.elapsedRealtime() - lastSavedServerBootTime);
        // Without a server time this falls back to the time service, then to the device clock.
        return getCurrentTime();
    }

    public static String getCurrentDayOfWeek() {
        // Locale.US gives English day names, such as "Monday", whatever the device language.
        return new SimpleDateFormat("EEEE", Locale.US).format(getCurrentTime());
    }

    public static int getCurrentHourOfDay() {
        // The hour is 0-23 in the device time zone.
        return calendar(getCurrentTime()).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The same day at midnight.
     */
    public static Date dateToDate(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar c = calendar(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * Calendar days from one date to the other: yesterday 23:59 to today 00:01 is 1.
     */
    public static int getDaysBetweenDates(Date from, Date to) {
        // Rounding absorbs days of 23 or 25 hours at a daylight saving change: 82800000 / 86400000
        // = 0.96 rounds to 1.
        return (int) Math.round((dateToDate(to).getTime() - dateToDate(from).getTime()) / 86400000.0);
    }

    /**
     * Calendar months from one date to the other: 31 January to 1 February is 1.
     */
    public static int getMonthsBetweenDates(Date from, Date to) {
        Calendar a = calendar(from);
        Calendar b = calendar(to);
        // The day of month is ignored. Example: December to February of the next year is 12 * 1 +
        // 1 - 11 = 2.
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }

    /**
     * Month 1-12.
     */
    public static int getMonthPartFromDate(Date date) {
        // Calendar.MONTH counts from 0.
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getYearPartFromDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /**
     * Month 1-12 of a date string, or -1 when it cannot be read.
     */
    public static int getMonthPartFromDateString(String date, String format) {
        Date d = parseDate(date, format);
        return d != null ? getMonthPartFromDate(d) : -1;
    }

    public static int getYearPartFromDateString(String date, String format) {
        Date d = parseDate(date, format);
        return d != null ? getYearPartFromDate(d) : -1;
    }

    /**
     * Reads the date with the given format, or gives null when there is none or it does not match.
     */
    private static Date parseDate(String date, String format) {
        if (format != null && date != null) {
            try {
                // Locale.US means month and day names in the format must be English. A string that
                // does not match throws ParseException, which ends as null.
                return new SimpleDateFormat(format, Locale.US).parse(date);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
    //endregion

    //region Couchbase
    /**
     * True when the local database is open and holds the device user and the site maps it needs.
     * With a sync user known (Application.getCBUserFromMem) and no database yet, it opens the
     * database and starts its replications once; until they have pulled the documents the app
     * keeps to the web service. Without an activity it answers from Global.CB_READY.
     */
    public static boolean isCBReady(Activity activity) {
        // With Couchbase switched off the app always stays on the web service.
        if (!Global.USE_CB)
            return false;
        if (activity == null)
            return Global.CB_READY;

        Application application = (Application) activity.getApplication();
        if (application.getDatabase() == null) {
            // CB_READY is cleared first, so callers without an activity also see not ready while
            // the database is missing.
            Global.CB_READY = false;
            // No restart is made once CB_REINITIALISED is set, or while no sync user (0) is known.
            if (!Global.CB_REINITIALISED && application.getCBUserFromMem() != 0)
                application.restartReplications();
            return false;
        }
        // Both the device user and the sites map must have been pulled; either one alone is not
        // enough.
        Global.CB_READY = CBQuery.deviceUserDocumentExists(activity) && CBQuery.allSitesMapDocumentExists(activity);
        return Global.CB_READY;
    }

    public static boolean isDocExist(Document doc) {
        // A Document object with no current revision holds no stored data.
        return doc != null && doc.getCurrentRevision() != null;
    }
    //endregion

    //region Location and device
    /**
     * The most recent fix of the enabled providers; when they have none, the last one kept.
     * Returns null when no location is known at all.
     */
    public static Location getLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the newest fix among them wins.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission");
        }
        // A lookup that finds nothing keeps the earlier location, so locationUndetected is true
        // only when none was ever found.
        if (best != null)
            location = best;
        locationUndetected = location == null;
        return location;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The telephony device id is closed to apps on current Android, so the device is known by its
     * Android id.
     */
    public static String getDeviceId(Activity activity) {
        return getAndroidID(activity);
    }

    /**
     * The first IPv4 address of this device that is not the loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
        } catch (SocketException e) {
            Log.w(TAG, "getLocalIpAddress", e);
        }
        return null;
    }

    /**
     * Whether some activity handles the action; defaultOnly counts only those startActivity can
     * reach (CATEGORY_DEFAULT).
     */
    public static boolean isIntentAvailable(Context context, String action, boolean defaultOnly) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action),
                defaultOnly ? PackageManager.MATCH_DEFAULT_ONLY : 0).isEmpty();
    }

    public static int convertPixelToDP(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
    //endregion

    //region Navigation and views
    public static void safeStartActivity(Activity activity, Class<?> activityClass) {
        safeStartActivity(activity, activityClass, null);
    }

    /**
     * Starts the activity on the UI thread; a missing activity is logged, not thrown. The loading
     * view, if any, is hidden afterwards.
     */
    public static void safeStartActivity(final Activity activity, final Class<?> activityClass, final View loadingView) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(activity, activityClass));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "safeStartActivity " + activityClass.getName(), e);
                }
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        });
    }

    public static void addGoBackButn(final Activity activity, LinearLayout layout) {
        Button button = new Button(activity);
        button.setText(MLHelper.get("goBack"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void heightAdjust(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void heightAnimation(final View view, int targetHeight, int durationMs) {
        // The animation starts from the height currently laid out.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the height in the layout params and applies them again.
                heightAdjust(view, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public static void selectMatchingSpinnerIdx(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The first item whose text matches is selected; with no match the selection is left
            // as it is.
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * The selected item's text, "" when nothing is selected.
     */
    public static String getSelectSpinnerStr(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        return item != null ? item.toString() : "";
    }

    /**
     * The site's address in the order of its template, parts joined the client's way; without a
     * template, the plain address.
     */
    public static String formatDisplayAddress(Object site) {
        List<String> template = SiteObject.getTemplate(site);
        if (template == null || template.isEmpty())
            return SiteObject.formatAddress(site);

        StringBuilder address = new StringBuilder();
        for (String part : template) {
            String value = addressPart(site, part);
            // Blank parts are skipped, so no empty separators are left between parts.
            if (value != null && !value.trim().isEmpty())
                address.append(SiteObject.formatAddressPart(site, value));
        }
        // No separator after the last part
        return StringUtils.cleanString(address.toString()).replaceAll("[, ]+$", "");
    }

    private static String addressPart(Object site, String part) {
        switch (part) {
            case "street": return SiteObject.getStreet(site);
            case "town": return SiteObject.getTown(site);
            case "state": return SiteObject.getState(site);
            case "pcode": return SiteObject.getPostCode(site);
            case "country": return SiteObject.getCountry(site);
            case "phone": return SiteObject.getPhone(site);
            case "assignmentNumber": return SiteObject.getAssignmentNoString(site);
            // Template names other than those above are looked up as defined values of the site.
            default: return SiteObject.getDefinedValueForKey(site, part);
        }
    }

    /**
     * Folds full-width characters to their half-width forms: katakana, ASCII (U+FF01-U+FF5E) and
     * the ideographic space.
     */
    public static String stringFullWidthToHalfWidth(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            List<Character> half = LCIDUtil.FULLTOHALF_KATAKANA.get(c);
            // One full-width character may fold to more than one half-width character.
            if (half != null) {
                for (Character h : half)
                    sb.append(h.charValue());
            } else if (c >= '\uFF01' && c <= '\uFF5E') {
                // 0xFEE0 is the distance between the two ASCII blocks, e.g. U+FF21 (full-width A)
                // becomes U+0041.
                sb.append((char) (c - 0xFEE0));
            } else if (c == '\u3000') {
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    //endregion

    //region Validation and encoding
    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNum(String str) {
        if (str == null)
            return false;
        try {
            // parseDouble also accepts "1e3", "NaN", "Infinity" and surrounding whitespace.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    public static String encode(String s) throws UnsupportedEncodingException {
        // Form encoding: a space becomes "+", not "%20".
        return URLEncoder.encode(s, "UTF-8");
    }
    //endregion

    //region Files
    public static String pathConc(String dir, String name) {
        // Example: "a" and "b" or "a/" and "b" both give "a/b".
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    public static String getFileDir(String path) {
        return new File(path).getParent();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The extension without the dot, "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot of the file name counts: "x.tar.gz" gives "gz", and a dot in a folder
        // name is ignored.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The folder of the current survey's media answers (cleared when a survey starts).
     */
    private static File getQnrFilesDir() {
        return new File(pathConc(Environment.getExternalStorageDirectory().getPath(), QNR_FILES_DIR));
    }

    public static File getQtnMediaFile(String qtnName, String ext) {
        File dir = getQnrFilesDir();
        dir.mkdirs();
        // The name comes from the question, so a new answer of the same type overwrites the
        // earlier file.
        return new File(dir, qtnName + "." + ext);
    }

    public static byte[] readBinFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully needs the file to still be as long as its length said, otherwise it throws
            // EOFException.
            in.readFully(data);
        }
        return data;
    }

    public static void writeBinFile(byte[] data, String absPath) throws IOException {
        try (OutputStream out = new FileOutputStream(absPath)) {
            out.write(data);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }

    /**
     * Writes the image at src to dst as a JPEG, scaled down so that its diagonal is at most
     * diagonalPx.
     */
    public static void scaleImage(String src, String dst, int diagonalPx) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        // decodeFile returns null for a missing or unreadable image.
        if (bitmap == null)
            throw new IOException("Cannot read image " + src);
        double diagonal = Math.hypot(bitmap.getWidth(), bitmap.getHeight());
        if (diagonal > diagonalPx) {
            // Example: 3000x4000 has a diagonal of 5000; with diagonalPx 1000, f is 0.2, which
            // gives 600x800. Smaller images are only re-encoded.
            double f = diagonalPx / diagonal;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.round(bitmap.getWidth() * f), (int) Math.round(bitmap.getHeight() * f), true);
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public static void deleteQnrFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist.
        if (files != null) {
            for (File f : files) {
                // Only files are deleted; subfolders are left as they are.
                if (f.isFile())
                    f.delete();
            }
        }
    }

    /**
     * Media answers left by surveys of an earlier run.
     */
    public static void deleteOldQnrFiles(Activity activity) {
        deleteQnrFiles(getQnrFilesDir());
    }
    //endregion

    //region Images
    public static Bitmap constructBitmapImage(byte[] data) {
        // decodeByteArray also returns null for data it cannot decode.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Loads the org's logo in the background (local database or server) and shows it; resize
     * fits it into the view.
     */
    public static void loadLogoAsync(final Activity activity, final long orgId, final ImageView imageView, final boolean resize) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return WSHelper.getOrgLogo(activity, orgId);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null)
                    return;
                if (resize) {
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                imageView.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void getRewardImage(Activity activity, String rewardType, String orgId, ImageView imageView, boolean isUrl, boolean small) {
        getRewardImage(activity, rewardType, orgId, imageView, isUrl, small, -1);
    }

    /**
     * Shows the reward's image: unless isUrl, the org's own reward drawable when the app has one
     * (UserFactory.getRewardURI); otherwise the reward type's small or large image, loaded in the
     * background from the local database or the server. With a row position, the image goes to
     * that row of Global.gRewardHolderList.
     */
    public static void getRewardImage(final Activity activity, final String rewardType, String orgId, final ImageView imageView,
                                      boolean isUrl, final boolean small, final int position) {
        if (!isUrl) {
            // "@drawable/_21" -> "drawable/_21"
            int resId = activity.getResources().getIdentifier(UserFactory.getRewardURI(orgId).substring(1), null, activity.getPackageName());
            // getIdentifier returns 0 when the app has no such drawable; the image is then loaded
            // in the background.
            if (resId != 0) {
                rewardImageView(imageView, position).setImageResource(resId);
                return;
            }
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return WSHelper.getRewardImage(rewardType, small, activity);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null)
                    rewardImageView(imageView, position).setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static ImageView rewardImageView(ImageView imageView, int position) {
        // A negative or out-of-range position falls back to the given view.
        return position >= 0 && position < Global.gRewardHolderList.size() ? Global.gRewardHolderList.get(position).icon : imageView;
    }

    /**
     * Downloads a promotion's image in the background and shows it in the row at position. With
     * saveToDb it also goes into the image cache (StoredImage: database and memory).
     */
    public static void getPromotionImage(final long attachmentId, final ImageView imageView, final boolean saveToDb, final int position,
                                         final List<PromotionFragment.PromotionsHolder> holders) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    if (!saveToDb)
                        return WSHelper.getPromotionImage(attachmentId);
                    // The image is stored first and then read back from the cache that was just
                    // filled.
                    StoredImage.saveToDb(attachmentId);
                    return StoredImage.getImage(attachmentId);
                } catch (Exception e) {
                    Log.w(TAG, "getPromotionImage", e);
                    // On failure the view keeps whatever it showed before.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null)
                    (position >= 0 && position < holders.size() ? holders.get(position).icon : imageView).setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the reward's QR number as a QR code, at once (the caller copies the drawable right
     * after).
     */
    public static void getQRCodeImage(Object reward, ImageView imageView) {
        // The bitmap is square, 400 pixels on each side.
        int size = 400;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(RewardObject.getQRNumber(reward), BarcodeFormat.QR_CODE, size, size);
            // Row-major with a stride of size: pixel (x, y) is at y * size + x.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        } catch (WriterException e) {
            Log.w(TAG, "getQRCodeImage", e);
        }
        imageView.setImageBitmap(bitmap);
    }
    //endregion

    //region Favourites
    /**
     * Loads the saved favourite site ids into Global.favouriteSites.
     */
    public static void getFavouriteSitesFromMem(Context context) {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(FAVOURITE_SITES_PREF, "");
        // Cleared first, so loading again does not add the same ids twice.
        Global.favouriteSites.clear();
        // Splitting "" would give one empty id, so an empty value means no favourites.
        if (!saved.isEmpty())
            Global.favouriteSites.addAll(Arrays.asList(saved.split(",")));
    }

    public static void removeFavouriteSite(Context context, SiteSummary site) {
        // The preferences are written only when the id was actually in the list.
        if (Global.favouriteSites.remove(String.valueOf(site.getId())))
            saveFavouriteSites(context);
    }

    public static void addFavouriteSite(Context context, SiteSummary site) {
        String id = String.valueOf(site.getId());
        // Duplicates are kept out, so each id appears only once in the saved list.
        if (!Global.favouriteSites.contains(id)) {
            Global.favouriteSites.add(id);
            saveFavouriteSites(context);
        }
    }

    private static void saveFavouriteSites(Context context) {
        // The ids are saved as one comma-joined string, which getFavouriteSitesFromMem splits
        // back. apply writes in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(FAVOURITE_SITES_PREF, TextUtils.join(",", Global.favouriteSites))
                .apply();
    }
    //endregion
}
