/*
 * Handles the result of inflating a dynamic view for the owning native end card. A failure only
 * passes the error text to ad.b. A success adds the inflated view to the card and takes one of two
 * branches, depending on ctaViewCanGet. It then passes a value read from the card to the card's
 * campaign through setECTemplateRenderSucc.
 */
package com.mbridge.msdk.video.module;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.tools.ad;
import com.mbridge.msdk.video.dynview.c.a_2;
import com.mbridge.msdk.video.dynview.e.h_2;

final class InflaterListener implements h_2 {
    final MBridgeNativeEndCardView owner;

    public InflaterListener(MBridgeNativeEndCardView mBridgeNativeEndCardView) {
        this.owner = mBridgeNativeEndCardView;
    }

    @Override
    public final void viewInflaterFail(a_2 error) {
        ad.b("MBridgeBaseView", "errorMsg:" + error.b());
    }

    @Override
    public final void viewInflaterSuccess(com.mbridge.msdk.video.dynview.a_2 result) {
        // A null result is ignored, so nothing is added to the card.
        if (result != null) {
            this.owner.addView(result.a());
            MBridgeNativeEndCardView.b(this.owner, result.c());
            // The second argument is read after the card was updated with result.c() above, so
            // these two steps must stay in this order.
            if (this.owner.ctaViewCanGet(result.a(), MBridgeNativeEndCardView.b(this.owner))) {
                this.owner.e_3 = MBridgeNativeEndCardView.a(this.owner, result.a());
                MBridgeNativeEndCardView.c(this.owner);
            } else {
                MBridgeNativeEndCardView.b(this.owner, false);
                this.owner.h = false;
                MBridgeNativeEndCardView.d(this.owner);
            }
            // A null campaign skips only this reporting step; the view was already added.
            CampaignEx campaignEx = this.owner.b;
            if (campaignEx != null) {
                campaignEx.setECTemplateRenderSucc(MBridgeNativeEndCardView.b(this.owner));
            }
        }
    }
}
