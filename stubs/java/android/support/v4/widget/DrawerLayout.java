// Stand-in for the Android support library (support-v4 DrawerLayout), written for this app: only the
// members an app's navigation drawer uses. A FrameLayout whose child with a start/end
// layout_gravity is the drawer: hidden until opened, closed again by a tap beside it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int g = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == side && side != 0) return child;
        }
        return null;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        // If no drawer has this gravity, this line throws a NullPointerException, where the
        // support DrawerLayout throws IllegalArgumentException. The drawer also appears at once
        // instead of sliding in.
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void closeDrawers() {
        for (int g : new int[] {Gravity.LEFT, Gravity.RIGHT}) {
            View drawer = findDrawer(g);
            if (drawer != null) drawer.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        for (int g : new int[] {Gravity.LEFT, Gravity.RIGHT}) {
            View drawer = findDrawer(g);
            if (drawer != null && drawer.getVisibility() == VISIBLE
                    && (ev.getX() < drawer.getLeft() || ev.getX() > drawer.getRight())) {
                closeDrawers();
                return true;
            }
        }
        return false;
    }
}
