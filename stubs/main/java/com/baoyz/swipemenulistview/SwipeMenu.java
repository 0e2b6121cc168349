// Stand-in for the SwipeMenu of the swipe-menu list library (com.baoyz.swipemenulistview),
// which is not available here. Written from the app's callers only.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown when a row of a SwipeMenuListView is swiped.
 */
public class SwipeMenu {

    private final Context contexto;
    private final List<SwipeMenuItem> itens = new ArrayList<>();

    public SwipeMenu(Context context) {
        contexto = context;
    }

    public Context getContext() {
        return contexto;
    }

    public void addMenuItem(SwipeMenuItem item) {
        itens.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return itens;
    }
}
