/*
 * Keeps a per-activity refresh flag, keyed by the class's simple name. The setters store a flag
 * and needsUpdate reads it back, so classes with the same simple name share one entry.
 */
package rux.bom;

import android.app.Activity;

import java.util.Map;
import java.util.TreeMap;

/**
 * This class keeps track of activities that should
 * have their views refreshed.
 */
public class ActivityState {

    static Map<String, Boolean> update = new TreeMap<String, Boolean>();

    public static void setNeedsUpdate(Activity activity, Boolean needs)
    {
        if (activity == null || activity.getClass() == null) return;
        
        update.put(activity.getClass().getSimpleName(), needs);
    }
    
    public static void setNeedsUpdate(Class activity, Boolean needs)
    {
        update.put(activity.getSimpleName(), needs);
    }
    
    public static boolean needsUpdate(Activity activity)
    {
        // Only a stored TRUE counts. A name never set, or set to false or null, reads as false.
        return update.get(activity.getClass().getSimpleName()) == Boolean.TRUE;
    }
}
