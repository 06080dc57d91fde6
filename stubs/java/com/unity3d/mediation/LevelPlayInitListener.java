/*
 * Stand-in for Unity LevelPlay's LevelPlayInitListener: told the outcome of LevelPlay.init.
 */
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
