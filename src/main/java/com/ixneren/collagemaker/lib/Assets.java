/*
 * Reloads every asset catalog each time a content pack finishes installing, through one shared
 * listener instance. A reload loads frames, textures, sounds and crop shapes in that order. Then,
 * if storage is available, it loads fonts from the "fonts" folder inside the packs directory, and
 * the whole pass is timed with a benchmark.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.Benchmark;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.textrendering.FontCatalog;
import com.ixneren.content.packs.ContentPacksInstaller;

public class Assets implements ContentPacksInstaller.Listener {
    private static final String logTag = Assets.class.getSimpleName();
    private static Assets instance = null;
    private Context context;

    private Assets(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call; after that the context argument is ignored.
     */
    public static Assets getInstance(Context context) {
        if (instance == null) {
            instance = new Assets(context);
        }

        return instance;
    }


    static void reloadAssets(Context context) {
        Benchmark benchmark = Benchmark.start("reloadAssets");

        final String logTag = Assets.logTag;
        Frames.loadFrames(context);
        Textures.registerTextures(context);
        Sounds.loadSounds(context);
        CropShapes.loadShapes();

        String packsDirName = Files.getPacksDir(context);
        // A null packs directory means storage is not available. Built-in assets are still
        // reloaded and only the external fonts are skipped.
        if (packsDirName != null) {
            FontCatalog.getInstance().loadFontsFromDir(FileUtil.joinPath(packsDirName, "fonts"));
        } else {
            Log.info(logTag, "Storage not available, not loading external fonts.");
        }

        benchmark.stop();
        benchmark.toString();
    }


    @Override
    public void onPackInstalled(String packName) {
        // Each installed pack triggers a full reload of every asset kind, not only the new pack's
        // contents.
        reloadAssets(context);
    }
}
