/*
 * Builds one horizontal, centred row in which four number pickers each sit in front of a unit
 * label, in the order the constructor adds them. A single listener forwards every user change to
 * onChange, and the getters and setters read and write the pickers directly. The fields are
 * independent: moving seconds from 59 to 0 leaves minutes unchanged.
 */
package rux.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Picker of days, hours, minutes and seconds side by side; each field can be hidden. Subclasses
 * hear every change the user makes through onChange.
 */
public class DurationPicker extends LinearLayout {

    NumberPicker day;
    NumberPicker hour;
    NumberPicker minute;
    NumberPicker second;
    TextView dayUnit;
    TextView hourUnit;
    TextView minuteUnit;
    TextView secondUnit;

    public DurationPicker(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        // One listener serves all four pickers and drops which picker changed and its values, so
        // onChange must read the getters to learn the new duration.
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onChange();
            }
        };
        // Each field's range is 0 to the given maximum inclusive, so days go up to 999 and hours
        // up to 23.
        day = addField(999, listener);
        dayUnit = addUnit("d");
        hour = addField(23, listener);
        hourUnit = addUnit("h");
        minute = addField(59, listener);
        minuteUnit = addUnit("m");
        second = addField(59, listener);
        secondUnit = addUnit("s");
    }

    private NumberPicker addField(int max, NumberPicker.OnValueChangeListener listener) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(listener);
        addView(picker);
        return picker;
    }

    private TextView addUnit(String unit) {
        TextView text = new TextView(getContext());
        text.setText(unit);
        // Padding is in raw pixels, 4 before and 12 after, so each label sits close to its own
        // picker and apart from the next one.
        text.setPadding(4, 0, 12, 0);
        addView(text);
        return text;
    }

    /**
     * Called after the user changed any field.
     */
    protected void onChange() {
    }

    public int getCurrentDay() {
        return day.getValue();
    }

    public int getCurrentHour() {
        return hour.getValue();
    }

    public int getCurrentMinute() {
        return minute.getValue();
    }

    public int getCurrentSecond() {
        return second.getValue();
    }

    /**
     * NumberPicker.setValue does not notify the change listener, so calls from code never reach
     * onChange.
     */
    public void setCurrentDay(int value) {
        day.setValue(value);
    }

    public void setCurrentHour(int value) {
        hour.setValue(value);
    }

    public void setCurrentMinute(int value) {
        minute.setValue(value);
    }

    public void setCurrentSecond(int value) {
        second.setValue(value);
    }

    public void allowDay(boolean allow) {
        show(day, dayUnit, allow);
    }

    public void allowHour(boolean allow) {
        show(hour, hourUnit, allow);
    }

    public void allowMinute(boolean allow) {
        show(minute, minuteUnit, allow);
    }

    public void allowSecond(boolean allow) {
        show(second, secondUnit, allow);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden field and its label take no space and the rest stay
     * centred.
     */
    private void show(NumberPicker picker, TextView unit, boolean allow) {
        picker.setVisibility(allow ? VISIBLE : GONE);
        unit.setVisibility(allow ? VISIBLE : GONE);
    }
}
