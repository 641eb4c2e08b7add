// Stand-in for the AMap search SDK's ride route path: its steps and great-circle length.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class RidePath {
    private final List<RideStep> steps;
    private final float distance;

    RidePath(List<RideStep> steps, float distance) {
        this.steps = new ArrayList<>(steps);
        this.distance = distance;
    }

    public List<RideStep> getSteps() {
        return steps;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
