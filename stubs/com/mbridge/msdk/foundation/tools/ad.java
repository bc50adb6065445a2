// A plain stand-in for the ad network SDK: only the members that InflaterListener calls.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/** The SDK's log. */
public final class ad {
    private ad() {
    }

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
