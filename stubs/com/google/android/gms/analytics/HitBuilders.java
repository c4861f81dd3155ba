/*
 * Unlike the real builders, build returns the builder's own map rather than a copy, and the keys
 * lack the real "&" prefix.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Google Analytics' HitBuilders (play-services-analytics): hits as maps of fields.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public ScreenViewBuilder setNewSession() {
            hit.put("sc", "start");
            return this;
        }

        public Map<String, String> build() {
            hit.put("t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("el", label);
            return this;
        }

        public Map<String, String> build() {
            hit.put("t", "event");
            return hit;
        }
    }
}
