// A plain stand-in for the ad network SDK: only the members that InflaterListener calls.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    private boolean ecTemplateRenderSucc;

    public void setECTemplateRenderSucc(boolean succ) {
        ecTemplateRenderSucc = succ;
    }

    public boolean isECTemplateRenderSucc() {
        return ecTemplateRenderSucc;
    }
}
