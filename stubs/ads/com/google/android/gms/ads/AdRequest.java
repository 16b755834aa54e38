// Stand-in for the ad service's request, which is not served here: nothing reads what the app sets.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        /**
         * Returns an empty request; the real builder's request carries what was set.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
