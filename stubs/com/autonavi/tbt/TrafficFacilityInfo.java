// Stand-in for the AMap navigation engine's traffic facility notice (carries nothing here; no facility data exists without the engine).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
