/*
 * Defines how a collage is exported, and how the export for a collage document is loaded again or
 * deleted. exportCollage receives the collage, its document string and every provider needed to
 * render it. It reports progress as Integers through a callback and returns an ExportedCollage
 * that holds a file path and a Uri.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.net.Uri;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;
import com.ixneren.common.android.collagemaker.FrameProvider;
import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.SoundProvider;
import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.StickerProvider;

/**
 * An interface for a class that is responsible for exporting collages.
 */
public interface CollageExporter {

    /**
     * Result of an export. The path is fixed at construction; only the Uri can be replaced later,
     * through setUri.
     */
    public static class ExportedCollage {
        private String path;
        private Uri uri;

        public ExportedCollage(int resolution, String path, Uri uri){
            this.path = path;
            this.uri = uri;
        }

        public String getPath() {
            return path;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Receives the layout, background shape, frame, texture, sticker and sound providers, so an
     * implementation has all the content it needs to render the collage.
     */
    public ExportedCollage exportCollage(Context context, Collage collage, String collageDocument,
                                         LayoutProvider layoutProvider,
                                         BackgroundShapeProvider backgroundShapeProvider,
                                         FrameProvider frameProvider,
                                         TextureProvider textureProvider,
                                         StickerProvider stickerProvider,
                                         SoundProvider soundProvider,
                                         Callbacks.Callback<Integer> progressUpdater);

    /**
     * Looks up the export previously made for the given collage document.
     */
    public ExportedCollage loadExportedCollage(Context context, String collageDocument);
    public void deleteExportedCollage(Context context, String collageDocument);

}
