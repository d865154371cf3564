/*
 * Holds color stops and builds Android shaders from them. Linear gradients use the stops as given.
 * Radial gradients rescale the positions so a start radius and an end radius fit Android's
 * single-radius RadialGradient. equals compares the stops by array content.
 */
package com.teltelin.vampire.vampire;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Arrays;

class PaintCodeGradient {
    private int[] colors;
    private float[] positions;

    public PaintCodeGradient(int[] colors, float[] positions) {
        // With no positions, the stops are spread evenly; for example, 3 colors give 0, 0.5 and 1.
        if (positions == null) {
            int count = colors.length;
            positions = new float[count];
            for(int i = 0; i < count; ++i) {
                positions[i] = (float)i / (float)(count - 1);
            }
        }
        this.colors = colors;
        this.positions = positions;
    }

    public LinearGradient linearGradient(float x0, float y0, float x1, float y1) {
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    public RadialGradient radialGradient(float centerX1, float centerY1, float startRadius1, float endCenterX, float endCenterY, float endRadius) {
        int count = colors.length;
        float[] positions = new float[count];

        // A larger start radius draws the gradient reversed around the end center, using
        // startRadius1 as the outer radius. Positions are mirrored into [k,1]: start 100 and end
        // 50 give k=0.5, so the last stop lands at 0.5 and the first at 1.
        if (startRadius1 > endRadius) {
            float k = endRadius / startRadius1;
            int[] colors = new int[count];
            for(int i = 0; i < count; ++i) {
                colors[i] = this.colors[count - i - 1];
                positions[i] = k + (1.f - k) * (1.f - this.positions[count - i - 1]);
            }

            return new RadialGradient(endCenterX, endCenterY, startRadius1, colors, positions, Shader.TileMode.CLAMP);
        } else {
            // Otherwise the stops are squeezed into [k,1]: start 20 and end 80 give k=0.25, so
            // position 0.5 maps to 0.625.
            float k = startRadius1 / endRadius;
            for(int i = 0; i < count; ++i) {
                positions[i] = k + this.positions[i] * (1.f - k);
            }

            return new RadialGradient(centerX1, centerY1, endRadius, colors, positions, Shader.TileMode.CLAMP);
        }
    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PaintCodeGradient)) {
            return false;
        }
        PaintCodeGradient other = (PaintCodeGradient)obj;
        return Arrays.equals(colors, other.colors) && Arrays.equals(positions, other.positions);
    }
}
