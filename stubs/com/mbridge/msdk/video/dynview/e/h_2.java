// A plain stand-in for the ad network SDK: only the members that InflaterListener calls.
package com.mbridge.msdk.video.dynview.e;

import com.mbridge.msdk.video.dynview.a_2;

/** Told how a template inflation ended. */
public interface h_2 {
    void viewInflaterFail(com.mbridge.msdk.video.dynview.c.a_2 error);

    void viewInflaterSuccess(a_2 result);
}
