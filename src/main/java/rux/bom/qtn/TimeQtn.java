/*
 * Answers a time-of-day or duration question with a DurationPicker and stores the result as a
 * whole number of seconds. The picker's own change callback and save both compute that total, and
 * bind splits it back into days, hours, minutes and seconds.
 */
package rux.bom.qtn;

import android.widget.LinearLayout;

import java.util.Calendar;

import rux.bom.QtnData;
import rux.widget.DurationPicker;

public class TimeQtn extends QtnGui {

    DurationPicker picker;
    /**
     * Set by the caller. A time of day with no answer is seeded from the clock, and its default
     * format omits days.
     */
    boolean isDuration;

    public TimeQtn(QtnData data, boolean isDuration) {
        super(data);
        this.isDuration = isDuration;
    }

    @Override
    protected void addAnswerGui(LinearLayout layout) {
        if (!created) {
            picker = new DurationPicker(layout.getContext()) {
                @Override
                protected void onChange() {
                    // The answer is written only when the question reports itself modified after
                    // onChange.
                    TimeQtn.this.onChange();
                    if (TimeQtn.this.modified) {
                        TimeQtn.this.setAnswered(true);
                        // Example: 1 day, 2 h, 3 min and 4 s gives h = 26, m = 1563 and s = 93784.
                        int h = picker.getCurrentDay() * 24 + picker.getCurrentHour();
                        int m = h * 60 + picker.getCurrentMinute();
                        int s = m * 60 + picker.getCurrentSecond();
                        data.setAnswer("int", s);
                    }
                }
            };

            String format = this.getData().getFormat();
            // A non-empty format shows only the fields named by its letters d, h, m and s. Without
            // one, a duration shows all four fields and a time of day shows hours, minutes and
            // seconds.
            if (format == null || format.length() == 0) {
                if (isDuration) {
                    format = "dhms";
                } else {
                    format = "hms";
                }
            }

            picker.allowDay(format.indexOf('d') >= 0);
            picker.allowHour(format.indexOf('h') >= 0);
            picker.allowMinute(format.indexOf('m') >= 0);
            picker.allowSecond(format.indexOf('s') >= 0);

            created = true;
        } else {
            removeParentViews(picker);
        }
        layout.addView(picker);
    }

    @Override
    public void bind() {
        // A time of day with no answer starts at the current clock time.
        if (!isDuration && data.getAnswer().isNull()) {
            Calendar c = Calendar.getInstance();
            int hour, minute, second;
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            second = c.get(Calendar.SECOND);

            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
            picker.setCurrentSecond(second);
        } else {
            long t = data.getAnswer().getIntVal();

            // Reverses the save arithmetic: 93784 splits into 4 s, 3 min, 2 h and 1 day.
            int s = (int)(t % 60);
            t /= 60;
            int m = (int)(t % 60);
            t /= 60;
            int h = (int)(t % 24);
            t /= 24;
            int d = (int)t;

            picker.setCurrentDay(d);
            picker.setCurrentHour(h);
            picker.setCurrentMinute(m);
            picker.setCurrentSecond(s);
        }
        // A clock-seeded time stays unanswered until the user changes it.
        setAnswered(!data.getAnswer().isNull());
    }

    @Override
    public boolean save() {
        if (modified) {
            setAnswered(true);
            int h = picker.getCurrentDay() * 24 + picker.getCurrentHour();
            int m = h * 60 + picker.getCurrentMinute();
            int s = m * 60 + picker.getCurrentSecond();
            data.setAnswer("int", s);
            modified = false;
            return true;
        }
        return false;
    }
}
