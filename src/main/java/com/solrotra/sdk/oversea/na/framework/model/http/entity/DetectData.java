/*
 * Gson fills the private fields by reflection, so the field names must match the JSON keys;
 * getLanguage walks the nested lists defensively.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import java.util.List;

/**
 * Language detection reply (Translation v2): {"data":{"detections":[[{"language":..}]]}}.
 */
public class DetectData {

    private ResultData data;

    /**
     * The first detected language, or null when there is none.
     */
    public String getLanguage() {
        // Any missing level yields null. For example, {"data":{"detections":[[]]}} stops at the
        // empty inner list and returns null.
        if (data == null || data.detections == null || data.detections.isEmpty()
                || data.detections.get(0) == null || data.detections.get(0).isEmpty()) {
            return null;
        }
        return data.detections.get(0).get(0).language;
    }

    @Override
    public String toString() {
        return "DetectData{language=" + getLanguage() + "}";
    }

    public static class ResultData {
        private List<List<Detection>> detections;
    }

    public static class Detection {
        private String language;
    }
}
