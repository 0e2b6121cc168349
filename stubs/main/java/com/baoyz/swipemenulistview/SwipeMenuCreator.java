// Stand-in for the SwipeMenuCreator of the swipe-menu list library (com.baoyz.swipemenulistview),
// which is not available here. Written from the app's callers only.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row. SwipeMenuListView calls it each time a row's menu is opened.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
