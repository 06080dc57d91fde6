package com.unity3d.mediation;

/**
 * Stand-in for Unity LevelPlay's LevelPlayInitListener: told the outcome of LevelPlay.init.
 */
public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
