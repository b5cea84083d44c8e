// Stand-in for the wheel widget (com.androidqa) the app carries but whose classes are missing,
// written for this app, with only the members the app calls.
package com.androidqa;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class ArrayWheelAdapter<T> {

    private final T[] items;
    private int textColor = Color.BLACK;
    final float textSize;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context.getResources().getDisplayMetrics());
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    int getTextColor() {
        return textColor;
    }

    int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
    }
}
