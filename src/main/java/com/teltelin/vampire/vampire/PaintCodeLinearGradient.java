/*
 * Memoizes one shader per instance. get returns the previous LinearGradient while the gradient
 * (compared with equals) and the four coordinates are unchanged; otherwise it rebuilds the shader
 * through PaintCodeGradient.linearGradient.
 */
package com.teltelin.vampire.vampire;

import android.graphics.LinearGradient;

/**
 * Caches the LinearGradient of a PaintCodeGradient. The shader is created again only when the
 * gradient or the start and end points differ from the last call.
 */
class PaintCodeLinearGradient {
    private LinearGradient shader;
    private PaintCodeGradient paintCodeGradient;
    private float x0;
    private float y0;
    private float x1;
    private float y1;

    public LinearGradient get(PaintCodeGradient paintCodeGradient, float x0, float y0, float x1, float y1) {
        // Floats are compared exactly, so any change in a coordinate, however small, rebuilds the
        // shader; a null gradient argument throws.
        if (shader == null || !paintCodeGradient.equals(this.paintCodeGradient)
                || this.x0 != x0 || this.y0 != y0 || this.x1 != x1 || this.y1 != y1) {
            this.paintCodeGradient = paintCodeGradient;
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            shader = paintCodeGradient.linearGradient(x0, y0, x1, y1);
        }
        return shader;
    }
}
