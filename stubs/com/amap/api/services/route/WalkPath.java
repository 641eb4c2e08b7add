// Stand-in for the AMap search SDK's walk route path: its steps and great-circle length (duration 0: no travel time is known).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkPath {
    private final List<WalkStep> steps;
    private final float distance;

    WalkPath(List<WalkStep> steps, float distance) {
        this.steps = new ArrayList<>(steps);
        this.distance = distance;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds; 0, as no travel time is known. */
    public long getDuration() {
        return 0;
    }
}
