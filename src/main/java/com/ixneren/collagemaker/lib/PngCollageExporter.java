/*
 * Renders the collage on white at RESOLUTION and writes the bitmap as a PNG to collage.png in the
 * document folder. The ExportedCollage path comes only from the document id, so
 * loadExportedCollage never checks that the file exists. A failed write deletes any partial file
 * and returns null, and the bitmap is recycled in every case.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.FrameProvider;
import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.SoundProvider;
import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.StickerProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Exports a collage as a PNG picture in its document directory.
 */
public class PngCollageExporter implements CollageExporter {
    private static final String TAG = PngCollageExporter.class.getSimpleName();
    /**
     * The side of the exported picture in pixels.
     */
    private static final int RESOLUTION = 1600;
    private static final String FILE_NAME = "collage.png";

    /**
     * @return the exported picture, or null when it could not be written
     */
    @Override
    public ExportedCollage exportCollage(Context context, Collage collage, String collageDocument,
                                         LayoutProvider layoutProvider,
                                         BackgroundShapeProvider backgroundShapeProvider,
                                         FrameProvider frameProvider,
                                         TextureProvider textureProvider,
                                         StickerProvider stickerProvider,
                                         SoundProvider soundProvider,
                                         Callbacks.Callback<Integer> progressUpdater) {
        // Built first only to get the target path, which is the same one deleteExportedCollage
        // removes.
        ExportedCollage exportedCollage = loadExportedCollage(context, collageDocument);
        // Rendering happens outside the try, so an exception from the renderer is not caught here
        // and leaves no bitmap to recycle.
        Bitmap bitmap = new CollageRenderer().renderCollage(context, collage, RESOLUTION, Color.WHITE,
                Files.getDocumentDir(context, collageDocument), layoutProvider, backgroundShapeProvider,
                frameProvider, textureProvider, stickerProvider, progressUpdater);
        try {
            // The folder must exist before the stream opens, because FileOutputStream fails when
            // the parent directory is missing.
            Files.ensureDocumentDir(context, collageDocument);
            OutputStream output = new FileOutputStream(exportedCollage.getPath());
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } finally {
                // Closing in an inner finally lets a failed close also reach the IOException
                // handler below.
                output.close();
            }
        } catch (IOException e) {
            Log.error(TAG, "Error exporting " + collageDocument, e);
            // Removes a partly written file so the path from loadExportedCollage does not point at
            // a broken picture.
            deleteExportedCollage(context, collageDocument);
            return null;
        } finally {
            // Runs after success, failure and the early return alike; the bitmap cannot be drawn
            // after this.
            bitmap.recycle();
        }
        return exportedCollage;
    }

    @Override
    public ExportedCollage loadExportedCollage(Context context, String collageDocument) {
        // Only describes where the export lives; it does not read or check the file.
        return new ExportedCollage(RESOLUTION, Files.getDocumentFilePath(context, collageDocument, FILE_NAME), null);
    }

    @Override
    public void deleteExportedCollage(Context context, String collageDocument) {
        // File.delete returns false when there is nothing to delete; the result is ignored, so
        // this is also harmless when nothing was exported.
        new File(Files.getDocumentFilePath(context, collageDocument, FILE_NAME)).delete();
    }
}
