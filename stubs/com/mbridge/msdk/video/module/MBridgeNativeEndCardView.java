// A plain stand-in for the ad network SDK: only the members that InflaterListener calls.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.mbridge.msdk.foundation.entity.CampaignEx;

/** The end card that shows an inflated template. */
public class MBridgeNativeEndCardView extends FrameLayout {
    public CampaignEx b;
    public boolean h = true;
    public View e_3;
    private boolean templateRendered;

    public MBridgeNativeEndCardView(Context context) {
        super(context);
    }

    static void b(MBridgeNativeEndCardView view, boolean rendered) {
        view.templateRendered = rendered;
    }

    static boolean b(MBridgeNativeEndCardView view) {
        return view.templateRendered;
    }

    /** The template's CTA: its view tagged "cta", or null. */
    static View a(MBridgeNativeEndCardView view, View template) {
        return template.findViewWithTag("cta");
    }

    /** Clicks on the CTA go to the end card. */
    static void c(MBridgeNativeEndCardView view) {
        view.e_3.setOnClickListener(v -> view.performClick());
    }

    /** Falls back by removing the template. */
    static void d(MBridgeNativeEndCardView view) {
        view.removeAllViews();
    }

    public boolean ctaViewCanGet(View template, boolean rendered) {
        return rendered && a(this, template) != null;
    }
}
