/*
 * Starts Home under Robolectric with ShadowFirebaseAnalytics in place, taps Share in the toolbar
 * menu and expects the shadow's recorded events to contain the share event. The static list is
 * cleared first because it outlives each test.
 */
package com.lorrivio.onlinequiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorrivio.onlinequiz.common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class AnalyticsTest extends AppTestBase {

    @Test
    public void menuActionsReachLogEvent() {
        ShadowFirebaseAnalytics.events.clear();
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.action_share);

        assertTrue(ShadowFirebaseAnalytics.events.contains(Common.EVENT_SHARE + "=" + Common.EVENT_SHARE));
    }
}
