package unnamed;

import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;

/**
 * The pull modes of PullToRefreshListView under another name the older screens use; each
 * constant is the PullToRefreshBase.Mode that setMode takes.
 */
public final class RefreshViewBase {

    private RefreshViewBase() {
    }

    public static final class RefreshMode {
        /**
         * This is the same object as PullToRefreshBase.Mode.DISABLED, so setMode treats either one
         * alike.
         */
        public static final PullToRefreshBase.Mode DISABLED = PullToRefreshBase.Mode.DISABLED;

        private RefreshMode() {
        }
    }
}
