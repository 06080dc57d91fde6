/*
 * Stand-in for Unity LevelPlay's LevelPlayInitRequest: the app key given to LevelPlay.init (the
 * legacy ad formats and user id are accepted and not used here).
 */
package com.unity3d.mediation;

import java.util.List;

public class LevelPlayInitRequest {

    final String appKey;

    private LevelPlayInitRequest(Builder builder) {
        appKey = builder.appKey;
    }

    public static class Builder {
        private final String appKey;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> formats) {
            return this;
        }

        public Builder withUserId(String id) {
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(this);
        }
    }
}
