package unnamed;

import com.melravex.bicycle.view.custom.refresh.PullToRefreshBase;

/**
 * The pull modes of PullToRefreshListView under the names the older screens use; each constant
 * is the PullToRefreshBase.Mode that setMode takes.
 */
public final class PullToRefreshMode {

    private PullToRefreshMode() {
    }

    /**
     * Mode and RefreshModeType hold the same constants, so either name gives the identical
     * PullToRefreshBase.Mode.
     */
    public static final class Mode {
        public static final PullToRefreshBase.Mode DISABLED = PullToRefreshBase.Mode.DISABLED;
        public static final PullToRefreshBase.Mode PULL_FROM_END = PullToRefreshBase.Mode.PULL_FROM_END;

        private Mode() {
        }
    }

    public static final class RefreshModeType {
        public static final PullToRefreshBase.Mode DISABLED = PullToRefreshBase.Mode.DISABLED;
        public static final PullToRefreshBase.Mode PULL_FROM_END = PullToRefreshBase.Mode.PULL_FROM_END;

        private RefreshModeType() {
        }
    }
}
