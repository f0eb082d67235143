/*
 * Builds GL script objects for a slideshow movie. createSlideObjectWithOptions makes one object
 * per slide, a video object for video backgrounds or a bitmap object otherwise, then hangs
 * animated-sticker top images under it through attachTopImage and createAnimatedStickerObject.
 * Video objects get their GlVideoProvider from the DirectorContext per slide index and store a new
 * one there only when none exists, so later calls for the same slide share it.
 * createRectangleObject separately builds a path-drawn rectangle that is both a child of a parent
 * and registered with the script.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.graphics.Path;

import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.AnimatedSticker;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.DownloadedTilesBitmapProvider;
import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.common.android.video.GlAnimatedMovieScriptUtil;
import com.ixneren.common.android.video.GlScriptAnimatedBitmapObject;
import com.ixneren.common.android.video.GlScriptBitmapObject;
import com.ixneren.common.android.video.GlScriptObject;
import com.ixneren.common.android.video.GlScriptVideoObject;
import com.ixneren.common.android.video.GlVideoProvider;
import com.ixneren.common.android.video.PathBitmapProvider;
import com.ixneren.common.android.video.ResourceTilesBitmapProvider;
import com.ixneren.common.android.video.TilesBitmapProvider;
import com.ixneren.common.android.video.VideoAttributesCache;
import com.ixneren.common.android.video.VideoFilterFactory;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.packs.InstalledContentItems;
import com.ixneren.slideshow.model.Slide;
import com.ixneren.slideshow.model.Slideshow;
import com.ixneren.slideshow.moviestyle.DirectorContext;
import com.ixneren.slideshow.moviestyle.SlideBitmapProvider;

import java.io.IOException;

public class ScriptUtil {

    private static final String TAG = ScriptUtil.class.getSimpleName();

    /**
     * Returns null when the sticker id has no installed content item, or when its asset URI is
     * neither from resources nor external. Otherwise it builds a tiles provider from the sticker's
     * tile count and size, creates the object on the given layer and order, and starts playback
     * according to the sticker's animation mode.
     */
    public static GlScriptAnimatedBitmapObject createAnimatedStickerObject(GlAnimatedMovieScript s, Context context, int layer, int order, String stickerId) {

        ContentItem contentItem = InstalledContentItems.getInstance(context).getItem(stickerId);

        // The null check below still applies after this assertion, returning null so callers such
        // as attachTopImage can skip the sticker.
        Log.assertTrue(contentItem!=null, "Can't find animated sticker for id [" + stickerId + "]");

        if (contentItem == null) {
            return null;
        }

        // The sticker is used without a null check from here on, for tile sizes and play settings,
        // and is cast to AnimatedSticker.
        AnimatedSticker sticker = (AnimatedSticker) InstalledContentItems.getInstance(context).getSticker(contentItem.getId());

        GlScriptAnimatedBitmapObject ret = null;

        TilesBitmapProvider tilesBitmapProvider = null;

        // Bundled and downloaded stickers differ only in how the tile sheet is located, a resource
        // id versus the asset URI. Tile count and tile size come from the sticker in both cases.
        if (contentItem.getAssetUri().isFromResources()) {
            tilesBitmapProvider = new ResourceTilesBitmapProvider(
                    contentItem.getAssetUri().getResourceId(context),
                    contentItem.getId(),
                    sticker.getNumberOfTiles(),
                    sticker.getTileWidth(),
                    sticker.getTileHeight()
            );
        } else if (contentItem.getAssetUri().isExternal()) {
            tilesBitmapProvider = new DownloadedTilesBitmapProvider(
                    contentItem.getAssetUri(),
                    contentItem.getId(),
                    sticker.getNumberOfTiles(),
                    sticker.getTileWidth(),
                    sticker.getTileHeight()
            );
        }

        // With no provider, ret stays null and that null is what gets returned.
        if (tilesBitmapProvider != null) {
            ret = s.createAnimatedBitmapObject(tilesBitmapProvider, layer, order);
            // Every mode uses the sticker's cycle duration. VARYING_DURATION_LOOP also passes
            // per-frame durations, and both RANDOM_ACCESS modes also pass the frame list.
            if (sticker.getAnimationMode() == AnimatedSticker.AnimationMode.ROUND_TRIP) {
                ret.playRoundTrip(sticker.getCycleDurationMs());
            } else if (sticker.getAnimationMode() == AnimatedSticker.AnimationMode.ROUND_TRIP_ONCE) {
                ret.playRoundTripOnce(sticker.getCycleDurationMs());
            } else if (sticker.getAnimationMode() == AnimatedSticker.AnimationMode.LOOP) {
                ret.playLoop(sticker.getCycleDurationMs());
            } else if (sticker.getAnimationMode() == AnimatedSticker.AnimationMode.VARYING_DURATION_LOOP) {
                ret.playVaryingDurationLoop(sticker.getCycleDurationMs(), sticker.getFrameDurations());
            } else if (sticker.getAnimationMode() == AnimatedSticker.AnimationMode.ONCE) {
                ret.playOnce(sticker.getCycleDurationMs());
            } else if (sticker.getAnimationMode() == AnimatedSticker.AnimationMode.RANDOM_ACCESS) {
                ret.playRandomAccess(sticker.getFrames(), sticker.getCycleDurationMs());
            } else if (sticker.getAnimationMode() == AnimatedSticker.AnimationMode.RANDOM_ACCESS_LOOP) {
                ret.playRandomAccessLoop(sticker.getFrames(), sticker.getCycleDurationMs());
            } else {
                // An unrecognised mode is logged and then played as a round trip, so the sticker
                // still animates.
                Log.error("We probably don't have any support for this animation yet... mode = "+sticker.getAnimationMode());
                ret.playRoundTrip(sticker.getCycleDurationMs());
            }
        }
        return ret;
    }
    /**
     * Does nothing when createAnimatedStickerObject returns null, for example when the sticker is
     * not installed. Otherwise the sticker is parented to slideObject and takes its width ratio,
     * position, rotation and mirroring from topImage.
     */
    public static void attachTopImage(GlAnimatedMovieScript s, DirectorContext dc, int layer, int order, GlScriptObject slideObject, Image topImage) {

        // The center ratios are converted into script coordinates, and the Y conversion also takes
        // s.getFrameHeight().
        GlScriptObject stickerObj = ScriptUtil.createAnimatedStickerObject(s, dc.getContext(), layer, order, topImage.getContentItemId());

        if (stickerObj == null) {
            return;
        }

        // The sticker becomes a child of the slide object instead of being a standalone script
        // object.
        stickerObj.setParent(slideObject);

        stickerObj.setWidthRatio(topImage.getWidthRatio());

        stickerObj.setPosition(
                GlAnimatedMovieScriptUtil.toScriptX(topImage.getCenterXRatio()),
                GlAnimatedMovieScriptUtil.toScriptY(topImage.getCenterYRatio(), s.getFrameHeight())
        );

        stickerObj.setRotate(topImage.getRotate());

        stickerObj.setMirrored(topImage.isMirrored());
    }

    public static GlScriptObject createSlideObject(GlAnimatedMovieScript s, DirectorContext dc, int slideIndex, int layer, int order) {

        // Same as createSlideObjectWithOptions with keepAspect set to true.
        return createSlideObjectWithOptions(s, dc, slideIndex, layer, order, true);
    }

    /**
     * A video background becomes a video object. When the slide bitmap provider reports hasStillImages() and
     * hasAllStillImageFiles(), it also gets a bitmap child on the same layer and order. Only top images of type 4 are
     * attached, and they use the slide's layer and order.
     */
    public static GlScriptObject createSlideObjectWithOptions(GlAnimatedMovieScript s, DirectorContext dc, int slideIndex, int layer, int order, boolean keepAspect) {

        Slideshow slideshow = dc.getSlideshow();

        String id = dc.getSlideshowId();

        Slide slide = slideshow.getSlide(slideIndex);

        GlScriptObject ret;

        // Whether the background is a video is decided from its path alone.
        if (VideoSupportUtil.isVideoFile(slide.getBackground().getPath())) {
            ret = createVideoObject(s, dc, slideIndex, slide.getBackground(), layer, order);
            String filterId = slide.getBackground().getFilterId();
            // Filters are applied only to video backgrounds that carry a filter id. The cast
            // relies on createVideoObject returning the script's video object.
            if (filterId != null) {
                VideoFilterFactory.applyFilter((GlScriptVideoObject)ret, filterId);
            }

            // Still images go into a separate bitmap child over the video. The overlay is added
            // only when the slide has still images and every one of their files is present.
            SlideBitmapProvider bm1 = new SlideBitmapProvider(slideshow, id, slideIndex);
            bm1.setKeepAspect(keepAspect);
            if (bm1.hasStillImages() && bm1.hasAllStillImageFiles()) {
                ret.addChild(s.createBitmapObject(bm1.createStillImagesOverlay(), layer, order));
            }

        } else {
            // For an image background, the provider draws the whole slide into one bitmap object,
            // honouring keepAspect.
            SlideBitmapProvider bitmapProvider = new SlideBitmapProvider(slideshow, id, slideIndex);
            bitmapProvider.setKeepAspect(keepAspect);
            ret = s.createBitmapObject(bitmapProvider, layer, order);
        }

        for (Image topImage : slide.getTopImages()) {
            // type 4: animated sticker
            if (topImage.getType() == 4) {
                attachTopImage(s, dc, layer, order, ret, topImage);
            }
        }

        return ret;
    }

    /**
     * The path is a rectangle centred on the origin, one unit wide and 1/aspectRatio high. For
     * example, aspectRatio 2 gives a half-height of 0.5 / 2 = 0.25, so the corners are at (±0.5,
     * ±0.25) and the height is 0.5. The layer and z arguments go to the PathBitmapProvider, while
     * the bitmap object itself is created with layer 1 and order 1.
     */
    public static GlScriptBitmapObject createRectangleObject(GlAnimatedMovieScript s, GlScriptObject parent, float aspectRatio, int layer, float z) {
        Path p = new Path();
        float fullHeight = 0.5f / aspectRatio;
        p.moveTo(-0.5f, -fullHeight);
        p.lineTo(0.5f, -fullHeight);
        p.lineTo(0.5f, fullHeight);
        p.lineTo(-0.5f, fullHeight);
        p.close();

        GlScriptBitmapObject ret = s.createBitmapObject(new PathBitmapProvider(p, aspectRatio, 0, layer, z), 1, 1);

        // The rectangle is both a child of parent and registered with the script through s.addObject.
        parent.addChild(ret);
        s.addObject(ret);

        return ret;
    }

    /**
     * Reads the clip's duration and rotation through VideoAttributesCache and builds a crop from
     * the image's centre, width ratio and rotation. The provider is reused when the
     * DirectorContext already holds one for this slide index.
     */
    private static GlScriptObject createVideoObject(GlAnimatedMovieScript s, DirectorContext dc, int slideIndex, Image video, int layer, int order) {
        String path = video.getPath();
        float aspectRatio = dc.getAspectRatio();

        float durationSec = 1f;
        int rotateDegrees = 0;
        // Both reads share one try. If reading the duration throws, rotation also keeps its
        // default of 0. If only the rotation read throws, the duration already read is kept. On
        // failure the clip is treated as one second long and unrotated.
        try {
            durationSec = VideoAttributesCache.getInstance().getDurationSeconds(path);
            rotateDegrees = VideoAttributesCache.getInstance().getRotation(path);
        } catch (IOException e) {
            Log.error(TAG, "Failed to read video attributes of: " + path, e);
        }

        GeneralPath videoCropRectPath = GlAnimatedMovieScriptUtil.createFramePath(aspectRatio);
        // The crop scale is the inverse of the width ratio, so widthRatio 0.5 gives scale 2. The
        // rotation is negated.
        Crop videoCrop = new Crop(videoCropRectPath.copy(), video.getCenterXRatio(), video.getCenterYRatio(), 1f/video.getWidthRatio(), -video.getRotate());

        GlVideoProvider glVideoProvider = dc.getVideoProvider(slideIndex);
        // A provider is created and stored only on the first call for a slide. Later calls keep
        // the first provider's path, offset, crop, speed and volume even if the image has changed.
        if (glVideoProvider == null) {
            glVideoProvider = new GlVideoProvider(path, durationSec, rotateDegrees, video.getVideoOffsetMs(), videoCrop, video.getVideoSpeedFactor(), video.getVideoVolume());
            dc.setVideoProvider(slideIndex, glVideoProvider);
        }
        return s.createVideoObject(glVideoProvider, layer, order);
    }
}
