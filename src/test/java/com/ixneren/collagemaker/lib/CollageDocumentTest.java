/*
 * Covers the collage document model. It round-trips a collage with a resized layout, a hole image
 * and a tagged, cropped floating sticker through CollageSerializer. It checks that broken JSON
 * fails with an IOException. It looks up layouts by hole count and id through a Layouts instance,
 * and it checks CollageRenderer's edge search and hole resize on the four-hole square layout.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;

import com.ixneren.common.android.collagemaker.CollageRenderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageDocumentTest {
    private final Layouts layouts = new Layouts();

    @Test
    public void aCollageSurvivesSerializingWithItsResizedLayoutAndImages() throws IOException {
        Collage collage = new Collage("rect_2_h");
        collage.getBackground().setTexture("wood1");
        collage.getBackground().setShapeId("rrect1");
        collage.addImageInHole(new Image(0, "file:a.jpg", null, 0.4f, 0.5f, 1.2f, true, 90, 0));
        Image sticker = new Image(1, "sticker:res://drawable/x", "x", 0.3f, 0.4f, 0.2f, false, 30, 5);
        sticker.addTag("from_template");
        sticker.setRoundCornerFactor(0.5f);
        sticker.setCrop(new Crop("M0.0,0.0L1.0,0.0L1.0,1.0Z", 0.5f, 0.5f, 1, 0));
        collage.addFloatingImage(sticker);
        // The shared layout is cloned before one of its holes is replaced. The final assertion
        // checks that the copy returned by getById still has width 0.5.
        Layout resized = layouts.getLayoutOf(collage).clone();
        // Corners 0,0 to 300,512 are expected to read back as a width of 300/512, about 0.586,
        // after the round trip.
        resized.getHoles().set(0, Hole.newRectCorners(0, 0, 300, 512));
        collage.setLayout(resized);

        String json = CollageSerializer.serialize(collage);
        Collage loaded = CollageSerializer.deserialize(json);

        // Serializing the loaded collage must give the very same JSON text, so no field may be
        // lost or reordered.
        assertEquals(json, CollageSerializer.serialize(loaded));
        assertEquals(collage.getImagesInHoles(), loaded.getImagesInHoles());
        assertEquals(sticker, loaded.getFloatingImages().get(0));
        assertTrue(loaded.getFloatingImages().get(0).hasTag("from_template"));
        assertEquals("wood1", loaded.getBackground().getTextureId());
        assertEquals(300 / 512f, layouts.getLayoutOf(loaded).getHoles().get(0).getWidth(), 1e-6);
        // the shared layout is left as it was
        assertEquals(0.5f, layouts.getById("rect_2_h").getHoles().get(0).getWidth(), 1e-6);
    }

    @Test(expected = IOException.class)
    public void aBrokenDocumentFailsToLoad() throws IOException {
        // The JSON is cut off after a value, so deserialize must fail with an IOException rather
        // than return a partial collage.
        CollageSerializer.deserialize("{\"imagesInHoles\": 3");
    }

    @Test
    public void layoutsAreFoundByHoleCount() {
        // For each count from 1 to 9 there must be at least one visible layout, each listed layout
        // must have exactly that many holes, and getLayoutName must name a layout with that count.
        for (int holes = 1; holes <= 9; holes++) {
            assertFalse(layouts.getVisibleByHoleCount(holes).isEmpty());
            for (Layout layout : layouts.getVisibleByHoleCount(holes)) {
                assertEquals(holes, layout.getHoles().size());
                assertFalse(layout.isHidden());
            }
            assertEquals(holes, layouts.getById(layouts.getLayoutName(holes)).getHoles().size());
        }
        // template layouts are found by id only
        assertFalse(layouts.getVisibleByHoleCount(1).contains(layouts.getById("template_board_1")));
    }

    @Test
    public void draggingASharedEdgeResizesTheHolesOnBothSides() {
        List<Hole> holes = layouts.getById("rect_4_sq").getHoles();
        // The edge at 0.5 with these arguments is expected to touch all four holes of rect_4_sq.
        Set<Integer> onEdge = CollageRenderer.findHolesOnEdge(holes, 0, 0.5f, -1);
        assertEquals(4, onEdge.size());

        Map<Integer, Hole> changed = new HashMap<Integer, Hole>();
        // Moving the edge by 0.1 makes hole 0 grow from 0.5 to 0.6 and hole 1 shrink from 0.5 to
        // 0.4, while hole 0 keeps its height of 0.5.
        assertTrue(CollageRenderer.resizeHoles(holes, onEdge, changed, 0.5f, 0.1f, -1, -1));
        assertEquals(0.6f, changed.get(0).getWidth(), 1e-4);
        assertEquals(0.4f, changed.get(1).getWidth(), 1e-4);
        assertEquals(0.5f, changed.get(0).getHeight(), 1e-4);

        changed.clear();
        // A move of 0.49 would leave hole 1 only 0.01 wide. The resize is expected to refuse it,
        // return false and leave changed empty.
        assertFalse(CollageRenderer.resizeHoles(holes, onEdge, changed, 0.5f, 0.49f, -1, -1));
        assertTrue(changed.isEmpty());
    }
}
