// Stand-in for CircularProgressButton (com.dd), written for this app, with only the members the app
// calls. A plain Button that keeps its progress and shows it as text: -1 error, 0 idle (the idle
// text), 1-99 progress (an ellipsis in indeterminate mode, else the percentage), 100 complete.
package com.dd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    private int progress;
    private boolean indeterminateProgressMode;
    private CharSequence idleText;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
    }

    public void setIdleText(String text) {
        idleText = text;
        if (progress == 0)
            setText(text);
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        indeterminateProgressMode = indeterminate;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only the text changes here. The library's button morphs its shape and draws the progress.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress == -1)
            setText("\u2717");
        else if (progress == 0)
            setText(idleText);
        else if (progress >= 100)
            setText("\u2713");
        else
            setText(indeterminateProgressMode ? "\u2026" : progress + "%");
    }
}
