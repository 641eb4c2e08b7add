package unnamed;

import com.melravex.bicycle.view.newThings.SelectPositionActivity;

/**
 * A choice of the older position screen's navigation menu: walking (1) or driving (2) guidance to
 * the target, planned now and again as the user moves; "重置" (showing a user's position) drops
 * the guidance; "取消" only closes the menu.
 */
public class NavMenuItemListener implements FilterPopup.OnSelectListener {
    private final SelectPositionActivity activity;

    public NavMenuItemListener(SelectPositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int position, String option) {
        SelectPositionActivity.getNavMenu(activity).dismiss();
        // Position 2 acts only when its option is 重置. Otherwise, as with 取消, the menu just closes.
        if (position == 2 && !"重置".equals(option)) {
            return;
        }
        // Positions 0 and 1 become route modes 1 and 2, and reset sets mode 0.
        SelectPositionActivity.setRouteMode(activity, position < 2 ? position + 1 : 0);
        if (position < 2) {
            // Only a walking or driving choice starts the repeated planning.
            SelectPositionActivity.startRoutePolling(activity);
        }
        SelectPositionActivity.updateRoute(activity);
    }
}
