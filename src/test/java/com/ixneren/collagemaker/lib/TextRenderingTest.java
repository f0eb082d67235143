/*
 * Renders a text spec with an outline into a bitmap 300 pixels wide, using native graphics so that
 * real pixels are drawn. It then checks that both the fill and outline colours appear and that the
 * text reaches both edges.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.ixneren.common.android.textrendering.TextBitmapRenderer;
import com.ixneren.common.android.textrendering.TextSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRenderingTest {
    @Test
    public void aTemplateTextRendersFilledAndOutlinedAcrossTheWidth() {
        // the text extra of a template text image, with an outline added
        TextSpec spec = new Gson().fromJson("{\"text\":\"Happy Valentine's day\",\"relativeStrokeWidth\":0.1,"
                + "\"textColor\":-1,\"strokeColor\":-16777216,\"textAlign\":1}", TextSpec.class);

        // The spec's colours are ARGB ints: -1 is opaque white and -16777216 is 0xFF000000, opaque
        // black, the two exact colours searched for below.
        Bitmap bitmap = new TextBitmapRenderer(spec).render(RuntimeEnvironment.getApplication(), 300);

        assertEquals(300, bitmap.getWidth());
        boolean fill = false, outline = false, leftUsed = false, rightUsed = false;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Only exact matches count, so blended edge pixels count for neither colour; a
                // single pure pixel of each is enough.
                fill |= pixel == Color.WHITE;
                outline |= pixel == Color.BLACK;
                // The first ten and last ten columns must each hold a non-transparent pixel, which
                // shows the text spans the full width.
                leftUsed |= x < 10 && Color.alpha(pixel) > 0;
                rightUsed |= x >= 290 && Color.alpha(pixel) > 0;
            }
        }
        assertTrue(fill && outline && leftUsed && rightUsed);
    }
}
