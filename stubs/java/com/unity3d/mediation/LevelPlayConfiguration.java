/*
 * Stand-in for Unity LevelPlay's LevelPlayConfiguration: handed to the listener of a successful init.
 */
package com.unity3d.mediation;

public class LevelPlayConfiguration {
    LevelPlayConfiguration() {
    }
}
