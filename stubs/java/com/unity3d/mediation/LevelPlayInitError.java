/*
 * Stand-in for Unity LevelPlay's LevelPlayInitError: code and message of a failed init.
 */
package com.unity3d.mediation;

public class LevelPlayInitError {
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayInitError{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
