/*
 * Stand-in for Unity LevelPlay's LevelPlayAdInfo: the ad unit and placement an ad event is about.
 */
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String placementName;

    public LevelPlayAdInfo(String adUnitId, String placementName) {
        this.adUnitId = adUnitId;
        this.placementName = placementName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementName() {
        return placementName;
    }
}
