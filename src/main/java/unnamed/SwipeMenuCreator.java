package unnamed;

/**
 * The swipe menu of a row of an older list screen (SwipeMenuListView's menu creator).
 */
public interface SwipeMenuCreator extends com.baoyz.swipemenulistview.SwipeMenuCreator {
}
