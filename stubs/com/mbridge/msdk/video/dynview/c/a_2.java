// A plain stand-in for the ad network SDK: only the members that InflaterListener calls.
package com.mbridge.msdk.video.dynview.c;

/** An inflation error. */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
