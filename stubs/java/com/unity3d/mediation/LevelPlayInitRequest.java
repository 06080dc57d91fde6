/*
 * Stand-in for Unity LevelPlay's LevelPlayInitRequest: the app key, legacy ad formats and user id
 * given to LevelPlay.init.
 */
package com.unity3d.mediation;

import java.util.ArrayList;
import java.util.List;

public class LevelPlayInitRequest {

    final String appKey;
    final String userId;
    final List<LevelPlay.AdFormat> legacyAdFormats;

    private LevelPlayInitRequest(Builder builder) {
        appKey = builder.appKey;
        userId = builder.userId;
        legacyAdFormats = builder.legacyAdFormats;
    }

    public static class Builder {
        private final String appKey;
        private String userId;
        private List<LevelPlay.AdFormat> legacyAdFormats = new ArrayList<>();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> formats) {
            legacyAdFormats = new ArrayList<>(formats);
            return this;
        }

        public Builder withUserId(String id) {
            userId = id;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(this);
        }
    }
}
