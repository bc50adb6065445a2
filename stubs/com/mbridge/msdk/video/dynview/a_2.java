// A plain stand-in for the ad network SDK: only the members that InflaterListener calls.
package com.mbridge.msdk.video.dynview;

import android.view.View;

/** An inflated template and whether it rendered. */
public class a_2 {
    private final View view;
    private final boolean rendered;

    public a_2(View view, boolean rendered) {
        this.view = view;
        this.rendered = rendered;
    }

    public View a() {
        return view;
    }

    public boolean c() {
        return rendered;
    }
}
