/*
 * Gson fills the private fields by reflection, so the names must match the JSON keys; nothing is
 * checked after decoding.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import java.util.List;

/**
 * Translation reply (Translation v2): {"data":{"translations":[{"translatedText":..}]}}.
 */
public class TranslateData {

    private ResultData data;

    /**
     * Null when the reply had no data object; getTranslations and getTranslatedText can likewise
     * return null.
     */
    public ResultData getData() {
        return data;
    }

    public static class ResultData {
        private List<Translations> translations;

        public List<Translations> getTranslations() {
            return translations;
        }

        public static class Translations {
            private String translatedText;

            public String getTranslatedText() {
                return translatedText;
            }
        }
    }
}
