/*
 * Robolectric shadow that replaces FirebaseAnalytics.logEvent and appends each event to a static
 * list as name=value. The value is the bundle's string under the event's own name, or null if that
 * key is absent.
 */
package com.lorrivio.onlinequiz;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records the events that reach FirebaseAnalytics.logEvent. */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {

    static final List<String> events = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        events.add(name + "=" + params.getString(name));
    }
}
