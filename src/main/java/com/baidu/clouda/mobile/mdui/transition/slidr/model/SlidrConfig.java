/*
 * Holds the values SlidrPanel reads during a slide. The Builder fills in one private instance and
 * build() returns that same object, so later builder calls still change a config already handed
 * out. Fraction settings are clamped to 0..1 as they are set, while colours and touch size are
 * stored as given.
 */
package com.baidu.clouda.mobile.mdui.transition.slidr.model;

/**
 * Settings of the slide-to-close gesture. Built with {@link Builder}.
 */
public class SlidrConfig {

    /**
     * Status-bar colouring happens only when both colours are set away from -1.
     */
    private int primaryColor = -1;
    private int secondaryColor = -1;
    private SlidrPosition position = SlidrPosition.LEFT;
    /**
     * -1 by default, so a slide may start anywhere.
     */
    private float touchSize = -1f;
    private float sensitivity = 1f;
    private float scrimStartAlpha = 0.8f;
    private float distanceThreshold = 0.25f;

    private SlidrConfig() {
    }

    /** Status bar colour at rest, -1 when not set. */
    public int getPrimaryColor() {
        return primaryColor;
    }

    /** Status bar colour when the screen has slid away, -1 when not set. */
    public int getSecondaryColor() {
        return secondaryColor;
    }

    public SlidrPosition getPosition() {
        return position;
    }

    /** Width in pixels of the edge zone where a slide may start; 0 or less means anywhere. */
    public float getTouchSize() {
        return touchSize;
    }

    /** 0..1; higher makes a flick close the screen at a lower speed. */
    public float getSensitivity() {
        return sensitivity;
    }

    /** Alpha of the dark scrim behind the screen when the slide starts. */
    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    /** Fraction of the width past which a released slide closes the screen. */
    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public static class Builder {
        private final SlidrConfig config = new SlidrConfig();

        public Builder primaryColor(int color) {
            config.primaryColor = color;
            return this;
        }

        public Builder secondaryColor(int color) {
            config.secondaryColor = color;
            return this;
        }

        public Builder position(SlidrPosition position) {
            // A null position is ignored, keeping LEFT or an earlier choice.
            if (position != null) {
                config.position = position;
            }
            return this;
        }

        public Builder touchSize(float size) {
            config.touchSize = size;
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            // Clamped: 2 becomes 1 and -0.5 becomes 0; SlidrPanel then raises 0 to 0.1 when it
            // computes the fling speed.
            config.sensitivity = Math.max(0f, Math.min(1f, sensitivity));
            return this;
        }

        public Builder scrimStartAlpha(float alpha) {
            config.scrimStartAlpha = Math.max(0f, Math.min(1f, alpha));
            return this;
        }

        public Builder distanceThreshold(float threshold) {
            config.distanceThreshold = Math.max(0f, Math.min(1f, threshold));
            return this;
        }

        public SlidrConfig build() {
            // Returns the same instance on every call, not a copy.
            return config;
        }
    }
}
