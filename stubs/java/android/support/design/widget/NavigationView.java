// Stand-in for the Android support library (design NavigationView), written for this app: only the
// members an app's drawer uses. A FrameLayout listing the items of a real Menu (from app:menu or
// inflateMenu) with their icons and titles; a tap goes to the OnNavigationItemSelectedListener.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationView extends FrameLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu mMenu;
    private final ListView mList;
    private final ArrayList<MenuItem> mRows = new ArrayList<>();
    private OnNavigationItemSelectedListener mListener;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView != null ? (TextView) convertView
                    : (TextView) View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
            MenuItem item = mRows.get(position);
            row.setText(item.getTitle());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(row.getPaddingStart());
            row.setActivated(item.isChecked());
            return row;
        }
    };

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenu = new PopupMenu(context, this).getMenu();
        mList = new ListView(context);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = mRows.get(position);
                if (mListener != null && mListener.onNavigationItemSelected(item) && item.isCheckable()) item.setChecked(true);
                refresh();
            }
        });
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // Only the menu attribute is read here; unlike the support library, app:headerLayout,
            // the item tints and the other styling attributes are ignored, so no header view is
            // ever shown.
            if ("menu".equals(attrs.getAttributeName(i))) inflateMenu(attrs.getAttributeResourceValue(i, 0));
        }
    }

    public void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, mMenu);
        refresh();
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    /** Reads the visible items again (titles and icons may have been changed through getMenu()). */
    private void refresh() {
        mRows.clear();
        addRows(mMenu);
        mAdapter.notifyDataSetChanged();
    }

    private void addRows(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            mRows.add(item);
            // A submenu's own item is listed as an ordinary clickable row followed by its
            // children, whereas the support library shows the submenu title as a separate
            // subheader above them.
            if (item.hasSubMenu()) addRows(item.getSubMenu());
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && mList != null) refresh();
    }
}
