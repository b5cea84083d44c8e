// Stand-in for the Android support library (recyclerview-v7 LinearLayoutManager), written for this
// app: only the members the app calls or overrides. A vertical list; the RecyclerView stand-in shows
// it through a framework ListView, which does the measuring, scrolling and row recycling.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    @Override
    boolean carriedByListView() {
        return true;
    }
}
