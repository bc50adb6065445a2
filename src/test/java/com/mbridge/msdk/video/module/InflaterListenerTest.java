/*
 * Robolectric tests of InflaterListener on an end card view and its campaign. A rendered template
 * must be attached only when it holds a view tagged "cta", which then forwards clicks to the card,
 * with the campaign's render flag to match; a failed inflation must only log.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.video.dynview.a_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InflaterListenerTest {
    private MBridgeNativeEndCardView endCard;
    private InflaterListener listener;

    @Before
    public void setUp() {
        endCard = new MBridgeNativeEndCardView(RuntimeEnvironment.getApplication());
        endCard.b = new CampaignEx();
        listener = new InflaterListener(endCard);
    }

    /**
     * The template the listener receives: a FrameLayout around child, whose tag decides whether a
     * CTA is found.
     */
    private FrameLayout template(View child) {
        FrameLayout template = new FrameLayout(endCard.getContext());
        template.addView(child);
        return template;
    }

    @Test
    public void templateWithCtaIsShownAndRecorded() {
        // A null result must leave the card with no children.
        listener.viewInflaterSuccess(null);
        assertEquals(0, endCard.getChildCount());

        View cta = new View(endCard.getContext());
        // The end card finds its CTA with findViewWithTag("cta"), so this tag alone makes the
        // template usable.
        cta.setTag("cta");
        FrameLayout template = template(cta);
        listener.viewInflaterSuccess(new a_2(template, true));
        assertSame(endCard, template.getParent());
        assertSame(cta, endCard.e_3);
        boolean[] clicked = {false};
        // Set after the listener wired the CTA; performClick reads the card's current listener, so
        // this order still works.
        endCard.setOnClickListener(v -> clicked[0] = true);
        cta.performClick();
        assertTrue("the end card goes on from its CTA", clicked[0]);
        assertTrue(endCard.h);
        assertTrue(endCard.b.isECTemplateRenderSucc());
    }

    @Test
    public void templateWithoutCtaFallsBack() {
        listener.viewInflaterSuccess(new a_2(template(new View(endCard.getContext())), true));
        assertEquals(0, endCard.getChildCount());
        assertFalse(endCard.h);
        assertFalse(endCard.b.isECTemplateRenderSucc());
    }

    @Test
    public void failureIsLoggedAndLeavesTheFlag() {
        // Preset so the test shows that a failure leaves the flag alone instead of clearing it.
        endCard.b.setECTemplateRenderSucc(true);
        listener.viewInflaterFail(new com.mbridge.msdk.video.dynview.c.a_2("no template"));
        assertEquals("errorMsg:no template", ShadowLog.getLogsForTag("MBridgeBaseView").get(0).msg);
        assertTrue(endCard.b.isECTemplateRenderSucc());
    }
}
