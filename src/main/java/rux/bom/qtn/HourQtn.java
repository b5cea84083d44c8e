/*
 * Builds an hour-of-day answer from one or two scroll wheels and stores the choice as a string
 * answer. In 24-hour form (subtype HR24_QTN, or no subtype for site ids "69" and "71") a single
 * wheel lists "HH:00" labels; otherwise an hour wheel lists 12-hour labels beside an am/pm wheel.
 * When the question depends on an earlier date answer, addAnswerGui finds that answer in
 * WSHelper.answersList, can narrow the hours to the site's opening-hour mask for that weekday, and
 * drops hours after the current one when the date is today and future times are barred. The wheel
 * listeners keep the answered state current and, in the dependent am/pm form, rebuild the am/pm
 * wheel for the chosen hour. bind restores a stored answer into the wheels and save writes it
 * back.
 */
package rux.bom.qtn;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidqa.ArrayWheelAdapter;
import com.androidqa.OnWheelChangedListener;
import com.androidqa.OnWheelScrollListener;
import com.androidqa.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OpenHours;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.SiteObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class HourQtn extends QtnGui
{
    /**
     * Wheel positions index straight into hourArray, because its adapter is built from that list.
     */
    WheelView hour;
    /**
     * Created only in the am/pm form, so canOk, save and bind touch it only under the same subtype
     * and site test.
     */
    WheelView ampm;
    private Context c;
    /**
     * True between onScrollStarts and onScrollEnds; while it is set, changedListener does nothing
     * and onScrollEnds updates the answered state itself.
     */
    private boolean wheelScrolled = false;

    /**
     * Hour wheel labels; index 0 is always the placeholder "--" or "--:--", which canOk treats as
     * unanswered.
     */
    ArrayList<String> hourArray = new ArrayList<>();
    /**
     * 12-hour labels of the offered hours before noon and from noon on, filled only in the
     * dependent am/pm form; changedListener uses them to see which halves offer the selected
     * label.
     */
    ArrayList<String> amArray = new ArrayList<>();
    ArrayList<String> pmArray = new ArrayList<>();
    /**
     * Initial am/pm wheel labels, with the "--" placeholder first.
     */
    ArrayList<String> ampmArray = new ArrayList<>();

    /**
     * Per-hour mask for the weekday of the dependent date: char i equal to '1' keeps hour i, so a
     * non-empty mask needs at least 24 chars; empty offers every hour.
     */
    String openHour = "";
    /**
     * Set when the dependent date falls on the same calendar day as Util.getCurrentTime().
     */
    boolean isToday = false;
    static String NOT_ALLOWED_CHAR = "&<>";

    /**
     * Org id of Global.siteObject as text; with a null subtype it chooses between the 24-hour and
     * am/pm forms.
     */
    String siteId;

    LinearLayout lLayout;

    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollStarts(WheelView wheel) {
            wheelScrolled = true;
        }

        // Settles the answered state once a scroll stops, since changes during the scroll were
        // ignored.
        public void onScrollEnds(WheelView wheel) {
            wheelScrolled = false;
            setAnswered(canOk());
            onChange();
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

        }
    };

    /**
     * Shared by both wheels; for the hour wheel in the dependent am/pm form it shrinks the am/pm
     * labels to the halves that offer the selected hour.
     */
    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                // The second alternative only adds conditions to the first, so in effect this
                // requires a non-empty depend, a change on the hour wheel and the am/pm form.
                if (((!data.getDepend().equals("") && data.getDepend() != null) || (!data.getDepend().equals("")
                        && data.getDepend() != null && !openHour.equals("") && openHour != null)) &&
                        wheel == hour && (data.getSubType() == QtnData.AMPM_QTN || (data.getSubType() == null &&
                        (!siteId.equals("69") && !siteId.equals("71"))))) {
                    // Example: with an opening mask allowing only hours 9 to 17, label "9" is only
                    // in amArray, so the list becomes "--" and am; label "12" is in both (hours 0
                    // and 12), giving "--", am, pm.
                    ArrayList<String> ampmLabels = new ArrayList<>();
                    ampmLabels.add("--");

                    for (String item : amArray) {
                        if (hourArray.get(hour.getCurrentItem()).equals(item)) {
                            ampmLabels.add(MLHelper.get("am"));
                            break;
                        }
                    }

                    for (String item : pmArray) {
                        if (hourArray.get(hour.getCurrentItem()).equals(item)) {
                            ampmLabels.add(MLHelper.get("pm"));
                            break;
                        }
                    }

                    // A placeholder hour matches neither list, leaving just "--", so the am/pm
                    // wheel is kept as it was.
                    if(ampmLabels.size() > 1) {
                        ArrayWheelAdapter<Object> ampmAdapter = new ArrayWheelAdapter<>(c, ampmLabels.toArray());
                        ampmAdapter.setTextColor(Global.ACTIVE_CLIENT.equals("") ?
                                c.getResources().getColor(R.color.kodo_purple) :
                                c.getResources().getColor(R.color.qnr_text));
                        ampm.setViewAdapter(ampmAdapter);
                        // Clamps the position into the shorter list: index 2 (pm) with a new list
                        // of "--" and am moves to index 1.
                        if(ampmLabels.toArray().length <= ampm.getCurrentItem())
                            ampm.setCurrentItem(ampmLabels.toArray().length - 1);
                    }
                }

                // Reached for changes on either wheel, so the answered state follows every
                // non-scroll change.
                setAnswered(canOk());
                onChange();
            }
        }
    };

    public HourQtn(QtnData q) {
        super(q);
    }

    @Override
    protected void addAnswerGui(LinearLayout layout) {
        // Kept for the adapters changedListener builds later.
        c = layout.getContext();

        if(!data.getDepend().equals("") && data.getDepend() != null) {
            ArrayList<QnrDataPos> answerArray = WSHelper.answersList;
            QnrDataPos qdp;
            int idx = 0;
            boolean found = false;
            Date date = new Date();

            // idx counts entries before the first answer whose question name equals depend, so it
            // is that answer's index when found.
            for (Iterator<QnrDataPos> it = answerArray.iterator(); it.hasNext();) {
                qdp = it.next();
                if(data.getDepend().equals(qdp.getCurrQtn().getName())) {
                    found = true;
                    break;
                } else {
                    idx++;
                }
            }

            if(found) {
                qdp = answerArray.get(idx);
                SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.US);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                try {
                    // The answer is read with the pattern dd-MMM-yyyy in US month names; on a
                    // ParseException date keeps the current time, so isToday becomes true.
                    date = dateFormat.parse(qdp.getCurrQtn().getAnswer().getStringVal());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Comparing formatted strings matches day, month and year and ignores the time of
                // day.
                if(dateFormat.format(date).equals(dateFormat.format(Util.getCurrentTime())))
                    isToday = true;

                // Pattern "E" in US locale gives the short weekday name, lowercased as the
                // opening-hours key.
                String day = sdf.format(date);

                // The mask is only taken when the referenced question asks for opening hours;
                // otherwise openHour stays empty and every hour is offered.
                if(qdp.getCurrQtn().getUseOpenHour()) {
                    // Get opening hours for location
                    OpenHours oHours = SiteObject.getOpenHours(Global.siteObject);
                    if (oHours != null) {
                        openHour = oHours.getOpenHour(day.toLowerCase());
                    } else {
                        // no opening hours known: offer every hour
                        openHour = "";
                    }
                }
            }
        }

        // Midnight is shown as 24:00 only for site 69.
        siteId = String.valueOf(SiteObject.getOrgId(Global.siteObject));


        // Current hour, used to hide later hours for the current day
        SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.US);
        // Hour of day, 0 to 23, from the same clock used for isToday.
        int currHour = Integer.parseInt(sdf.format(Util.getCurrentTime()));

        // Only the first call builds the wheels; later calls move the same lLayout to the new
        // parent, keeping the wheel positions.
        if (!created) {
            if(data.getSubType() == QtnData.HR24_QTN ||
                    (data.getSubType() == null && (siteId.equals("69") || siteId.equals("71")))) {
                if(!data.getDepend().equals("") && data.getDepend() != null) {
                    // A first pass counts the kept hours so the array can be sized exactly; both
                    // passes must apply the same tests or slots stay null or the index runs past
                    // the end.
                    int arrSize = 0;

                    for(int i = 0; i < 24; i++ ) {
                        if (isToday && data.getPreventFutureTime()) {
                            // Breaks only when i is past currHour, so the current hour stays: at
                            // 14:xx hours 0 to 14 are considered.
                            if (currHour < i)
                                break;
                            if (!openHour.equals("") && openHour != null) {
                                if (openHour.charAt(i) == '1') {
                                    arrSize++;
                                }
                            } else {
                                arrSize++;
                            }
                        } else {
                            if (!openHour.equals("") && openHour != null) {
                                if (openHour.charAt(i) == '1') {
                                    arrSize++;
                                }
                            } else {
                                arrSize++;
                            }
                        }
                    }
                    // One extra slot for the "--:--" placeholder at index 0.
                    String[] arrHours = new String[arrSize + 1];
                    arrHours[0] = "--:--";

                    for(int i = 0, j = 1; i < 24; i++ ) {
                        if(isToday && data.getPreventFutureTime()) {
                            if(currHour < i) {
                                break;
                            } else {
                                if(!openHour.equals("") && openHour != null) {
                                    if(openHour.charAt(i) == '1') {
                                        // Hour 0 becomes "24:00" for site 69 and "00:00"
                                        // otherwise; hour 9 becomes "09:00".
                                        arrHours[j] = String.format("%02d:00", i==0?(siteId.equals("69")?24:i):i);
                                        j++;
                                    }
                                } else {
                                    arrHours[j] = String.format("%02d:00", i==0?(siteId.equals("69")?24:i):i);
                                    j++;
                                }
                            }
                        } else {
                            if(!openHour.equals("") && openHour != null) {
                                if(openHour.charAt(i) == '1') {
                                    arrHours[j] = String.format("%02d:00", i==0?(siteId.equals("69")?24:i):i);
                                    j++;
                                }
                            } else {
                                arrHours[j] = String.format("%02d:00", i==0?(siteId.equals("69")?24:i):i);
                                j++;
                            }
                        }
                    }

                    hourArray.addAll(Arrays.asList(arrHours));
                } else {
                    // Midnight is shown as 24:00 only for site 69.
                    hourArray.add("--:--");

                    for (int i = 0; i < 24; i++) {
                        hourArray.add(String.format("%02d:00", i==0?(siteId.equals("69")?24:i):i));
                    }
                }
            } else {
                // Dependent am/pm form: offered hours are split into amArray and pmArray, then
                // merged into hourArray behind the placeholder.
                if(!data.getDepend().equals("") && data.getDepend() != null) {
                    ampmArray.add("--");
                    hourArray.add("--");
                    for(int i = 0; i < 24; i++ ) {
                        if(isToday && data.getPreventFutureTime()) {
                            // stop at hours later than the current one
                            if(currHour < i) {
                                break;
                            } else { // else fill in the hour value for current loop instance
                                if(i < 12) {
                                    if(!openHour.equals("") && openHour != null) {
                                        if (openHour.charAt(i) == '1') {
                                            // append am time to arraylist if opening hour char is 1
                                            amArray.add(String.valueOf(i%12==0?12:i));
                                        }
                                    } else {
                                        amArray.add(String.valueOf(i%12==0?12:i));
                                    }
                                } else {
                                    if(!openHour.equals("") && openHour != null) {
                                        if (openHour.charAt(i) == '1') {
                                            // append pm time to arraylist if opening hour char is 1
                                            pmArray.add(String.valueOf(i%12==0?12:i%12));
                                        }
                                    } else {
                                        pmArray.add(String.valueOf(i%12==0?12:i%12));
                                    }
                                }
                            }
                        } else {  // if this is not 'Current Day' or future times are allowed, fill in all hours
                            if(i < 12) {
                                if(!openHour.equals("") && openHour != null) {
                                    if (openHour.charAt(i) == '1') {
                                        // append am time to arraylist if opening hour char is 1
                                        amArray.add(String.valueOf(i%12==0?12:i));
                                    }
                                } else {
                                    amArray.add(String.valueOf(i%12==0?12:i));
                                }
                            } else {
                                if(!openHour.equals("") && openHour != null) {
                                    if (openHour.charAt(i) == '1') {
                                        pmArray.add(String.valueOf(i%12==0?12:i%12));
                                    }
                                } else {
                                    pmArray.add(String.valueOf(i%12==0?12:i%12));
                                }
                            }
                        }
                    }
                    // Add the available hours to the hour list
                    if(amArray.size() > 0) {
                        ampmArray.add(MLHelper.get("am"));
                        hourArray.addAll(amArray);
                    }

                    // The same label, such as "3" for 3 and 15, can come from both halves; the
                    // TreeSet keeps one copy but orders by text, so the numeric sort below
                    // follows.
                    if(pmArray.size() > 0) {
                        hourArray.addAll(pmArray);
                        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                        set.addAll(hourArray);
                        hourArray = new ArrayList<>(set);

                        ampmArray.add(MLHelper.get("pm"));
                    }
                    //sort ArrayList
                    Collections.sort(hourArray, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2)
                        {
                            return extractInt(s1) - extractInt(s2);
                        }

                        int extractInt(String s)
                        {
                            String num = s.replaceAll("\\D", "");
                            // return 0 if no digits found
                            return num.isEmpty() ? 0 : Integer.parseInt(num);
                        }
                    });
                } else {
                    // Without a dependency every 12-hour label and both halves are offered.
                    hourArray.add("--");
                    ampmArray.add("--");
                    ampmArray.add(MLHelper.get("am"));
                    ampmArray.add(MLHelper.get("pm"));
                    for(int i = 1; i <= 12; i++) {
                        hourArray.add(String.format("%s", i));
                    }
                }
            }

            layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Horizontal row holding the hour wheel and, in am/pm form, the am/pm wheel.
            lLayout = new LinearLayout(c);
            lLayout.setOrientation(LinearLayout.HORIZONTAL);
            lLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            hour = new WheelView(layout.getContext());
            ArrayWheelAdapter<Object> hourAdapter = new ArrayWheelAdapter<>(c, hourArray.toArray());

            // Text colour depends on Global.ACTIVE_CLIENT: "73" gets a fixed colour, an empty
            // value one resource colour, any other value another.
            if(Global.ACTIVE_CLIENT.equals("73")) {
                hourAdapter.setTextColor(Color.parseColor("#2F4F4F"));
            } else if(Global.ACTIVE_CLIENT.equals("")) {
                hourAdapter.setTextColor(c.getResources().getColor(R.color.kodo_purple));
            } else {
                hourAdapter.setTextColor(c.getResources().getColor(R.color.qnr_text));
            }

            hour.setViewAdapter(hourAdapter);
            hour.setVisibleItems(2); // Number of items
            // Starts on the placeholder so the question begins unanswered.
            hour.setCurrentItem(0);
            hour.setLayoutParams(new ViewGroup.LayoutParams(250, 500));
            hour.addChangingListener(changedListener);
            hour.addScrollingListener(scrolledListener);

            lLayout.addView(hour);

            // Same form test as canOk, save and bind, which rely on ampm existing exactly in this
            // case.
            if(data.getSubType() == QtnData.AMPM_QTN ||
                    (data.getSubType() == null && (!siteId.equals("69") && !siteId.equals("71")))) {
                ampm = new WheelView(layout.getContext());
                ArrayWheelAdapter<Object> ampmAdapter = new ArrayWheelAdapter<>(c, ampmArray.toArray());
                ampmAdapter.setTextColor(Global.ACTIVE_CLIENT.equals("") ?
                        c.getResources().getColor(R.color.kodo_purple) :
                        c.getResources().getColor(R.color.qnr_text));
                ampm.setViewAdapter(ampmAdapter);
                ampm.setVisibleItems(2); // Number of items
                ampm.setCurrentItem(0);
                ampm.setLayoutParams(new ViewGroup.LayoutParams(250, 500));
                ampm.addChangingListener(changedListener);
                ampm.addScrollingListener(scrolledListener);

                lLayout.addView(ampm);
            }
            created = true;
        } else {
            removeParentViews(lLayout);
        }

        layout.addView(lLayout);
    }

    @Override
    public void bind() {
        // Stored answers look like "hourlabel ampmlabel" in the am/pm form or "HH:00" in the
        // 24-hour form.
        String ans = data.getAnswer().getStringVal();

        String[] splitString = ans.split(" ");
        if(splitString.length == 2) {
            // Setting the hour can fire changedListener; an unknown label falls back to the
            // placeholder at position 0.
            hour.setCurrentItem(getPos(hourArray, splitString[0]));

            if(data.getSubType() == QtnData.AMPM_QTN ||
               (data.getSubType() == null && (!siteId.equals("69") && !siteId.equals("71")))) {
                // Setting the hour may have rebuilt the am/pm wheel with a shorter list, so the
                // label is looked up in the wheel's current adapter, as save reads it.
                ArrayWheelAdapter<?> ampmAdapter = (ArrayWheelAdapter<?>) ampm.getViewAdapter();
                // Walks the labels until getItemText returns null, taken as the end of the list;
                // if no label matches, the position is left as it was.
                for (int i = 0; ampmAdapter.getItemText(i) != null; i++)
                    if (splitString[1].equals(ampmAdapter.getItemText(i).toString()))
                        ampm.setCurrentItem(i);
            }
        } else {
            // A one-part answer is a 24-hour label.
            hour.setCurrentItem(getPos(hourArray, ans));
        }
        setAnswered(canOk());
    }

    /**
     * Returns the first index whose label equals value, or 0, the placeholder, when none does, so
     * an unknown stored answer shows as unanswered.
     */
    private int getPos(ArrayList<String> values, String value) {
        for (int i = 0; i < values.size(); i++)
            if (values.get(i).equals(value))
                return i;
        return 0;
    }

    /**
     * Answered unless a wheel sits on its "--" or "--:--" placeholder at index 0.
     */
    @Override
    public boolean canOk() {
        if(data.getSubType() == QtnData.AMPM_QTN ||
           (data.getSubType() == null && (!siteId.equals("69") && !siteId.equals("71")))) {
            return !(hourArray.get(hour.getCurrentItem()).equals("--") ||
                    ampmArray.get(ampm.getCurrentItem()).equals("--"));
        } else {
            return !(hourArray.get(hour.getCurrentItem()).equals("--:--"));
        }
    }

    /**
     * Writes only when modified and answered, then clears modified; returns true only when an
     * answer was written.
     */
    @Override
    public boolean save() {
        if (modified && canOk()) {
            if(data.getSubType() == QtnData.AMPM_QTN ||
                    (data.getSubType() == null && (!siteId.equals("69") && !siteId.equals("71")))) {
                // The am/pm label comes from the wheel's current adapter, which changedListener
                // may have rebuilt, so it matches what is shown.
                data.setAnswer("string",
                        hourArray.get(hour.getCurrentItem()) + " " +
                        ((ArrayWheelAdapter<?>) ampm.getViewAdapter()).getItemText(ampm.getCurrentItem()));
            } else {
                data.setAnswer("string", hourArray.get(hour.getCurrentItem()));
            }
            modified = false;
            return true;
        } else {
            return false;
        }
    }
}
