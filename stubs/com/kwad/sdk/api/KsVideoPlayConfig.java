// Stand-in for the KS (Kuaishou) ad SDK: reward video settings (nothing of them is read back).
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private KsVideoPlayConfig() {
    }

    public static class Builder {
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
