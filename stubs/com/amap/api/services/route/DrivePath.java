// Stand-in for the AMap search SDK's drive route path: its steps and great-circle length (duration 0: no travel time is known).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps;
    private final float distance;

    DrivePath(List<DriveStep> steps, float distance) {
        this.steps = new ArrayList<>(steps);
        this.distance = distance;
    }

    public List<DriveStep> getSteps() {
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
