/*
 * Stand-in for the Fabric crash-reporting SDK, which no package registry serves: it starts no
 * kit and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Starts nothing, while the real with() initializes Fabric and the given kits.
     */
    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
