/*
 * Keeps a two-photo collage as a document in its folder, the way the program does, and then
 * exports it as a PNG. The helper asks Files for a document id and two file tokens, writes a red
 * PNG and a blue PNG at the token paths, and saves the serialized collage as the document's text.
 * The export test reads that text back, exports through the PNG exporter registered under 0, and
 * samples pixels in each hole and between them. Other tests check the export error for a missing
 * document and the template lookup by hole count.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A collage document in its folder, as the program keeps it: saved, loaded, exported as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageExportTest {
    /**
     * Robolectric's application context, which Files uses to place the document folders.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each token names a file path inside the document. The collage refers to its photos as
     * "file:" plus the token, not by their full paths.
     */
    private String saveTwoPhotoCollage() throws IOException {
        String id = Files.generateDocumentId(context, Files.DocumentType.USER_GENERATED);
        String red = Files.generateDocumentToken(context, id);
        writePhoto(Files.getDocumentFilePath(context, id, red), Color.RED);
        String blue = Files.generateDocumentToken(context, id);
        writePhoto(Files.getDocumentFilePath(context, id, blue), Color.BLUE);
        Collage collage = new Collage("rect_2_h");
        collage.getBackground().setTexture("wood1");
        collage.addImageInHole(new Image(0, "file:" + red, null, 0.5f, 0.5f, 0, false, 0, 0));
        collage.addImageInHole(new Image(0, "file:" + blue, null, 0.5f, 0.5f, 0, false, 0, 0));
        // The serialized collage is saved last, after both photos exist, so the document is
        // complete once it has text.
        Files.saveDocumentText(context, id, CollageSerializer.serialize(collage));
        return id;
    }

    private static void writePhoto(String path, int color) throws IOException {
        // A 64×48 photo filled with one colour, so that any pixel drawn from it has exactly that
        // colour.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aSavedCollageLoadsAndExportsAsAPngShowingEachPhotoInItsHole() throws IOException {
        String id = saveTwoPhotoCollage();
        // The exporter is registered under 0, which is the same value the exportCollage calls
        // pass.
        CollageExporters.register(0, new PngCollageExporter());
        // The expected colour between the holes is the first pixel of the wood texture the collage
        // uses as its background.
        int textureColor = BitmapFactory.decodeResource(context.getResources(), R.drawable.texture_wood1).getPixel(0, 0);

        // The stored text must survive a load and re-serialize unchanged.
        assertEquals(Files.loadDocumentText(context, id),
                CollageSerializer.serialize(CollageSerializer.deserialize(Files.loadDocumentText(context, id))));
        CollageExporter.ExportedCollage exported = Files.exportCollage(context, id, null, 0, null);

        Bitmap png = BitmapFactory.decodeFile(exported.getPath());
        // The width is used for both axes, so the samples are taken at a quarter and three
        // quarters of the width, at a height of half the width.
        int size = png.getWidth();
        assertEquals(Color.RED, png.getPixel(size / 4, size / 2));
        assertEquals(Color.BLUE, png.getPixel(3 * size / 4, size / 2));
        // The middle point is expected to show the texture's colour, which means it lies outside
        // both photos.
        assertEquals(textureColor, png.getPixel(size / 2, size / 2));
    }

    @Test
    public void aCollageWithoutADocumentFailsToExport() {
        CollageExporters.register(0, new PngCollageExporter());
        try {
            // No document named "nodoc" exists, so the export must throw an IOException whose
            // message names that id.
            Files.exportCollage(context, "nodoc", null, 0, null);
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("nodoc"));
        }
    }

    @Test
    public void templatesAreFoundByHoleCount() {
        Layouts layouts = new Layouts();
        // A request for one hole with no name filter is expected to give templates with one or
        // zero holes, board_0 among them.
        List<CollageTemplate> templates = new CollageTemplates(context).findTemplates(1, null, layouts, context);

        assertFalse(templates.isEmpty());
        boolean board0 = false;
        for (CollageTemplate template : templates) {
            int holes = layouts.getLayoutOf(template.getCollage(context)).getHoles().size();
            assertTrue(holes == 1 || holes == 0);
            board0 |= template.getId().equals("board_0");
        }
        assertTrue(board0);
        // A request for two holes filtered by "template_board" is expected to find exactly one
        // template.
        assertTrue(new CollageTemplates(context).findTemplates(2, "template_board", layouts, context).size() == 1);
    }
}
