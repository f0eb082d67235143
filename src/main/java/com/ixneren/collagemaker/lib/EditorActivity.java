/*
 * Hosts the collage editor screen. It loads a serialized collage document by id, hands it to
 * EditorView for interactive editing, and surrounds it with sliding bottom panels, a floating
 * per-image menu and an options menu. Most panel toggles clear the editor selection and hide the
 * image menu first, and showPanel hides every other panel before sliding one in, so only one panel
 * is open at a time. Edits that need another screen go through startActivityForResult with a
 * request code that onActivityResult sends back to a matching handler, and most of those handlers
 * act on the shared selectedImage recorded when the image menu was opened. Changes are saved on
 * pause as serialized text plus a thumbnail, and exports run on a single-thread executor behind a
 * progress overlay, ending in a share dialog.
 */
package com.ixneren.collagemaker.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.collagemaker.lib.Application.CollageMakerAppType;
import com.ixneren.collagemaker.lib.EditorView.OnUndoStackSateChangeListener;
import com.ixneren.collagemaker.lib.Files.DocumentType;
import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.ColorPickerDialog;
import com.ixneren.common.android.CommonAnalyticsConstants;
import com.ixneren.common.android.FullScreenOverlayTip;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.HighlightedViewOverlayTip;
import com.ixneren.common.android.HorizontalIconListView;
import com.ixneren.common.android.HorizontalIconListView.IconProvider;
import com.ixneren.common.android.HorizontalIconListView.OnIconClickListener;
import com.ixneren.common.android.HorizontalIconListView.ScaleType;
import com.ixneren.common.android.HorizontalIconListView.SelectionMarkType;
import com.ixneren.common.android.ImageFaceInfoCache;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.MoveScaleRotateOnboardView;
import com.ixneren.common.android.NetworkUtil;
import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ToolbarHelper;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.ImageLoader;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.image.ImageViewDownloader;
import com.ixneren.common.android.media.NonDocumentImagesCopier;
import com.ixneren.common.android.media.SoundFileInfo;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.media.model.MovieAnimationStyle;
import com.ixneren.common.android.media.model.Sound;
import com.ixneren.common.android.media.model.Sticker;
import com.ixneren.common.android.textrendering.TextBitmapRenderer;
import com.ixneren.common.android.textrendering.TextSpec;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.MoviePlayer;
import com.ixneren.common.android.video.MoviePlayer.OnMovieStateChangeListener;
import com.ixneren.common.android.video.MoviePlayerView;
import com.ixneren.common.android.video.PlayStopButton;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.content.packs.ui.StickersGridController;
import com.ixneren.content.packs.ui.StickersGridController.Mode;
import com.ixneren.imagefilters.FilterImageActivity;
import com.ixneren.photopicker.PhotoPickerActivity.IntentBuilder;
import com.ixneren.photopicker.PhotoPickerActivity.IntentBuilder.TabName;
import com.ixneren.photosuite.editor.PhotoEditorIntentHelper;
import com.ixneren.textpicker.TextPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorActivity extends AppCompatActivity implements OnClickListener, OnMovieStateChangeListener,
        OnUndoStackSateChangeListener {
    /**
     * The play and stop providers take turns in one slot of mainIconList: onMovieStarted puts
     * stopIconProvider there and hideMoviePlayer puts playIconProvider back. findPlayIconIndex
     * finds that slot by reference comparison, so only these two static instances may ever be
     * placed in it.
     */
    private static final IconProvider playIconProvider = new IconProvider(R.drawable.L, R.string.B0);
    private static final IconProvider stopIconProvider = new IconProvider(R.drawable.P, R.string.E0);

    /**
     * These providers are shared by reference with the tool arrays below, and setIconVisible is
     * always called with these exact instances, so every array that should respond to show/hide
     * calls must include the same objects rather than new IconProvider copies.
     */
    private static final IconProvider backgroundIconProvider = new IconProvider(R.drawable.B, R.string.w0);
    private static final IconProvider textureIconProvider = new IconProvider(R.drawable.A, R.string.u0);
    private static final IconProvider clearIconProvider = new IconProvider(R.drawable.w, R.string.v0);
    private static final IconProvider adjustIconProvider = new IconProvider(R.drawable.E, R.string.C0);
    private static final IconProvider replaceIconProvider = new IconProvider(R.drawable.J, R.string.z0);

    /**
     * Default toolbar, chosen in onCreate unless the app is the video type or the PCM condition
     * holds. onMainIconClick dispatches on the tapped icon's drawable id, not on its position, so
     * the order here only affects layout.
     */
    private static final IconProvider[] defaultToolIconProviders = new IconProvider[]{
            new IconProvider(R.drawable.D, R.string.x0),
            new IconProvider(R.drawable.Q, R.string.F0),
            clearIconProvider,
            adjustIconProvider,
            new IconProvider(R.drawable.O, R.string.D0),
            new IconProvider(R.drawable.R, R.string.G0),
            textureIconProvider,
            backgroundIconProvider,
            new IconProvider(R.drawable.u, R.string.A0),
            replaceIconProvider,
    };

    /**
     * Video-app toolbar: it starts with the two icons that onMainIconClick maps to
     * toggleAnimationPanel and toggleSoundPanel, and carries no play icon because the video app
     * uses playStopButton instead.
     */
    private static final IconProvider[] videoToolIconProviders = new IconProvider[]{
            new IconProvider(R.drawable.v, R.string.t0),
            new IconProvider(R.drawable.F, R.string.y0),
            new IconProvider(R.drawable.D, R.string.x0),
            new IconProvider(R.drawable.Q, R.string.F0),
            clearIconProvider,
            adjustIconProvider,
            new IconProvider(R.drawable.O, R.string.D0),
            new IconProvider(R.drawable.R, R.string.G0),
            textureIconProvider,
            backgroundIconProvider,
            new IconProvider(R.drawable.u, R.string.A0),
            replaceIconProvider
    };

    /**
     * PCM toolbar: the default tools plus playIconProvider last. onMainIconClick answers a tap on
     * that icon with the video promotion dialog, or hides the player when it is showing.
     */
    private static final IconProvider[] pcmToolIconProviders = new IconProvider[]{
            new IconProvider(R.drawable.D, R.string.x0),
            new IconProvider(R.drawable.Q, R.string.F0),
            clearIconProvider,
            adjustIconProvider,
            new IconProvider(R.drawable.O, R.string.D0),
            new IconProvider(R.drawable.R, R.string.G0),
            textureIconProvider,
            backgroundIconProvider,
            new IconProvider(R.drawable.u, R.string.A0),
            replaceIconProvider,
            playIconProvider,
    };
    /**
     * Remembered across the picker round trip, and saved under "ppm" in onSaveInstanceState,
     * because onPhotosPicked decides from it what the returned paths mean (new photos, floating
     * photos, a background, or a replacement).
     */
    private PhotoPickerMode photoPickerMode = PhotoPickerMode.PHOTOS;
    private StickerProvider stickerProvider;
    private CollageTemplates collageTemplates;
    private Frames frames;
    private Textures textures;
    private Sounds sounds;
    private MovieAnimationStyles movieAnimationStyles;
    private Toolbar toolbar;
    private View exportOverlay;
    private ProgressBar exportProgressBar;
    private TextView exportProgressText;
    HorizontalIconListView backgroundShapeIconList;
    private View texturePanel;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private EditorView editorView;
    private Layouts layouts = new Layouts();
    private BackgroundShapes backgroundShapes = new BackgroundShapes();
    private ImageButton doneButton;
    private View shapePanel;
    private ViewGroup imageMenu;
    HorizontalIconListView backgroundFillIconList;
    private ViewGroup stickersPanel;
    private StickersGridController stickersGrid;
    private View swapPanel;
    private View spacingPanel;
    /**
     * The colour picker currently open, if any. Each picker's dismiss listener sets this back to
     * null, and onStop dismisses whatever is still here.
     */
    private ColorPickerDialog colorPickerDialog = null;
    private HorizontalIconListView layoutIconList;
    private HorizontalIconListView templateIconList;

    private View soundPanel;
    private ListView soundList;
    private SoundListAdapter soundAdapter;
    private View imageCornersPanel;
    /**
     * Layout params of bottomPanel. showPanel sets its bottom margin to the height of the panel
     * sliding in, and slideOutPanel resets the margin to zero.
     */
    private RelativeLayout.LayoutParams bottomPanelParams;
    private View bottomPanel;
    /**
     * Holds an open tip or promotion dialog. onStop dismisses it and then sets it to null, and the
     * dismiss listener in showTipOnce only records the tip as shown while this field is still
     * non-null.
     */
    private Dialog tipDialog = null;
    private MoviePlayerView moviePlayerView;
    /**
     * Created in onCreate and released in onDestroy. stopMoviePlayer and playSound use it without
     * a null check, so they are only valid between those two callbacks.
     */
    private MoviePlayer moviePlayer = null;
    private boolean isVideoApp;
    private PlayStopButton playStopButton;
    private ShareDialog shareDialog = null;
    /**
     * One thread only, shared by ExportCollageTask and the wallpaper render in setAsWallpaper, so
     * a wallpaper request waits for a running export and the two never run together. onDestroy
     * shuts it down.
     */
    private Executor exportExecutor = Executors.newFixedThreadPool(1);
    private View multiImageControls;
    private HorizontalIconListView animationIconList;
    private HorizontalIconListView mainIconList;
    /**
     * Read by setMenuItemEnabled for every listed options item. setMenuEnabled changes it and
     * invalidates the menu, so items are disabled during an export or a wallpaper render.
     */
    private boolean menuItemsEnabled = true;
    /**
     * Document id from the "did" extra. Every Files call keys the document directory, text,
     * thumbnail and exports by it.
     */
    private String collageId;
    private View defaultCornersPanel;
    private SeekBar defaultRoundCornerSeekBar;
    private SeekBar defaultBorderWidthSeekBar;
    /**
     * Set from the "in" extra. While true, hasUnsavedChanges reports true, so the first pause or
     * export saves even without edits; saveCollage clears it.
     */
    private boolean embeddedMode;
    private SeekBar imageRoundCornerSeekBar;
    private SeekBar imageBorderWidthSeekBar;
    private SeekBar areaShrinkSeekBar;
    private SeekBar marginSeekBar;
    /**
     * The image the image menu was last opened for. Crop, filter, replace, border, text-edit and
     * gallery results all act on it, including after returning from another activity.
     */
    private Image selectedImage;
    /**
     * Set to false by showImageMenuForHoleImage and to true by showImageMenuForFloatingImage: the
     * image menu contents and removeSelectedImage read true as "a floating image is edited".
     */
    private boolean editingFloatingImage;
    /**
     * True when onCreate rewrote image paths to copies inside the document directory. It forces a
     * save without other edits and is cleared by saveCollage.
     */
    private boolean hasCopiedLocalImages = false;
    /**
     * Non-null only while an export is running. onBackPressed reads it to decide whether back
     * cancels the export.
     */
    private ExportCollageTask exportTask = null;
    /**
     * The overlay tip currently showing, cleared when it is dismissed. onBackPressed dismisses it
     * before doing anything else.
     */
    private FullScreenOverlayTip overlayTip = null;
    /**
     * Raised around the programmatic setProgress of the default border-width bar, so its listener
     * does not write the value it was just given back into the collage.
     */
    private boolean suppressSeekListener = false;
    private BannerManager bannerManager;

    /**
     * Gives the position of the collage's layout in layoutIconList. Id "0" is slot 0, and any
     * other layout is its index among the visible layouts for the collage's hole-image count plus
     * one, which matches the icon order built by updateLayoutIcons. A layout that is not found
     * gives -1 + 1 = 0. Example: visible layouts [a, b, c] and layout b give 2.
     */
    private int findLayoutIndex(Collage collage) {
        if (collage.getLayoutId().equals("0")) {
            return 0;
        }

        int index = -1;
        List<Layout> layoutsList = layouts.getVisibleByHoleCount(collage.getImagesInHoles().size());
        for (int i = 0; i < layoutsList.size() && index == -1; i++) {
            if (layoutsList.get(i).getId().equals(collage.getLayoutId())) {
                index = i;
            }
        }

        return index + 1;
    }

    /**
     * Opens a colour picker seeded with the collage-wide border colour. Every colour change is
     * applied with the second argument true, which the sliders in this class pass only when a drag
     * ends.
     */
    private void showDefaultBorderColorPicker() {
        int currentDefaultBorderColor = editorView.getDefaultBorderColor();
        colorPickerDialog = new ColorPickerDialog(this, currentDefaultBorderColor, new ColorPickerDialog.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                editorView.setBorderColor(color, true);
            }
        });
        colorPickerDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                colorPickerDialog = null;
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Same pattern as the other panel toggles: clear the editor selection and hide the image menu
     * first, so an image menu is never left open over a panel.
     */
    private void toggleDefaultCornersPanel() {
        editorView.clearSelection();
        hideImageMenuIfVisible();

        if (isDefaultCornersPanelVisible()) {
            hideDefaultCornersPanel();
        } else {
            showDefaultCornersPanel();
        }
    }

    /**
     * Opens the pack download screen. The content types default by app type (PCM also offers
     * music), and a non-null argument replaces them through the second setContentTypes call. The
     * result returns under 108 and is handled by onTemplatePacksResult.
     */
    private void openDownloadPacks(String[] downloadPacksTab) {
        AnalyticsFactory.getInstance().logEvent("downloadPackButton", "clicked");
        final DownloadPacksCardsActivity.IntentBuilder intentBuilder = new DownloadPacksCardsActivity.IntentBuilder(this);
        if (Application.getInstance().getAppType() == CollageMakerAppType.PCM) {
            intentBuilder.setContentTypes(new String[]{"templates", "template_assets", "music"});
        } else {
            intentBuilder.setContentTypes(new String[]{"templates", "template_assets"});
        }
        if (downloadPacksTab != null) {
            intentBuilder.setContentTypes(downloadPacksTab);
        }

        // Request 108 is answered in onActivityResult whatever the result code, so the sticker
        // grid, sound list and download buttons are refreshed even when the user backs out.
        startActivityForResult(intentBuilder.build(), 108);
    }

    private void toggleShapePanel() {
        editorView.clearSelection();
        hideImageMenuIfVisible();

        if (isShapePanelVisible()) {
            hideShapePanel();
        } else {
            showShapePanel();
        }
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * Closing the layout panel also offers the one-time toolbar tip; toggleTemplatePanel does the
     * same.
     */
    private void toggleLayoutPanel() {
        editorView.clearSelection();
        hideImageMenuIfVisible();

        if (isLayoutPanelVisible()) {
            hideLayoutPanel();
            showToolbarTip();
        } else {
            showLayoutPanel();
        }
    }

    /**
     * Does nothing unless the panel is visible. It resets the bottom margin, hides bottomPanel
     * during the slide, and animates the panel down by its own height for 200 ms. The panel
     * becomes INVISIBLE rather than GONE at the end, so it keeps its measured height for the next
     * showPanel. hideAllPanels calls this for every panel and relies on the early return for the
     * closed ones.
     */
    private void slideOutPanel(final View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            clearIconSelection();
            // Clearing the selection and margin up front, rather than at the end of the animation,
            // lets a panel opened right afterwards set its own margin without being undone.
            bottomPanelParams.setMargins(0, 0, 0, 0);
            bottomPanel.requestLayout();

            bottomPanel.setVisibility(View.INVISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, panel.getHeight());
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both visibilities change only when the slide ends, so bottomPanel reappears
                    // after the panel has left the screen.
                    panel.setVisibility(View.INVISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            });

            panel.startAnimation(translateAnimation);

        }
    }

    /**
     * Returns at once if the player is already visible. Otherwise it stops any playback, builds
     * the movie script from the current collage so the preview reflects the latest edits, fades
     * the player in over 300 ms and starts playback, passing the same 300.
     */
    private void showMoviePlayer() {
        if (isMoviePlayerVisible()) {
            return;
        }

        // The player view is not visible here, so this call's effect is stopping the movie player
        // and resetting the play icon or button before a new script is set.
        hideMoviePlayer(false);
        hideImageMenuIfVisible();

        AnimatedMovieScript script = editorView.createMovieScript();

        moviePlayerView.setScript(script);
        moviePlayerView.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        moviePlayerView.startAnimation(alphaAnimation);

        moviePlayerView.startPlayback(300);

    }

    private void toggleSpacingPanel() {
        editorView.clearSelection();
        hideImageMenuIfVisible();

        if (isSpacingPanelVisible()) {
            hideSpacingPanel();
        } else {
            showSpacingPanelWithSliders();
        }
    }

    private void hideAnimationPanel() {
        slideOutPanel(animationIconList);
    }

    /**
     * Sets up and launches the photo picker. The mode goes into the field before launch because
     * onPhotosPicked reads it when the result arrives under request 101. The document directory is
     * created first so its path can be given to the picker.
     */
    private void openPhotoPicker(PhotoPickerMode photoPickerMode) {
        this.photoPickerMode = photoPickerMode;
        hideAllPanels();
        Files.ensureDocumentDir(this, collageId);
        IntentBuilder intentBuilder = PhotoPickerHelper.createIntentBuilder(this,
                Files.getDocumentDir(this, collageId));

        Collage collage = editorView.getCollage();
        Layout layout = layouts.getLayoutOf(collage);


        // In PHOTOS mode the picker opens with the current photos preselected: floating photos
        // when the layout has no holes (stickers and text are left out), otherwise the hole images
        // in order. The returned order then drives updateImagesFromPaths.
        if (photoPickerMode == PhotoPickerMode.PHOTOS) {
            ArrayList<String> selectedImagePaths = new ArrayList<>();
            if (layout.getHoles().size() == 0) {
                for (Image image : collage.getFloatingImages()) {
                    if (image.getType() == Image.TYPE_PHOTO) {
                        selectedImagePaths.add(image.getPath());
                    }
                }
            } else {
                for (Image image : collage.getImagesInHoles()) {
                    selectedImagePaths.add(image.getPath());
                }
            }
            intentBuilder.setSelectedPaths(selectedImagePaths);
        } else if (photoPickerMode == PhotoPickerMode.STICKER) {
            intentBuilder.setTitle(getResources().getString(R.string.j0));
            intentBuilder.setTab(TabName.SEARCH);
        } else {
            intentBuilder.setTitle(getResources().getString(R.string.i0));
            intentBuilder.setSingleSelection();
        }
        Intent intent = intentBuilder.build();
        startActivityForResult(intent, 101);
    }

    /**
     * Unlike the other toggles this does not clear the editor selection. Opening the panel scrolls
     * to the collage's current sound and refreshes the adapter so the radio buttons show it.
     */
    private void toggleSoundPanel() {
        if (isSoundPanelVisible()) {
            hideSoundPanel();
        } else {
            showPanel(soundPanel);
            selectIconByDrawable(R.drawable.F);
            soundList.smoothScrollToPosition(findSoundPosition());
            soundAdapter.notifyDataSetChanged();
        }
    }

    private void hideTexturePanel() {
        slideOutPanel(texturePanel);
    }

    /**
     * Seeds the picker with the selected image's own border colour when it has one, otherwise with
     * the collage default. Changes go to that one image through setImageBorderColor.
     */
    private void showSelectedBorderColorPicker() {
        int currentBorderColor = editorView.getDefaultBorderColor();

        if (selectedImage != null && selectedImage.hasBorderColor()) {
            currentBorderColor = selectedImage.getBorderColor();
        }

        colorPickerDialog = new ColorPickerDialog(this, currentBorderColor, new ColorPickerDialog.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                editorView.setImageBorderColor(selectedImage, color, true);
            }
        });
        colorPickerDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                colorPickerDialog = null;
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Same guard pattern as the other toggles; the stickers panel itself is shown by
     * showStickersPanel.
     */
    private void toggleStickersPanel() {
        editorView.clearSelection();
        hideImageMenuIfVisible();

        if (isStickersPanelVisible()) {
            hideStickersPanel();
        } else {
            showStickersPanel();
        }
    }

    private void hideDefaultCornersPanel() {
        slideOutPanel(defaultCornersPanel);
    }

    /**
     * Request 107 comes back to onActivityResult, which removes the banner if the settings screen
     * disabled it.
     */
    private void openSettings() {
        Application application = Application.getInstance();
        Intent intent;

        if (application.isFeatureEnabled()) {
            intent = new Intent(this, SmIntegratedSettingsActivity.class);
        } else {
            intent = new Intent(this, SettingsActivity.class);
        }
        startActivityForResult(intent, 107);
    }

    private void toggleTemplatePanel() {
        editorView.clearSelection();
        hideImageMenuIfVisible();

        if (isTemplatePanelVisible()) {
            hideTemplatePanel();
            showToolbarTip();
        } else {
            showTemplatePanel();
        }
    }

    private void hideShapePanel() {
        slideOutPanel(shapePanel);
    }

    /**
     * The picked sound comes back under 104, goes to onSoundPicked and then to an import under
     * 105.
     */
    private void openSoundPicker() {
        Application.getImportSoundFeature().pickSound(this, 104);
    }

    /**
     * Runs one undo or redo step. The selection, image menu and player are cleared first so none
     * of them refers to state that is about to change. The sound id is read before and after, and
     * when both are non-null and differ, playSound loads the restored sound into the player
     * without showing it, so the next preview plays the right track. The multi-image controls are
     * refreshed because the hole count may have changed.
     */
    private void undoOrRedo(boolean undo) {
        editorView.clearSelection();
        hideImageMenuIfVisible();
        hideMoviePlayer(true);

        String collageSoundIdBeforeUndo = editorView.getCollageSoundId();

        if (undo) {
            editorView.undo();
        } else {
            editorView.redo();
        }

        String collageSoundIdAfterUndo = editorView.getCollageSoundId();
        if (collageSoundIdBeforeUndo != null && collageSoundIdAfterUndo != null && !collageSoundIdBeforeUndo.equals(collageSoundIdAfterUndo)) {
            playSound(collageSoundIdAfterUndo, false);
        }

        // An undo can add or remove hole images, and the swap and other multi-image controls are
        // only shown for two or more.
        updateMultiImageControls(editorView.getNumberOfHoleImages());

    }

    private void hideImageCornersPanel() {
        slideOutPanel(imageCornersPanel);
    }

    /**
     * All panels are closed first. The text comes back under request 100 and onTextPicked adds it
     * as a new floating text image.
     */
    private void openTextPicker() {
        hideAllPanels();
        Intent intent = new Intent(this, TextPickerActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * A photo as it first goes into a hole: centred on its faces for the hole's shape, covering the
     * hole (width ratio 0) and turned by its natural rotation.
     */
    static Image newHoleImage(String path, Hole hole) {
        // The face-aware centre is computed for the hole's aspect ratio; for example, a hole 200
        // wide and 100 tall passes a ratio of 2.
        PointF loc = CollageRenderer.getFaceAwareCenter(ImageFaceInfoCache.get(path), path,
                hole.getWidth() / hole.getHeight());

        Image newImage = new Image(Image.TYPE_PHOTO, path, null, loc.x, loc.y, 0,
                false, 0, 0);
        // The file's own rotation becomes both the natural and the current rotation. Later code
        // (applyTemplate, addRandomizedFloatingImage) turns images relative to getNaturalRotate.
        float naturalRotate = BitmapHelper.getRotation(path);
        newImage.setNaturalRotate(naturalRotate);
        newImage.setRotate(naturalRotate);
        return newImage;
    }

    /**
     * Rebuilds the hole images of a collage from an ordered list of paths. An existing hole image
     * whose path matches is reused, keeping its edits, and placed in the new order. Unmatched
     * paths become new images, and when the count no longer fits the layout, a template or layout
     * with a suitable hole count is chosen. New images fill the holes left over, and any beyond
     * the hole count become floating images. Finally, images not moved by hand are re-centred on
     * faces for their possibly new holes.
     */
    private void updateImagesFromPaths(List<String> photosPaths, Collage collage) {
        Layout layout = layouts.getLayoutOf(collage);

        // Copied before clearImagesInHoles so the old images stay reachable for reuse.
        List<Image> newSelectedImages = new ArrayList<>(collage.getImagesInHoles());
        collage.clearImagesInHoles();

        List<String> newImagePaths = new ArrayList<>(photosPaths.size());

        for (String photoPath : photosPaths) {
            boolean isExistingPath = false;
            // Each match removes the old image from the candidates, so a path that appears twice
            // in photosPaths reuses the old image once and becomes a new image the second time.
            for (int i = 0; i < newSelectedImages.size(); i++) {
                Image image = newSelectedImages.get(i);
                if (image.getPath().equals(photoPath)) {
                    isExistingPath = true;
                    // A reused image that was not sized by hand goes back to width ratio 0, which
                    // newHoleImage's comment describes as covering the hole, so it refits whatever
                    // hole it now lands in.
                    if (!image.isWidthRatioManual()) {
                        image.setWidthRatio(0, false);
                    }
                    collage.addImageInHole(image);
                    newSelectedImages.remove(i);
                    break;
                }
            }
            if (!isExistingPath) {
                newImagePaths.add(photoPath);
            }
        }

        // The number of images no longer matches the current layout's holes; pick a template or layout that fits.
        int newNumOfImages = collage.getImagesInHoles().size() + newImagePaths.size();
        if (newNumOfImages != layout.getHoles().size()) {
            boolean updatedFromTemplate = false;
            // A template collage first looks for a template with the new image count and the same
            // theme, and applies the first one. With none, the template state is dropped (texture
            // fallback, template floating images removed) and the layout choice below runs
            // instead. If applyTemplate returns false, the layout choice also runs.
            if (collage.isFromTemplate()) {
                List<CollageTemplate> templates = collageTemplates.findTemplates(newNumOfImages, layout.getTheme(), layouts, this);
                if (!templates.isEmpty()) {
                    updatedFromTemplate = applyTemplate(collage, templates.get(0));
                } else {
                    clearTemplateState(collage);
                }
            }

            if (!updatedFromTemplate) {
                // With fewer images: zero images goes to the no-layout id "0". Otherwise the first
                // layout of the same theme with that hole count is used, or
                // layouts.getLayoutName(count) supplies the id when that theme has none.
                if (newNumOfImages < layout.getHoles().size()) {
                    if (newNumOfImages == 0) {
                        collage.setLayoutId("0");
                    } else {
                        List<Layout> matchingLayouts = layouts.getByHoleCountAndTheme(newNumOfImages, layout.getTheme());
                        if (matchingLayouts.isEmpty()) {
                            collage.setLayoutId(layouts.getLayoutName(newNumOfImages));
                        } else {
                            collage.setLayoutId(matchingLayouts.get(0).getId());
                        }
                    }
                } else {
                    // With more images, the hole count is capped at layouts.getMaxHoleCount(). For
                    // example, with a cap of 4 and six new paths and none reused, four paths go
                    // into holes and two become floating images in the loop below.
                    int newNumberOfHoles = Math.min(newNumOfImages, layouts.getMaxHoleCount());
                    List<Layout> newLayout = layouts.getByHoleCountAndTheme(newNumberOfHoles, layout.getTheme());
                    if (newLayout.isEmpty()) {
                        collage.setLayoutId(layouts.getLayoutName(newNumberOfHoles));
                    } else {
                        collage.setLayoutId(newLayout.get(0).getId());
                    }
                }
            }
        }

        // Read again because the layout id may have changed above.
        List<Hole> holes = layouts.getLayoutOf(collage).getHoles();

        // New images fill the holes that come after the reused ones. For example, with 4 holes, 2
        // reused images and 3 new paths, two paths go into holes 2 and 3 and the third becomes a
        // floating image.
        int holeIndex = collage.getImagesInHoles().size();
        for (String newImagePath : newImagePaths) {
            if (holeIndex < holes.size()) {
                collage.addImageInHole(newHoleImage(newImagePath, holes.get(holeIndex)));
                holeIndex++;
            } else {
                collage.addFloatingImage(new Image(Image.TYPE_PHOTO, newImagePath, null, 0));
            }
        }

        // Second pass over the first min(new hole count, old hole count) holes. If the collage has
        // fewer hole images than that, the mismatch is logged and the bound is lowered to the
        // image count, so the loop below never indexes past the list. Example: old 4 holes, new 3
        // holes, 2 images gives a bound of 3, which is logged and lowered to 2.
        Layout layout2 = layouts.getLayoutOf(collage);
        List<Hole> holes2 = layout2.getHoles();
        int minHole = Math.min(holes2.size(), layout.getHoles().size());
        List<Image> imagesInHoles2 = collage.getImagesInHoles();
        if (imagesInHoles2.size() < minHole) {
            HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("Mismatch in number of images after update operation." +
                    " Old layout [" + layout.getId() + " New layout [" + layout2.getId() + "]. " +
                    "Supposedly merged "+minHole+" photos, but new collage has only "+imagesInHoles2.size()+" images in holes"));
            minHole = imagesInHoles2.size();
        }

        // Images the user has not moved are re-centred on their faces for the aspect ratio of the
        // hole they now occupy. Manually moved ones keep their position.
        for (int i = 0; i < minHole; i++) {
            Image image = imagesInHoles2.get(i);

            if (!image.wasMovedManually()) {
                Hole hole = holes2.get(i);
                String photoPath = image.getPath();
                PointF loc = CollageRenderer.getFaceAwareCenter(ImageFaceInfoCache.get(photoPath), photoPath,
                        hole.getWidth() / hole.getHeight());
                image.autoRepositionImage(loc);
            }
        }

        updateMultiImageControls(collage.getImagesInHoles().size());
    }

    private void hideLayoutPanel() {
        slideOutPanel(layoutIconList);
    }

    /**
     * Reopens the text picker with the image's saved TextSpec, read from the JSON in its extra
     * properties. If the JSON cannot be parsed, the error is swallowed and the picker opens
     * without a preset. The result returns under 100, where onTextPicked treats an edit result as
     * a replacement of selectedImage.
     */
    private void editImageText(Image image) {
        Log.assertTrue(image.getType() == Image.TYPE_TEXT);

        TextPickerActivity.IntentBuilder builder = new TextPickerActivity.IntentBuilder(EditorActivity.this);
        String jsonData = image.getExtraProperties();
        Gson gson = new Gson();
        try {
            TextSpec spec = gson.fromJson(jsonData, TextSpec.class);
            builder.setTextSpec(spec);
        } catch (Throwable t) {
        }
        Intent intent = builder.build();
        startActivityForResult(intent, 100);
    }

    private void setIconVisible(IconProvider iconProvider, boolean visible) {
        mainIconList.setIconVisible(iconProvider, visible);
    }

    private void hideSpacingPanel() {
        slideOutPanel(spacingPanel);
    }

    /**
     * Builds the layout icon strip: slot 0 is always layout "0", followed by the visible layouts
     * for the given hole count, the same indexing that selectLayout and findLayoutIndex use. Icons
     * are replaced only when the count or any icon from slot 1 on differs, and the template strip
     * is refreshed only in that case. Example: count 3 with 5 visible layouts gives 6 icons.
     */
    private void updateLayoutIcons(int numberOfHoles) {
        List<Layout> layoutList = layouts.getVisibleByHoleCount(numberOfHoles);
        int[] icons = new int[layoutList.size() + 1];
        icons[0] = layouts.getById("0").getIconResourceId();
        int i = 1;

        boolean iconUpdateNeeded = false;

        for (Layout layout : layoutList) {
            icons[i] = layout.getIconResourceId();
            i++;
        }

        // Slot 0 is skipped in the comparison because it is always the same layout.
        if (layoutIconList.getNumberOfIcons() == icons.length) {
            for (i = 1; i < icons.length; i++) {
                if (layoutIconList.getIcon(i).getDrawableResId() != icons[i]) {
                    iconUpdateNeeded = true;
                }
            }
        } else {
            iconUpdateNeeded = true;
        }

        if (iconUpdateNeeded) {
            layoutIconList.setIcons(icons);
            updateTemplateIcons(numberOfHoles);
        }
    }

    /**
     * Refreshes the top-bar buttons and the tool icons that depend on the undo stack and template
     * state. Both arrows are shown as soon as either action is possible, and each is enabled
     * separately. Done is hidden in the video app. A template collage with hole images hides the
     * clear and adjust tools, and adjust is also hidden when there are no hole images.
     */
    private void updateUndoRedoState() {
        boolean canUndoOrRedo = editorView.canUndo() || editorView.canRedo();
        undoButton.setVisibility(canUndoOrRedo ? View.VISIBLE : View.INVISIBLE);
        redoButton.setVisibility(canUndoOrRedo ? View.VISIBLE : View.INVISIBLE);
        doneButton.setVisibility(isVideoApp ? View.INVISIBLE : View.VISIBLE);

        undoButton.setEnabled(editorView.canUndo());
        redoButton.setEnabled(editorView.canRedo());

        boolean isFromTemplate = editorView.isFromTemplate() && editorView.getNumberOfHoleImages() > 0;

        setIconVisible(clearIconProvider, !isFromTemplate);
        setIconVisible(adjustIconProvider, !isFromTemplate && editorView.getNumberOfHoleImages() > 0);
    }

    private void hideSoundPanel() {
        slideOutPanel(soundPanel);
    }

    /**
     * Nulled after release so a second call does nothing.
     */
    private void releaseMoviePlayer() {
        if (moviePlayer != null) {
            moviePlayer.release();
            moviePlayer = null;
        }
    }

    private void hideStickersPanel() {
        slideOutPanel(stickersPanel);
    }

    /**
     * SoundListAdapter copies the sound list when it is built, so after an import or delete a new
     * adapter is needed for the list to show the change.
     */
    private void refreshSoundList() {
        soundAdapter = new SoundListAdapter();
        soundList.setAdapter(soundAdapter);
    }

    /**
     * Swap mode is turned off even when the panel is already hidden, so hideAllPanels always
     * leaves swap mode.
     */
    private void hideSwapPanel() {
        slideOutPanel(swapPanel);
        editorView.setSwapMode(false);
    }

    /**
     * Removes the image the menu was opened for. A floating image is removed directly. A hole
     * image is removed by rebuilding the path list without it and passing that to
     * updateImagesFromPaths, which may move to a layout with fewer holes or to a template.
     * Example: holes [a, b, c] with b selected give [a, c] and a two-hole layout.
     */
    private void removeSelectedImage() {
        hideImageMenuIfVisible();
        if (editingFloatingImage) {
            editorView.removeFloatingImage(selectedImage, true);
        } else {
            List<String> newPhotoPaths = new ArrayList<>();
            boolean imageFound = false;
            Collage currentCollage = editorView.getCollage();
            List<Image> oldImageList = currentCollage.getImagesInHoles();

            for (Image image : oldImageList) {
                String photoPath = image.getPath();
                // Only the first image equal to selectedImage is skipped; any later equal image
                // keeps its path.
                if (imageFound) {
                    newPhotoPaths.add(photoPath);
                } else if (selectedImage.equals(image)) {
                    imageFound = true;
                } else {
                    newPhotoPaths.add(photoPath);
                }
            }

            // The rebuilt collage is the same object, handed back to the editor with false, as
            // after other whole-collage changes in this class.
            updateImagesFromPaths(newPhotoPaths, currentCollage);
            editorView.setCollage(currentCollage, false);
        }
    }

    private void hideTemplatePanel() {
        slideOutPanel(templateIconList);
    }

    /**
     * The menu closes first, then the picker opens in REPLACE_PHOTO mode; onPhotosPicked swaps the
     * new photo into selectedImage's hole.
     */
    private void replaceHoleImage() {
        hideImageMenuIfVisible();
        openPhotoPicker(PhotoPickerMode.REPLACE_PHOTO);
    }

    private void hideExportOverlay() {
        exportOverlay.setVisibility(View.GONE);
    }

    /**
     * Writes the document: serialized text, a thumbnail and the saved mark. Outside the video app
     * the animation and sound are cleared first. A collage with no images and no document
     * directory is not written at all. Earlier exports of this document are deleted before the
     * text is saved. embeddedMode and hasCopiedLocalImages are cleared, so hasUnsavedChanges stays
     * false until the next edit.
     */
    private void saveCollage() {
        if (!isVideoApp) {
            editorView.setAnimationId(null, false);
            editorView.setSoundId(null, false);
        }
        Collage collage = editorView.getCollage();
        if (isCollageEmpty()) {
            return;
        }

        // Each registered exporter drops its previous export of this document, so no exported file
        // from an earlier state remains after the save.
        for (CollageExporter collageExporter : CollageExporters.getAll()) {
            collageExporter.deleteExportedCollage(this, collageId);
        }

        String data = CollageSerializer.serialize(collage);
        Files.saveDocumentText(this, collageId, data);
        // The thumbnail width is the shorter editor side divided by the maximum selection count.
        // For example, a 1080 by 1600 editor with a count of 9 gives 120. Before the first layout
        // (save and share from onCreate) the screen stands in for the editor.
        int minScreenWidth = Math.min(editorView.getWidth(), editorView.getHeight());
        if (minScreenWidth <= 0) {
            Point screen = AndroidUtil.getScreenSize(this);
            minScreenWidth = Math.min(screen.x, screen.y);
        }
        int bitmapWidth = minScreenWidth / Application.getInstance().getMaxSelectionCount();
        CollageRenderer collageRenderer = new CollageRenderer();
        Bitmap bitmap = collageRenderer.renderCollage(this, collage, bitmapWidth, 0,
                Files.getDocumentDir(this, collageId), layouts, backgroundShapes, frames, textures,
                stickerProvider, null);
        Files.saveThumbnail(this, collageId, bitmap);
        // Clears the editor's unsaved flag, which hasUnsavedChanges reads alongside the two fields
        // reset below.
        editorView.markSaved();

        embeddedMode = false;
        hasCopiedLocalImages = false;
    }

    /**
     * Fades the image menu out over 200 ms and gives touch events back to the editor, undoing
     * setIgnoreTouchEvents(true) from showImageMenuAt. When the menu is already hidden it does
     * nothing, so touch handling is left as it is.
     */
    private void hideImageMenuIfVisible() {
        if (imageMenu.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(200);
            imageMenu.startAnimation(alphaAnimation);
            imageMenu.setVisibility(View.INVISIBLE);
            editorView.setIgnoreTouchEvents(false);
        }
    }

    /**
     * Shows the install dialog for a pack. The result callback hands over to onPackInstalled with
     * the same template index; the cancel runnable does nothing.
     */
    private void installContentPack(String packId, final int templateIndex) {

        ContentPacksManager.getInstance().getInstaller()
                .showInstallDialog(this, packId, new Callbacks.Callback<Boolean>() {

                    @Override
                    public void onResult(Boolean value) {
                        onPackInstalled(packId, templateIndex, value.booleanValue());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
    }

    /**
     * On success the sticker grid is reloaded and selectTemplate is run again with the same index;
     * the pack is now installed, so the template is applied. The index refers to the template list
     * as findTemplates returns it at that moment. On failure the event is logged and a message is
     * shown.
     */
    private void onPackInstalled(String packId, int templateIndex, boolean success) {
        if (success) {
            stickersGrid.reload(this);
            selectTemplate(templateIndex);
        } else {
            AnalyticsFactory.getInstance().logEvent("packInstallFailed" + packId);
            HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("Pack install failed for: " + packId));

            AndroidUtil.showMessage(this, R.string.z);
        }
    }

    /**
     * A collage counts as empty only with no floating and no hole images and no document
     * directory. saveCollage returns early in that case.
     */
    private boolean isCollageEmpty() {
        Collage collage = editorView.getCollage();
        return collage.getFloatingImages().size() + collage.getImagesInHoles().size() == 0 &&
                !Files.hasDocumentDir(this, collageId);
    }

    /**
     * Makes a sound the collage sound and previews it. Imported sounds are logged under one label
     * instead of their own ids. The adapter is refreshed so the radio button moves, and playSound
     * loads the sound and shows the player.
     */
    private void selectSound(Sound sound) {
        hideMoviePlayer(false);

        String soundId = sound.getId();
        if (Sounds.isImportedSound(sound)) {
            AnalyticsFactory.getInstance().logEvent("editorSoundSelected", "IMPORTED");
        } else {
            AnalyticsFactory.getInstance().logEvent("editorSoundSelected", soundId);
        }

        editorView.setSoundId(soundId, true);
        soundAdapter.notifyDataSetChanged();
        playSound(soundId, true);
    }

    private boolean isMoviePlayerVisible() {
        return moviePlayerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies the layout at a position of layoutIconList. Index 0 is layout "0"; other indices map
     * to index - 1 in the visible layouts for the current count, and indices outside that list are
     * ignored. Template state is reset before the layout changes, and the adjust and replace tools
     * follow whether the new layout has holes.
     */
    private void selectLayout(int index) {
        int numberOfHolesInCurrentImages = getLayoutCount();
        Layout layout = null;
        boolean isNoLayout = false;

        if (index == 0) {
            layout = layouts.getById("0");
            Collage oldCollage = editorView.getCollage();
            // Choosing no layout while floating images exist sets isNoLayout, so after the change
            // the icon strip is rebuilt with the count that getLayoutCount gives at that point.
            if (oldCollage.getFloatingImages().size() > 0) {
                isNoLayout = true;
            }
        } else {
            List<Layout> layoutList = layouts.getVisibleByHoleCount(numberOfHolesInCurrentImages);
            int layoutListIndex = index - 1;
            if (layoutListIndex < layoutList.size() && layoutListIndex >= 0) {
                layout = layoutList.get(layoutListIndex);
            }
        }
        if (layout != null) {
            // resetBackground removes template-tagged floating images and clears the template
            // flag, so picking a plain layout always leaves template mode.
            resetBackground();
            AnalyticsFactory.getInstance().logEvent("editorLayoutSelected", layout.getId());
            editorView.setCollageLayout(layout);
            updateMultiImageControls(layout.getHoles().size());
            setIconVisible(adjustIconProvider, !layout.getHoles().isEmpty());
            setIconVisible(replaceIconProvider, !layout.getHoles().isEmpty());
            if (isNoLayout) {
                updateLayoutIcons(getLayoutCount());
            }
        }
    }

    private boolean isAnimationPanelVisible() {
        return animationIconList.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds a sticker as a floating image near the middle, with its centre drawn at random between
     * 0.4 and 0.6 on each axis, using the sticker's own width ratio and layer.
     */
    void addSticker(Sticker sticker) {
        hideStickersPanel();

        AnalyticsFactory.getInstance().logEvent("editorStickerSelected", sticker.getId());
        // The "sticker:" prefix marks the path as a sticker URI; copyImagesToLocal skips such
        // paths.
        String stickerPath = "sticker:" + sticker.getUri().toString();

        final float centerX = Range2F.map(0, 1, (float) Math.random(), 0.4f, 0.6f);
        final float centerY = Range2F.map(0, 1, (float) Math.random(), 0.4f, 0.6f);

        Image image = new Image(Image.TYPE_STICKER, stickerPath, sticker.getId(), centerX, centerY, sticker.getWidthRatio(), false, 0, sticker.getLayer());

        this.editorView.addFloatingImage(image, true, true);
    }

    private boolean isTexturePanelVisible() {
        return texturePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies the template at a position of templateIconList. With no images it does nothing. The
     * list comes from findTemplates with the same arguments updateTemplateIcons uses, so the
     * indices match the icons. A template whose asset pack is missing needs a network connection
     * and goes through installContentPack, which retries this method afterwards. Otherwise the
     * template is applied, the collage is handed back to the editor and an undo state is pushed.
     */
    private void selectTemplate(int index) {
        int layoutCount = getLayoutCount();

        if (layoutCount == 0) {
            return;
        }

        List<CollageTemplate> templates = collageTemplates.findTemplates(layoutCount, null, layouts, this);
        if (index < templates.size() && index >= 0) {
            final CollageTemplate template = templates.get(index);

            AnalyticsFactory.getInstance().logEvent("editorTemplateSelected", template.getId());

            String packId = template.getAssetsPackId();
            if (packId != null && !ContentPacksManager.getInstance().getInstaller().isInstalled(packId)) {
                if (!NetworkUtil.isConnected(this)) {
                    Toast.makeText(this, getText(com.ixneren.contentpacks.lib.R.string.e), Toast.LENGTH_SHORT).show();
                    return;
                }

                installContentPack(packId, index);
            } else {
                Collage collage = editorView.getCollage();
                applyTemplate(collage, template);

                editorView.setCollage(collage, false);
                editorView.pushUndoState();
            }
        }
    }

    private boolean isDefaultCornersPanelVisible() {
        return defaultCornersPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the collage rectangle in screen coordinates as the activity result under "cr". The
     * editor's rect is offset by the view's position on screen; for example, rect (10, 20, 110,
     * 120) in a view at (0, 200) becomes (10, 220, 110, 320).
     */
    public void setResultWithCollageRect() {
        Intent resultIntent = new Intent();
        Rect collageRect = editorView.getCollageRect();
        int[] viewPosition = new int[2];
        editorView.getLocationOnScreen(viewPosition);
        Rect absoluteCollageRect = new Rect(collageRect);
        absoluteCollageRect.offset(viewPosition[0], viewPosition[1]);
        resultIntent.putExtra("cr", absoluteCollageRect);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    private boolean isShapePanelVisible() {
        return shapePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Asks for confirmation, then renders the collage at the wallpaper manager's desired width and
     * sets it as wallpaper. The render runs on exportExecutor, so it waits behind any running
     * export. The options menu stays disabled until it finishes, and a failure shows a toast.
     */
    private void setAsWallpaper() {
        Builder builder = new Builder(this);
        builder.setTitle(R.string.i);
        builder.setNegativeButton(getString(android.R.string.no), null);
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            WallpaperManager wpManager = WallpaperManager.getInstance(EditorActivity.this);
                            int width = wpManager.getDesiredMinimumWidth();
                            // 0 or less: no desired width, so the display's width is used.
                            if (width <= 0) {
                                width = AndroidUtil.getScreenSize(EditorActivity.this).x;
                            }
                            // Debug message only; it is not logged.
                            new StringBuilder().append("wallpaper returned: ").append(width);
                            CollageRenderer collageRenderer = new CollageRenderer();
                            wpManager.setBitmap(collageRenderer.renderCollage(EditorActivity.this, editorView.getCollage(), width, 0,
                                    Files.getDocumentDir(EditorActivity.this, collageId), layouts,
                                    backgroundShapes, frames, textures, stickerProvider, null));

                            return true;
                        } catch (Throwable t) {
                            Log.error("Editor", "failed setting wallpaper.", t);
                        }
                        return false;
                    }

                    @Override
                    protected void onPreExecute() {
                        // onPreExecute runs on the main thread before the render, so the options
                        // menu is disabled before any work starts.
                        setMenuEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        setMenuEnabled(true);
                        if (!result.booleanValue()) {
                            Toast.makeText(EditorActivity.this, getString(R.string.u), Toast.LENGTH_LONG).show();
                        }
                    }
                }.executeOnExecutor(exportExecutor);
            }
        });
        builder.show();
    }

    private boolean isImageCornersPanelVisible() {
        return imageCornersPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * With zero or one image the controls are GONE; from two images on they are shown.
     */
    private void updateMultiImageControls(int numberOfImages) {
        multiImageControls.setVisibility(numberOfImages <= 1 ? View.GONE : View.VISIBLE);
    }

    private boolean isLayoutPanelVisible() {
        return layoutIconList.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills the template strip with the templates for a photo count. With none, the strip is set
     * to GONE; this method never sets it back to visible.
     */
    private void updateTemplateIcons(int selectedPhotosCount) {
        List<CollageTemplate> templates = collageTemplates.findTemplates(selectedPhotosCount, null, layouts, this);
        if (templates.isEmpty()) {
            templateIconList.setVisibility(View.GONE);
        } else {
            int[] iconResIds = new int[templates.size()];
            int index = 0;
            for (CollageTemplate collageTemplate : templates) {
                iconResIds[index] = collageTemplate.getIconResourceId();
                index++;
            }
            templateIconList.setIcons(iconResIds);
        }
    }

    private boolean isSpacingPanelVisible() {
        return spacingPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * True when the collage must be written: embedded-mode documents and documents whose image
     * paths were rewritten count as unsaved even without edits.
     */
    private boolean hasUnsavedChanges() {
        return embeddedMode || editorView.hasUnsavedChanges() || hasCopiedLocalImages;
    }

    private boolean isSoundPanelVisible() {
        return soundPanel.getVisibility() == View.VISIBLE;
    }

    private void showImageDebugInfo() {
        AndroidUtil.showMessage(this, "Image debug info", "Image{" +
                "centerXRatio=" + selectedImage.getCenterXRatio() +
                ", centerYRatio=" + selectedImage.getCenterYRatio() +
                ", widthRatio=" + selectedImage.getWidthRatio() +
                ", rotate=" + selectedImage.getRotate() +
                ", layer=" + selectedImage.getLayer() +
                ", crop=" + selectedImage.getCrop() +
                ", naturalRotate=" + selectedImage.getNaturalRotate() +
                ", type=" + selectedImage.getType() +
                ", tags=" + selectedImage.getTags() +
                ", filePath='" + selectedImage.getPath() + '\'' +
                ", extraProperties='" + selectedImage.getExtraProperties() + '\'' +
                ", isWidthRatioManual=" + selectedImage.isWidthRatioManual() +
                ", isMirrored=" + selectedImage.isMirrored() +
                ", roundCornerFactor=" + selectedImage.getRoundCornerFactor() +
                ", borderWidthRatio=" + selectedImage.getBorderWidthRatio() +
                ", borderColor=" + selectedImage.getBorderColor() +
                ", filterId='" + selectedImage.getFilterId() + '\'' +
                ", filteredPath='" + selectedImage.getFilteredPath() + '\'' +
                '}');
    }

    private boolean isStickersPanelVisible() {
        return stickersPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves one item from the inflated menu layout into imageMenu when include is true, and routes
     * its clicks to onClick. The item is removed from the inflated layout first because a view can
     * have only one parent. Items left out stay in the discarded layout.
     */
    private void addMenuItem(ViewGroup layout, int resId, boolean include) {
        if (include == false) {
            return;
        }
        View menuItem = layout.findViewById(resId);
        layout.removeView(menuItem);
        imageMenu.addView(menuItem);
        menuItem.setOnClickListener(this);
    }

    private boolean isBackgroundPanelVisible() {
        return swapPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Records a floating image as the menu target; the bounds are truncated to whole pixels for
     * placement.
     */
    void showImageMenuForFloatingImage(Image image, float minX, float minY, float maxX, float maxY) {
        editingFloatingImage = true;
        selectedImage = image;
        showImageMenuAt((int) minX, (int) minY, (int) maxX, (int) maxY);
    }

    /**
     * Turns an image into a loosely placed floating image: a random centre between 0.2 and 0.8 on
     * each axis, a random width ratio between 0.3 and 0.6, and a rotation within 45 degrees of its
     * natural rotation. Example: natural rotation 90 gives an angle between 45 and 135.
     */
    private void addRandomizedFloatingImage(Collage collage, Image image) {
        collage.addFloatingImage(image);
        image.setCenterXRatio(Range2F.map(0, 1, (float) Math.random(), 0.2f, 0.8f));
        image.setCenterYRatio(Range2F.map(0, 1, (float) Math.random(), 0.2f, 0.8f));
        image.setWidthRatio(Range2F.map(0, 1, (float) Math.random(), 0.3f, 0.6f), false);
        float naturalRotate = image.getNaturalRotate();
        image.setRotate(Range2F.map(0, 1, (float) Math.random(), naturalRotate - 45, naturalRotate + 45));
    }

    private boolean isTemplatePanelVisible() {
        return templateIconList.getVisibility() == View.VISIBLE;
    }

    /**
     * Slides a panel up into view, doing nothing when it is already visible. hideAllPanels first
     * closes every other panel and the player. The bottom margin is set to the panel's height,
     * taken from its last layout, so bottomPanel sits above the panel, and bottomPanel stays
     * hidden until the 200 ms slide ends.
     */
    private void showPanel(final View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            return;
        }

        hideAllPanels();
        bottomPanelParams.setMargins(0, 0, 0, panel.getHeight());
        bottomPanel.requestLayout();

        bottomPanel.setVisibility(View.INVISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, panel.getHeight(), 0);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomPanel.setVisibility(View.VISIBLE);
            }
        });

        panel.startAnimation(translateAnimation);
        // The panel is made visible right after the animation starts, so it appears from its
        // offset position rather than popping in.
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Merges a template into the user's collage and returns false only when the template's asset
     * pack is not installed. It marks the collage as from a template and removes floating images
     * from an earlier template. It then moves photos between holes and floating images when
     * exactly one of the two layouts has holes, rescales hole-image widths to the template holes,
     * and switches to the template layout. Background, spacing, border and corner settings are
     * copied, per-image border overrides are cleared, and the template's own floating images are
     * added.
     */
    private boolean applyTemplate(Collage collage, CollageTemplate template) {
        if (template.getAssetsPackId() != null) {
            String packId = template.getAssetsPackId();
            if (!ContentPacksManager.getInstance().getInstaller().isInstalled(packId)) {
                HandledExceptionLoggerFactory.getLogger().logMessage("" + packId + " was just installed but the installer denies it!");
                return false;
            }
        }

        // The flag is set before anything else so that every return path after the pack check
        // leaves a template collage.
        collage.setFromTemplate(true);
        Collage templateCollage = template.getCollage(this);
        Layout templateLayout = layouts.getLayoutOf(templateCollage);
        boolean listNeedsRefresh = false;
        // Remove floating images added by a previous template
        for (int i = collage.getFloatingImages().size() - 1; i >= 0; i--) {
            if (collage.getFloatingImages().get(i).hasTag("from_template")) {
                collage.getFloatingImages().remove(i);
            }
        }

        if (templateLayout != null) {
            // A template without holes while photos sit in holes: every hole photo becomes a
            // randomly placed floating image. listNeedsRefresh is worked out before the move, so
            // it is true only when floating images already remained after the template cleanup.
            if (templateLayout.getHoles().isEmpty() && !collage.getImagesInHoles().isEmpty()) {
                listNeedsRefresh = collage.getFloatingImages().size() > 0;
                while (collage.getImagesInHoles().size() > 0) {
                    addRandomizedFloatingImage(collage, collage.getImagesInHoles().remove(0));
                }
            } else if (!templateLayout.getHoles().isEmpty() && collage.getImagesInHoles().isEmpty()) {
                // A template with holes while none are filled: untagged floating photos are moved
                // into holes in list order, turned back to their natural rotation, centred and set
                // to cover, until the template's hole count is reached. The index is stepped back
                // after each removal so the next element is not skipped.
                for (int i = 0; i < collage.getFloatingImages().size(); i++) {
                    Image image = collage.getFloatingImages().get(i);
                    if (!image.hasTag("from_template") && image.getType() == Image.TYPE_PHOTO) {
                        image.setRotate(image.getNaturalRotate());
                        image.setCenterXRatio(0.5f);
                        image.setCenterYRatio(0.5f);
                        image.setWidthRatio(0, false);
                        collage.addImageInHole(image);
                        collage.getFloatingImages().remove(i);
                        i--;
                        if (collage.getImagesInHoles().size() == templateLayout.getHoles().size()) {
                            break;
                        }
                    }
                }
            }

            // The collage's layout id has not changed yet, so currentLayout is still the old
            // layout. Widths set by hand are scaled by old hole width / template hole width; for
            // example, 1.2 with holes 0.5 and 0.25 wide becomes 2.4. Other widths return to 0.
            Layout currentLayout = layouts.getLayoutOf(collage);
            for (int i = 0; i < Math.min(collage.getImagesInHoles().size(), currentLayout.getHoles().size()); i++) {
                Hole currentHole = currentLayout.getHoles().get(i);
                Hole templateHole = templateLayout.getHoles().get(i);
                Image image = collage.getImagesInHoles().get(i);

                if (image.isWidthRatioManual()) {
                    image.setWidthRatio(image.getWidthRatio() * currentHole.getWidth() / templateHole.getWidth(), true);
                } else {
                    image.setWidthRatio(0, false);
                }
            }

            collage.setLayoutId(templateLayout.getId());
        }

        // Background colour is copied only when non-zero and texture only when non-null, but shape
        // and frame ids are copied always, including null.
        if (templateCollage.getBackground() != null) {
            Background background = templateCollage.getBackground();
            if (background.getColor() != 0) {
                collage.getBackground().setColor(background.getColor());
            }

            if (background.getTextureId() != null) {
                collage.getBackground().setTexture(background.getTextureId());
            }

            collage.getBackground().setShapeId(background.getShapeId());
            collage.getBackground().setFrameId(background.getFrameId());
        }

        // Spacing, border and corner settings are copied unless the template layout exists and has
        // no holes; with a null template layout they are copied as well.
        if (templateLayout == null || !templateLayout.getHoles().isEmpty()) {
            collage.setAreaShrinkFactor(templateCollage.getAreaShrinkFactor());
            collage.setMarginFactor(templateCollage.getMarginFactor());
            collage.setBorderWidthRatio(templateCollage.getBorderWidthRatio());
            collage.setBorderColor(templateCollage.getBorderColor());
            collage.setRoundCornerFactor(templateCollage.getRoundCornerFactor());
        }

        // Per-image border overrides are cleared so the template's collage-wide border applies to
        // every hole.
        for (int i = 0; i < collage.getImagesInHoles().size(); i++) {
            Image image = collage.getImagesInHoles().get(i);
            image.setBorderWidthRatio(null);
            image.setBorderColor(null);
        }

        for (Image image : templateCollage.getFloatingImages()) {
            // Template text images that have no file yet are rendered to a PNG in the document
            // directory first, so they have a path to draw from.
            if (image.getType() == Image.TYPE_TEXT && image.getPath() == null) {
                renderTextImage(image);
            }
            collage.addFloatingImage(image);
        }

        if (listNeedsRefresh) {
            int selectedCount = 0;
            for (Image image : collage.getFloatingImages()) {
                if (image.getType() == Image.TYPE_PHOTO) {
                    selectedCount++;
                }
            }
            // With the photos now floating, the layout icons are rebuilt from the floating photo
            // count combined with layouts.getMaxHoleCount().
            updateLayoutIcons(MathF.min(selectedCount, layouts.getMaxHoleCount()));
        }

        // The clear and adjust tools are hidden in template mode; resetBackground and
        // clearTemplateState show them again.
        setIconVisible(replaceIconProvider, !collage.getImagesInHoles().isEmpty());
        setIconVisible(clearIconProvider, false);
        setIconVisible(adjustIconProvider, false);

        return true;
    }

    private boolean isImageMenuVisible() {
        return imageMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the animation panel with the current style selected. The icons are built once, on
     * first open, from movieAnimationStyles. The first style whose animation id equals the
     * collage's is marked selected.
     */
    private void showAnimationPanel() {
        List<MovieAnimationStyle> movieAnimationStyleList = movieAnimationStyles.getStyles();

        if (animationIconList.getNumberOfIcons() == 0) {
            List<IconProvider> iconProviders = new ArrayList<>();
            for (MovieAnimationStyle style : movieAnimationStyleList) {
                iconProviders.add(new IconProvider(style.getIconResId(), style.getLabelResId()));
            }
            animationIconList.setIcons(iconProviders);
        }

        String selectedAnimationId = editorView.getCollageAnimationId();
        for (int i = 0; i < movieAnimationStyleList.size(); i++) {
            if (selectedAnimationId.equals(movieAnimationStyleList.get(i).getAnimationId())) {
                animationIconList.setSelectedIndex(i);
                break;
            }
        }

        showPanel(animationIconList);
        selectIconByDrawable(R.drawable.v);
    }

    /**
     * Makes each non-sticker image refer to a copy inside the document directory. A "file:" path
     * is relative to that directory and is resolved first; for example, "file:abc.jpg" becomes the
     * directory path joined with "abc.jpg". When the copier returns a different path, the image's
     * path is rewritten. The return value tells onCreate whether anything changed, which feeds
     * hasCopiedLocalImages.
     */
    private boolean copyImagesToLocal(Collage collage) {
        Log.info("Possibly changing to local copies of images.");
        List<Image> allImages = new LinkedList<>();
        allImages.addAll(collage.getFloatingImages());
        allImages.addAll(collage.getImagesInHoles());
        String documentDirPath = Files.getDocumentDir(this, collageId);
        boolean collageHasChanged = false;

        for (Image image : allImages) {
            String path = image.getPath();
            if (path.startsWith("sticker:")) {
                continue;
            }
            if (path.startsWith("file:")) {
                path = FileUtil.joinPath(documentDirPath, path.substring(5));
            }

            String newPath = NonDocumentImagesCopier.copyToDocument(path, documentDirPath, Files.createTmpPath(this));
            if (newPath != null && !newPath.equals(path)) {
                // Debug message only; it is not logged.
                new StringBuilder().append("Changing old path: ").append(image.getPath()).append(" to new path: ")
                        .append(newPath);
                image.setPath(newPath);
                collageHasChanged = true;
            }
        }

        return collageHasChanged;
    }

    /**
     * Loads a sound into the movie player by id, from a resource or from the file path the library
     * gives, and optionally shows the player. A new Sounds instance is made on each call. An
     * unknown id leaves the player's sound unchanged and only the showPlayer step runs.
     */
    private void playSound(String soundId, boolean showPlayer) {
        Sounds soundsLibrary = new Sounds(this);
        Sound sound = soundsLibrary.getById(soundId);
        if (sound != null) {
            AssetUri assetUri = sound.getUri();

            if (assetUri.isFromResources()) {
                moviePlayer.setSoundResource(assetUri.getResourceId(this));
            } else {
                String soundPath = soundsLibrary.getSoundPath(this, soundId);
                // Debug message only; it is not logged.
                new StringBuilder().append("SOUNDPATH RETURNED: ").append(soundId).append(" -> ").append(soundPath);
                moviePlayer.setSoundUri(Uri.fromFile(new File(soundPath)));
            }
        }
        if (showPlayer) {
            showMoviePlayer();
        }
    }

    private void showTexturePanel() {
        // The icons are rebuilt only when the count differs from the listed textures + 3. The three
        // fixed entries must stay first and stay three, to match selectBackgroundFill.
        List<Texture> textureList = textures.getAll(this);
        if (backgroundFillIconList.getNumberOfIcons() != textureList.size() + 3) {
            List<IconProvider> iconProviders = new ArrayList<>(textureList.size() + 3);
            // Slot 0 is the labelled no-background entry with centred scaling; slots 1 and 2 are
            // the colour and photo entries, as selectBackgroundFill expects.
            IconProvider bgFillIconProvider = new IconProvider(R.drawable.x);
            bgFillIconProvider.setLabel(getString(R.string.Q));
            bgFillIconProvider.setScaleType(ScaleType.CENTER);
            iconProviders.add(bgFillIconProvider);
            iconProviders.add(new IconProvider(R.drawable.a));
            iconProviders.add(new IconProvider(R.drawable.K));

            for (Texture texture : textureList) {
                if (texture.getImageResId() == 0) {
                    iconProviders.add(new IconProvider(textures.getDisplayName(this, texture.getId())));
                } else {
                    iconProviders.add(new IconProvider(texture.getImageResId()));
                }
            }

            backgroundFillIconList.setIcons(iconProviders);
        }

        showPanel(texturePanel);
        selectIconByDrawable(R.drawable.A);
    }

    /**
     * Package-private entry point for closing the image menu from outside this class.
     */
    void dismissImageMenu() {
        hideImageMenuIfVisible();
    }

    /**
     * Selects the first main icon with the given drawable. When the current toolbar has no such
     * icon the selection is cleared to -1; for example, the default toolbar has no sound icon.
     */
    private void selectIconByDrawable(int resId) {
        for (int i = 0; i < mainIconList.getNumberOfIcons(); i++) {
            if (mainIconList.getIcon(i).getDrawableResId() == resId) {
                mainIconList.setSelectedIndex(i);
                return;
            }
        }
        mainIconList.setSelectedIndex(-1);
    }

    /**
     * Shows the collage-wide corner and border sliders. Each bar is looked up and wired on first
     * use only. During a drag the value is applied with false, and with true when the drag ends.
     * Round corners span 0 to 1 and border width 0 to 0.075 across the bar's 0 to 1000 range. The
     * bars are then set from the current collage values before the panel opens.
     */
    private void showDefaultCornersPanel() {
        if (defaultRoundCornerSeekBar == null) {
            defaultRoundCornerSeekBar = (SeekBar) findViewById(R.id.X);
            defaultRoundCornerSeekBar.setMax(1000);
            defaultRoundCornerSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 1f);
                    editorView.setRoundCornerFactor(value, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 1f);
                    editorView.setRoundCornerFactor(value, false);
                }
            });
        }

        if (defaultBorderWidthSeekBar == null) {
            defaultBorderWidthSeekBar = (SeekBar) findViewById(R.id.Y);
            defaultBorderWidthSeekBar.setMax(1000);
            defaultBorderWidthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only the border-width listener checks suppressSeekListener; the round-corner
                    // bar has no such guard.
                    if (!suppressSeekListener) {
                        float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 0.075f);
                        editorView.setBorderWidthRatio(value, true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (!suppressSeekListener) {
                        float value = Range2F.map(0, 1000, progress, 0f, 0.075f);
                        editorView.setBorderWidthRatio(value, false);
                    }
                }
            });
        }

        int value;
        // The factor is mapped back onto 0 to 1000 and truncated to an int, so a factor of 1 puts
        // the bar at its maximum 1000.
        value = (int) Range2F.map(0f, 1f, editorView.getDefaultRoundCornerFactor(), 0, 1000);
        defaultRoundCornerSeekBar.setProgress(value);

        value = (int) Range2F.map(0f, 0.075f, editorView.getDefaultBorderWidthRatio(), 0, 1000);
        // Guarded so that the progress change triggered by setProgress is not sent back to the
        // editor as a border-width change.
        suppressSeekListener = true;
        defaultBorderWidthSeekBar.setProgress(value);
        suppressSeekListener = false;

        showPanel(defaultCornersPanel);
        selectIconByDrawable(R.drawable.w);
    }

    private void clearIconSelection() {
        mainIconList.setSelectedIndex(-1);
    }

    /**
     * Hides the "more frames" button unless the boolean resource is true or the screen is in
     * landscape, and a frames pack is available. This method only ever hides the button.
     */
    private void setupFramesButton() {
        boolean showDownloadButton = getResources().getBoolean(R.bool.a) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        showDownloadButton &= ContentPacksManager.getInstance().getPacksRegistry().hasPacksOfType("frames");
        if (!showDownloadButton) {
            findViewById(R.id.T).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the shape strip on every open, in the order selectBackgroundShape decodes: slot 0
     * is the first background shape with the no-frame label, then one slot per frame, then the
     * remaining shapes from index 1. Each frame uses its file path when it has one, else its
     * resource id.
     */
    private void showShapePanel() {
        backgroundShapeIconList.removeAllIcons();
        BackgroundShape bgShape = backgroundShapes.getAt(0);
        final IconProvider bgFillIconProvider = new IconProvider(bgShape.getIconResId());
        bgFillIconProvider.setLabel(getString(R.string.Q));
        bgFillIconProvider.setScaleType(ScaleType.CENTER);
        backgroundShapeIconList.addIcon(bgFillIconProvider);

        for (Frame frame : frames.getAll()) {
            String frameDrawablePath = frames.getFrameName(this, frame.getId());
            if (frameDrawablePath == null) {
                backgroundShapeIconList.addIcon(frames.getResId(this, frame.getId()));
            } else {
                backgroundShapeIconList.addIcon(frameDrawablePath);
            }
        }

        for (int i = 1; i < backgroundShapes.count(); i++) {
            bgShape = backgroundShapes.getAt(i);
            backgroundShapeIconList.addIcon(bgShape.getIconResId());
        }

        showPanel(shapePanel);
        selectIconByDrawable(R.drawable.B);
    }

    /**
     * Leaves template mode in the editor. A texture that no longer exists or is hidden falls back
     * to the default texture, template-tagged floating images are removed, and the clear and
     * adjust tools are shown again as the collage allows.
     */
    private void resetBackground() {
        String textureId = editorView.getCollage().getBackground().getTextureId();
        if (textureId != null) {
            Texture texture = textures.getById(this, textureId);
            if (texture == null || texture.isHidden()) {
                textureId = textures.getDefaultTexture().getId();
                editorView.setBackgroundTexture(textureId, false);
            }
        }

        editorView.removeFloatingImagesWithTag("from_template", false);
        editorView.setFromTemplate(false, false);

        setIconVisible(clearIconProvider, true);
        setIconVisible(adjustIconProvider, editorView.getNumberOfHoleImages() > 0);
    }

    /**
     * Same rule as setupFramesButton, for the "more textures" button and texture packs.
     */
    private void setupTexturesButton() {
        boolean showDownloadButton = getResources().getBoolean(R.bool.a) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        showDownloadButton &= ContentPacksManager.getInstance().getPacksRegistry().hasPacksOfType("textures");
        if (!showDownloadButton) {
            findViewById(R.id.U).setVisibility(View.GONE);
        }
    }

    /**
     * Shows per-image corner and border sliders for selectedImage. The panel opens first, then the
     * bars are wired once and set. Values come from the image when it has its own, else photos use
     * the collage default and other types 0. The border range here is 0 to 0.15 against 0 to 0.075
     * for the collage-wide bar.
     */
    private void showImageCornersPanel() {
        showPanel(imageCornersPanel);

        if (imageBorderWidthSeekBar == null) {
            imageBorderWidthSeekBar = (SeekBar) findViewById(R.id.d0);
            imageBorderWidthSeekBar.setMax(1000);
            imageBorderWidthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Each change goes to selectedImage as it is when the listener fires, so a
                    // drag after the menu target changes edits the new target.
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 0.15f);
                    editorView.setImageBorderWidthRatio(selectedImage, value, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    float value = Range2F.map(0, 1000, progress, 0f, 0.15f);
                    editorView.setImageBorderWidthRatio(selectedImage, value, false);
                }
            });
        }

        if (imageRoundCornerSeekBar == null) {
            imageRoundCornerSeekBar = (SeekBar) findViewById(R.id.c0);
            imageRoundCornerSeekBar.setMax(1000);
            imageRoundCornerSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 1f);
                    editorView.setImageRoundCornerFactor(selectedImage, value, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 1f);
                    editorView.setImageRoundCornerFactor(selectedImage, value, false);
                }
            });
        }

        float roundCornerFactor;
        if (selectedImage.hasRoundCornerFactor()) {
            roundCornerFactor = selectedImage.getRoundCornerFactor();
        } else {
            if (selectedImage.getType() == Image.TYPE_PHOTO) {
                roundCornerFactor = editorView.getDefaultRoundCornerFactor();
            } else {
                roundCornerFactor = 0;
            }
        }

        int value = (int) Range2F.map(0f, 1f, roundCornerFactor, 0, 1000);
        imageRoundCornerSeekBar.setProgress(value);

        float borderWidthRatio;
        if (selectedImage.hasBorderWidthRatio()) {
            borderWidthRatio = selectedImage.getBorderWidthRatio();
        } else {
            if (selectedImage.getType() == Image.TYPE_PHOTO) {
                borderWidthRatio = editorView.getDefaultBorderWidthRatio();
            } else {
                borderWidthRatio = 0;
            }
        }

        value = (int) Range2F.map(0f, 0.15f, borderWidthRatio, 0, 1000);
        imageBorderWidthSeekBar.setProgress(value);
    }

    /**
     * Same cleanup as resetBackground, applied to a Collage object directly rather than through
     * the editor. updateImagesFromPaths uses it while rebuilding a collage that is handed to the
     * editor afterwards.
     */
    private void clearTemplateState(Collage collage) {
        String textureId = collage.getBackground().getTextureId();
        if (textureId != null) {
            Texture texture = textures.getById(this, textureId);
            if (texture == null || texture.isHidden()) {
                textureId = textures.getDefaultTexture().getId();
                collage.getBackground().setTexture(textureId);
            }
        }

        for (int i = collage.getFloatingImages().size() - 1; i >= 0; i--) {
            if (collage.getFloatingImages().get(i).hasTag("from_template")) {
                collage.getFloatingImages().remove(i);
            }
        }

        collage.setFromTemplate(false);

        setIconVisible(clearIconProvider, true);
        setIconVisible(adjustIconProvider, !collage.getImagesInHoles().isEmpty());
    }

    /**
     * Mirroring is handled by the editor; the menu is closed first.
     */
    private void mirrorSelectedImage() {
        hideImageMenuIfVisible();
        editorView.toggleMirror(selectedImage, true);
    }

    /**
     * Icons are refreshed for the current count before the panel opens, and the strip scrolls to
     * the collage's layout using findLayoutIndex.
     */
    private void showLayoutPanel() {
        updateLayoutIcons(getLayoutCount());
        showPanel(layoutIconList);
        layoutIconList.scrollToIcon(findLayoutIndex(editorView.getCollage()));
        selectIconByDrawable(R.drawable.D);
    }

    /**
     * Always stops the movie player, even when the player view is already hidden. When it is
     * visible, the play control is restored (the button in the video app, the play icon
     * otherwise). The view is then hidden either at once or after a 200 ms fade, and its playback
     * stops at the same moment.
     */
    private void hideMoviePlayer(boolean withAnimation) {
        stopMoviePlayer();
        if (!isMoviePlayerVisible()) {
            return;
        }

        if (isVideoApp) {
            playStopButton.setState(PlayStopButton.State.PLAY);
        } else {
            mainIconList.setIcon(findPlayIconIndex(), playIconProvider);
        }

        if (!withAnimation) {
            moviePlayerView.setVisibility(View.GONE);
            moviePlayerView.stopPlaying();
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(200);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    moviePlayerView.setVisibility(View.GONE);
                    moviePlayerView.stopPlaying();
                }
            });
            moviePlayerView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Starts an export: 0 for a photo and 1 for a video, as onPostExecute reads them. Without room
     * to share it only shows an error. Otherwise the progress overlay appears, panels close, the
     * options menu is disabled, and the editor is hidden and its bitmaps released until
     * onPostExecute or onBackPressed shows it and reloads them.
     */
    private void exportCollage(int mediaType) {
        if (!ShareUtils.hasRoomToShare()) {
            ShareUtils.showShareError(this);
            return;
        }
        showExportProgress(R.string.b0);
        hideAllPanels();
        setMenuEnabled(false);
        editorView.setVisibility(View.GONE);
        editorView.releaseBitmaps();

        // The task runs on exportExecutor, so it waits behind any wallpaper render already queued.
        exportTask = new ExportCollageTask(mediaType);
        exportTask.executeOnExecutor(exportExecutor);
    }

    /**
     * Same lazy wiring and drag/stop pattern as the corner sliders, for area shrink (0 to 0.5) and
     * margin (0 to 1).
     */
    private void showSpacingPanelWithSliders() {
        if (areaShrinkSeekBar == null) {
            areaShrinkSeekBar = (SeekBar) findViewById(R.id.g0);
            areaShrinkSeekBar.setMax(1000);
            areaShrinkSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 0.5f);
                    editorView.setAreaShrinkFactor(value, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 0.5f);
                    editorView.setAreaShrinkFactor(value, false);
                }
            });
        }
        if (marginSeekBar == null) {
            marginSeekBar = (SeekBar) findViewById(R.id.h0);
            marginSeekBar.setMax(1000);
            marginSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 1f);
                    editorView.setMarginFactor(value, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    float value = Range2F.map(0, 1000, seekBar.getProgress(), 0f, 1f);
                    editorView.setMarginFactor(value, false);
                }
            });
        }

        areaShrinkSeekBar.setProgress((int) Range2F.map(0f, 0.5f, editorView.getAreaShrinkFactor(), 0, 1000));
        marginSeekBar.setProgress((int) Range2F.map(0f, 1f, editorView.getMarginFactor(), 0, 1000));

        showPanel(spacingPanel);
        selectIconByDrawable(R.drawable.E);
    }

    /**
     * Dismisses and forgets the share dialog; safe to call when none is open.
     */
    private void dismissShareDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    private void showStickersPanel() {
        showPanel(stickersPanel);
        selectIconByDrawable(R.drawable.O);
    }

    /**
     * Only opens the panel; swapHoleImages turns swap mode on and hideSwapPanel turns it off.
     */
    private void showSwapPanel() {
        showPanel(swapPanel);
    }

    /**
     * Opens the crop screen for selectedImage. The effective path is resolved against the document
     * directory, and the natural rotation and any existing crop are passed under short keys so the
     * crop screen starts from the current crop. The result returns under 102 to onCropResult.
     */
    private void cropSelectedImage() {
        hideImageMenuIfVisible();
        Intent intent = new Intent(this, CropActivity.class);
        String effectivePath = selectedImage.getEffectivePath();
        intent.putExtra("fp", ImageLoader.resolvePath(effectivePath, Files.getDocumentDir(this, collageId)));

        Crop crop = selectedImage.getCrop();

        intent.putExtra("nr", selectedImage.getNaturalRotate());
        if (crop != null) {
            intent.putExtra("sp", crop.getSerializedPath());
            intent.putExtra("x", crop.getImageCenterX());
            intent.putExtra("y", crop.getImageCenterY());
            intent.putExtra("s", crop.getImageScale());
            intent.putExtra("r", crop.getImageRotate());
        }

        startActivityForResult(intent, 102);
    }

    /**
     * Builds a Crop from the returned extras; missing values default to centre 0.5, 0.5, scale 1
     * and rotation 0. The crop is applied to selectedImage.
     */
    private void onCropResult(Intent data) {
        String cropData = data.getStringExtra("sp");
        float centerX = data.getFloatExtra("x", 0.5f);
        float centerY = data.getFloatExtra("y", 0.5f);
        float scale = data.getFloatExtra("s", 1f);
        float rotate = data.getFloatExtra("r", 0f);
        Crop crop = new Crop(cropData, centerX, centerY, scale, rotate);
        editorView.setImageCrop(selectedImage, crop, true);
    }

    private void showTemplatePanel() {
        updateLayoutIcons(getLayoutCount());
        showPanel(templateIconList);
        selectIconByDrawable(R.drawable.Q);
    }

    /**
     * Clones selectedImage and adds the clone as a new floating image, centred at random between
     * 0.4 and 0.6 on each axis. The menu offers this only for floating non-photo images.
     */
    private void duplicateSelectedImage() {
        hideImageMenuIfVisible();
        Image newImage = selectedImage.clone();

        float centerX = Range2F.map(0, 1, (float) Math.random(), 0.4f, 0.6f);
        float centerY = Range2F.map(0, 1, (float) Math.random(), 0.4f, 0.6f);

        newImage.setCenterXRatio(centerX);
        newImage.setCenterYRatio(centerY);
        this.editorView.addFloatingImage(newImage, true, true);
    }

    /**
     * Handles the result of the import started by onSoundPicked. The import runs in the
     * background; on success the temporary file is deleted and the library reloaded. Afterwards,
     * unless the activity is gone, the list is refreshed and the new sound selected, or an error
     * message is shown.
     */
    private void onImportSoundResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            final ImportSoundFeature importSoundFeature = Application.getImportSoundFeature();
            final SoundFileInfo soundFileInfo = importSoundFeature.getSoundFileInfo(data);

            new AsyncTask<Void, Void, Boolean>() {
                private int requestCode;
                private String soundId;

                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        soundId = Sounds.importSound(EditorActivity.this, soundFileInfo.getPath(), soundFileInfo.getName(), soundFileInfo.getLengthMillis());
                        FileUtil.deleteRecursively(soundFileInfo.getPath());
                        AnalyticsFactory.getInstance().logEvent("importSound", "OK");
                        Sounds.loadSounds(EditorActivity.this);
                        return true;
                    } catch (UnsupportedEncodingException e) {
                        // The requestCode field carries the id passed to showMessageDialog on
                        // failure: importSoundFeature's request code for an unsupported format,
                        // R.string.s for an I/O error.
                        requestCode = importSoundFeature.getRequestCode();
                        Log.error("Editor", "Unsupported file type: " + soundFileInfo.getPath(), e);
                        AnalyticsFactory.getInstance().logEvent("importSound", "ERROR_unsupported");
                    } catch (IOException e) {
                        requestCode = R.string.s;
                        Log.error("Editor", "Error importing", e);
                        AnalyticsFactory.getInstance().logEvent("importSound", "ERROR_IOException");
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // The task can finish after the activity is destroyed; then no UI is touched.
                    if (AndroidUtil.isActivityDestroyed(EditorActivity.this)) {
                        return;
                    }

                    if (success.booleanValue()) {
                        refreshSoundList();
                        Sound sound = sounds.getById(soundId);
                        selectSound(sound);
                    } else {
                        AndroidUtil.showMessageDialog(EditorActivity.this, R.string.o, requestCode);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Opens selectedImage's original path in an external editor: the app launch intent under 110
     * when Flags.getEnabled() is true, the photo editor under 109 otherwise. Both results end in
     * onPhotoFromGallery.
     */
    private void editSelectedImage() {
        hideImageMenuIfVisible();
        if (Flags.getEnabled()) {
            String path = selectedImage.getPath();
            Intent intent = Application.getInstance().getLaunchIntent(path);
            startActivityForResult(intent, 110);
        } else {
            PhotoEditorIntentHelper.openInPhotoEditor(this, 109, selectedImage.getPath(),
                    CommonAnalyticsConstants.ReferrerSource.PLUGIN_EDIT_CONTEXTUAL);
        }
    }

    /**
     * After the pack screen: reload stickers and sounds and re-check whether the frame and texture
     * download buttons may stay.
     */
    private void onTemplatePacksResult() {
        stickersGrid.reload(this);
        refreshSoundList();
        setupFramesButton();
        setupTexturesButton();
    }

    /**
     * Shows the toolbar tip once, stored under 'h', anchored to the toolbar view whose text is
     * R.string.a. When no such view is found nothing is shown or recorded, so the tip is tried
     * again next time.
     */
    private void showToolbarTip() {
        if (!Prefs.getInstance(this).isTipShown('h')) {
            View anchorView = ToolbarHelper.findViewWithText(toolbar, getString(R.string.a));
            if (anchorView != null) {
                HighlightedViewOverlayTip tip = new HighlightedViewOverlayTip(this);
                tip.setHighlightedView(anchorView, getString(R.string.r0));
                tip.setOnDismissListener(new FullScreenOverlayTip.OnDismissListener() {
                    @Override
                    public void onDismiss(boolean dismissedByUser) {
                        overlayTip = null;
                        Prefs.getInstance(EditorActivity.this).setTipShown('h').savePrefsAsync();
                    }
                });
                overlayTip = tip;
                tip.show();
            }
        }
    }

    /**
     * Runs on the export thread: saves first when there are unsaved changes, so the export matches
     * the saved document, then exports through Files, reporting progress to the callback.
     */
    private CollageExporter.ExportedCollage exportCollageFiles(int mediaType,
            Callbacks.Callback<Integer> progressCallback) throws IOException {
        if (hasUnsavedChanges()) {
            saveCollage();
        }
        return Files.exportCollage(this, collageId, editorView.getCollage(), mediaType, progressCallback);
    }

    /**
     * Resets the bar to 0 and shows the overlay with the given label.
     */
    private void showExportProgress(int labelId) {
        exportProgressText.setText(labelId);
        exportProgressBar.setProgress(0);
        exportOverlay.setVisibility(View.VISIBLE);
    }

    private void editSelectedImageText() {
        hideImageMenuIfVisible();
        editImageText(selectedImage);
    }

    /**
     * Handles the filter screen's result. The editor is always shown and reloaded, because
     * applyFilter hid it and released its bitmaps. On success the filtered file becomes a
     * document-relative "file:" path made of its file name only, for example "/docs/x/abc.png"
     * gives "file:abc.png", and selectedImage is replaced with its original path, that filtered
     * path and the filter id.
     */
    private void onFilterResult(int resultCode, Intent data) {
        editorView.setVisibility(View.VISIBLE);
        editorView.reloadAllImages();
        if (resultCode == RESULT_OK && data != null) {
            String filteredPath = data.getStringExtra("b");
            String filterId = data.getStringExtra("c");

            String relFp;
            if (filteredPath == null) {
                relFp = filteredPath;
            } else {
                relFp = "file:" + filteredPath.substring(filteredPath.lastIndexOf('/') + 1);
            }

            if (selectedImage != null) {
                editorView.replaceImage(selectedImage, selectedImage.getPath(),
                        relFp, filterId, 0, true);
            }
        }
    }

    /**
     * Rebuilds the image menu for selectedImage and places it beside the image bounds. Items are
     * moved from a freshly inflated layout according to image type and whether the image floats.
     * While the menu is open, the editor ignores touches.
     */
    private void showImageMenuAt(int minX, int minY, int maxX, int maxY) {
        imageMenu.removeAllViews();

        ViewGroup menuItems =
                (ViewGroup) getLayoutInflater().inflate(R.layout.f, null);

        boolean isText = selectedImage.getType() == Image.TYPE_TEXT;
        boolean isPhoto = selectedImage.getType() == Image.TYPE_PHOTO;

        addMenuItem(menuItems, R.id.a1,
                true);

        addMenuItem(menuItems, R.id.d1,
                isText);

        // Swap is offered only for a hole image when the collage has more than one hole image,
        // matching what swapHoleImages can do.
        addMenuItem(menuItems, R.id.c1,
                !editingFloatingImage && editorView.getNumberOfHoleImages() > 1);

        addMenuItem(menuItems, R.id.X0,
                isPhoto);

        // Filtering needs a photo and an API level above GINGERBREAD_MR1.
        addMenuItem(menuItems, R.id.Y0,
                isPhoto && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1);

        addMenuItem(menuItems, R.id.U0,
                editingFloatingImage && isPhoto);

        addMenuItem(menuItems, R.id.b1,
                !editingFloatingImage);

        addMenuItem(menuItems, R.id.Z0,
                true);

        addMenuItem(menuItems, R.id.W0,
                editingFloatingImage && !isPhoto);

        // Corners and border are offered for photos, except hole photos in a template collage.
        addMenuItem(menuItems, R.id.S0,
                (editingFloatingImage || !editorView
                        .isFromTemplate()) && isPhoto);

        // The debug info entry is never shown.
        addMenuItem(menuItems, R.id.V0, false);

        RelativeLayout.LayoutParams menuLayoutParams =
                (RelativeLayout.LayoutParams) imageMenu.getLayoutParams();

        imageMenu.measure(0, 0);
        int menuTopMargin;
        int center = editorView.getHeight() / 2;
        // If the image's top edge is below the editor's middle, the menu goes above it (top edge
        // minus the menu's current height); otherwise it goes just under the bottom edge. Example:
        // editor height 1000 and bounds y 600 to 900 put the menu above y 600.
        if (minY > center) {
            menuTopMargin = minY - imageMenu.getHeight();
        } else {
            menuTopMargin = maxY;
        }

        menuLayoutParams.topMargin = menuTopMargin;
        int menuWidth = imageMenu.getMeasuredWidth();
        // Centred on the image horizontally, then clamped to the editor's width. Example: bounds x
        // 100 to 300 and a menu 120 wide give a left margin of 140.
        int menuLeftMargin = (minX + maxX) / 2 - menuWidth / 2;

        if (menuLeftMargin < 0) {
            menuLeftMargin = 0;
        } else if (menuLeftMargin + menuWidth >= editorView.getWidth()) {
            menuLeftMargin = editorView.getWidth() - menuWidth;
        }

        menuLayoutParams.leftMargin = menuLeftMargin;

        imageMenu.setVisibility(View.VISIBLE);
        imageMenu.requestLayout();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        imageMenu.startAnimation(alphaAnimation);

        // Stays on until hideImageMenuIfVisible or endIgnoreTouches turns it off.
        editorView.setIgnoreTouchEvents(true);
    }

    /**
     * onPrepareOptionsMenu applies the flag to every listed item when the menu is rebuilt.
     */
    private void setMenuEnabled(boolean enabled) {
        menuItemsEnabled = enabled;
        supportInvalidateOptionsMenu();
    }

    /**
     * Replaces selectedImage with the file behind the returned URI, passing the rotation
     * difference between the new file and the old natural rotation; for example, old 90 and new 0
     * pass -90. A path that cannot be resolved or does not exist shows a message and is logged.
     */
    private void onPhotoFromGallery(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = AndroidUtil.getPathFromUri(this, uri);

            if (path != null && FileUtil.exists(path)) {
                if (selectedImage != null) {
                    int oldRotation = (int) selectedImage.getNaturalRotate();
                    int newRotation = BitmapHelper.getRotation(path);

                    editorView.replaceImage(selectedImage, path, null, null, newRotation - oldRotation, true);
                }
            } else {
                AndroidUtil.showMessage(this, R.string.x);
                Log.error("Editor", "Failed to find returned file at: " + path);
            }
        }
    }

    /**
     * Shows a tip dialog once per tip key. It is recorded as shown, and the optional listener
     * called, only when dismissed while tipDialog still refers to it.
     */
    private void showTipOnce(char tip, int tipLayoutId, DialogInterface.OnDismissListener onDismissListener) {
        final Prefs prefs = Prefs.getInstance(this);
        if (!prefs.isTipShown(tip)) {
            tipDialog = new TipDialog(this, tipLayoutId);
            tipDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (tipDialog != null) {
                        prefs.setTipShown(tip);
                        prefs.savePrefs();
                        tipDialog = null;
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                        }
                    }
                }
            });
            tipDialog.show();
        }
    }

    /**
     * Items that are missing from the inflated menu are skipped.
     */
    private void setMenuItemEnabled(Menu menu, int itemId) {
        MenuItem menuItem = menu.findItem(itemId);
        if (menuItem != null) {
            menuItem.setEnabled(menuItemsEnabled);
        }
    }

    /**
     * Request 110 (from editSelectedImage) is handled exactly like a gallery result.
     */
    private void onShareResult(int resultCode, Intent data) {
        onPhotoFromGallery(resultCode, data);
    }

    /**
     * Returns the hole-image count when there are hole images. With none, it returns the number of
     * floating photos (type 0) capped at layouts.getMaxHoleCount(); stickers and text never count. For
     * example, 0 hole images and 7 floating photos with a cap of 6 gives 6.
     */
    private int getLayoutCount() {
        int count = editorView.getNumberOfHoleImages();
        if (count == 0) {
            for (Image image : editorView.getCollage().getFloatingImages()) {
                if (image.getType() == Image.TYPE_PHOTO) {
                    count++;
                }
            }
            count = Math.min(count, layouts.getMaxHoleCount());
        }
        return count;
    }

    /**
     * Opens a colour picker for the background. When a colour is chosen on a fullscreen layout
     * with zero margin and zero area shrink, area shrink is set to 0.125 as well;
     * selectBackgroundFill and onPhotosPicked apply the same rule.
     */
    private void showBackgroundColorPicker() {
        colorPickerDialog = new ColorPickerDialog(this, editorView.getCollageBackgroundColor(), new ColorPickerDialog.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                editorView.setBackgroundColor(color, true);
                if (editorView.getCollage().getLayout().isFullscreen() && editorView.getMarginFactor() == 0 && editorView.getAreaShrinkFactor() == 0) {
                    editorView.setAreaShrinkFactor(0.125f, true);
                }
            }
        });
        colorPickerDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                colorPickerDialog = null;
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Texture panel toggle, with the same selection and menu cleanup as the others.
     */
    private void toggleTexturePanel() {
        editorView.clearSelection();
        hideImageMenuIfVisible();

        if (isTexturePanelVisible()) {
            hideTexturePanel();
        } else {
            showTexturePanel();
        }
    }

    /**
     * Returns the position of the collage's sound in the library. When it is not there, a "deleted
     * sound" event is logged and a random position below the sound count is returned; for example,
     * with 10 sounds any of 0 to 9.
     */
    public int findSoundPosition() {
        String soundId = editorView.getCollageSoundId();
        int soundsCount = sounds.getAll().size();

        for (int i = 0; i < soundsCount; i++) {
            Sound sound = sounds.getAt(i);
            String newSoundId = sound.getId();
            if (soundId.equals(newSoundId)) {
                return i;
            }
        }

        AnalyticsFactory.getInstance().logEvent("deletedSoundThatWasUsedInAnotherCollage");
        Log.warning("Editor", "can't find sound, returning random sound.");
        return (int) (Math.random() * soundsCount);
    }

    /**
     * Player callback: swaps the play control to its stop state, mirroring hideMoviePlayer.
     */
    @Override
    public void onMovieStarted(MoviePlayer source) {
        if (isVideoApp) {
            playStopButton.setState(PlayStopButton.State.STOP);
        } else {
            mainIconList.setIcon(findPlayIconIndex(), stopIconProvider);
        }
    }

    /**
     * Closes every panel with its slide and fades out the player. Panels that are already hidden
     * are left alone by slideOutPanel, but swap mode is always turned off.
     */
    void hideAllPanels() {
        hideTexturePanel();
        hideShapePanel();
        hideStickersPanel();
        hideLayoutPanel();
        hideTemplatePanel();
        hideDefaultCornersPanel();
        hideSpacingPanel();
        hideImageCornersPanel();
        hideSwapPanel();
        hideSoundPanel();
        hideAnimationPanel();
        hideMoviePlayer(true);
    }

    /**
     * Applies the animation style at a strip position, marks it selected and starts a preview with
     * the new animation.
     */
    void selectAnimation(int index) {
        hideMoviePlayer(false);
        MovieAnimationStyle movieAnimationStyle = movieAnimationStyles.getStyle(index);
        String animationId = movieAnimationStyle.getAnimationId();

        AnalyticsFactory.getInstance().logEvent("editorAnimationSelected", animationId);
        editorView.setAnimationId(animationId, true);
        animationIconList.setSelectedIndex(index);
        showMoviePlayer();
    }

    /**
     * When a movie ends the player fades out. In the video app the first ending also shows tip
     * 'a', and dismissing it opens the animation panel.
     */
    @Override
    public void onMovieEnded(MoviePlayer source) {
        hideMoviePlayer(true);

        if (isVideoApp && !Prefs.getInstance(this).isTipShown('a')) {
            showTipOnce('a', R.layout.o,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showAnimationPanel();
                        }
                    });
        }
    }

    /**
     * Indices follow the icons built in showTexturePanel: 0 is no background, 1 is the colour
     * picker, 2 is a background photo, and 3 onwards are textures. For example, index 5 selects
     * textures.getAll(this).get(2).
     */
    void selectBackgroundFill(int index) {
        if (index == 0) {
            AnalyticsFactory.getInstance().logEvent("editorBackgroundNoBackground");
            // "No background" is white in the video app and colour 0 elsewhere.
            if (isVideoApp) {
                editorView.setBackgroundColor(Color.WHITE, true);
            } else {
                editorView.setBackgroundColor(0, true);
            }
        } else if (index == 1) {
            AnalyticsFactory.getInstance().logEvent("editorBackgroundOpenColorPicker");
            showBackgroundColorPicker();
        } else if (index == 2) {
            AnalyticsFactory.getInstance().logEvent("editorBackgroundOpenPhotoPicker");
            openPhotoPicker(PhotoPickerMode.BACKGROUND_PHOTO);
        } else {
            List<Texture> textureList = textures.getAll(this);
            // Texture entries start at index 3, as described in this method's comment; the list is
            // fetched again, so it must match the one showTexturePanel used to build the icons.
            Texture texture = textureList.get(index - 3);
            String textureId = texture.getId();

            editorView.setBackgroundTexture(textureId, true);
            AnalyticsFactory.getInstance().logEvent("editorBackgroundTextureSelected", textureId);

            if (editorView.getCollage().getLayout().isFullscreen() && editorView.getMarginFactor() == 0 && editorView.getAreaShrinkFactor() == 0) {
                editorView.setAreaShrinkFactor(0.125f, true);
            }
        }
    }

    /**
     * Player callback: pausing closes the sound and animation panels.
     */
    @Override
    public void onMoviePaused(MoviePlayer source) {
        hideSoundPanel();
        hideAnimationPanel();
    }

    /**
     * Decodes a shape-strip position in the order showShapePanel builds it. 0 is background shape
     * 0 with no frame, 1 to numFrames are frames index - 1, and higher indices are shapes index -
     * numFrames. Example: with 3 frames, index 2 is frame 1 and index 4 is shape 1. Exactly one of
     * shape and frame is non-null when handed to the editor.
     */
    void selectBackgroundShape(int index) {
        Frame frame = null;
        BackgroundShape shape = null;

        int numFrames = frames.getAll().size();

        if (index == 0) {
            AnalyticsFactory.getInstance().logEvent("editorBackgroundShapeSelected", "No Frame");
            shape = backgroundShapes.getAt(0);
        } else if (index < numFrames + 1) {
            frame = frames.getAt(index - 1);
            AnalyticsFactory.getInstance().logEvent("editorBackgroundFrameSelected", frame.getId());
        } else {
            int shapeIndex = index - numFrames;
            AnalyticsFactory.getInstance().logEvent("editorBackgroundShapeSelected", String.valueOf(shapeIndex));
            shape = backgroundShapes.getAt(shapeIndex);
        }

        editorView.setShapeAndFrame(shape, frame, true);
    }

    /**
     * Editor callback after every undo-stack change. An open layout or template strip is
     * refreshed, because the hole count may have changed.
     */
    @Override
    public void onUndoStackChanged() {
        updateUndoRedoState();

        if (isLayoutPanelVisible() || isTemplatePanelVisible()) {
            updateLayoutIcons(getLayoutCount());
        }
    }

    /**
     * Records a hole image as the menu target; the menu then offers hole-only actions such as
     * replace and swap.
     */
    void showImageMenuForHoleImage(Image image, float minX, float minY,
                                   float maxX, float maxY) {
        editingFloatingImage = false;
        selectedImage = image;
        showImageMenuAt((int) minX, (int) minY, (int) maxX, (int) maxY);
    }

    /**
     * Called from outside to end the menu's touch block; touches are re-enabled even when the menu
     * was already hidden.
     */
    void endIgnoreTouches() {
        hideImageMenuIfVisible();
        editorView.setIgnoreTouchEvents(false);
    }

    /**
     * Each request code is checked in its own if, not in an else chain. Text, photos and crop act
     * only on RESULT_OK with data; the other handlers get every result and check it themselves.
     * 107 is the settings screen, after which the banner is removed if banners were turned off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            onTextPicked(data);
        }

        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            onPhotosPicked(data);
        }

        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            onCropResult(data);
        }

        if (requestCode == 103) {
            onFilterResult(resultCode, data);
        }

        if (requestCode == 104) {
            onSoundPicked(resultCode, data);
        }

        if (requestCode == 105) {
            onImportSoundResult(resultCode, data);
        }

        if (requestCode == 108) {
            onTemplatePacksResult();
        }

        if (requestCode == 109) {
            onPhotoFromGallery(resultCode, data);
        }

        if (requestCode == 110) {
            onShareResult(resultCode, data);
        }

        if (requestCode == 107) {
            if (Prefs.getInstance(this).isBannerDisabled() && bannerManager != null) {
                bannerManager.removeBanner(this);
            }
        }
    }

    /**
     * Back closes things in priority order: the overlay tip, then the share dialog, then a running
     * export, then any open panel, image menu or player. Only when none of these applies does it
     * return the collage rect and leave.
     */
    @Override
    public void onBackPressed() {
        if (overlayTip != null && overlayTip.isShowing()) {
            overlayTip.dismiss();
            overlayTip = null;
        } else if (shareDialog != null && shareDialog.isShowing()) {
            dismissShareDialog();
        } else if (exportTask != null) {
            // Cancelling an export undoes what exportCollage and onPreExecute did: the editor is
            // shown and reloaded, the overlay is hidden, the menu is re-enabled and the
            // orientation unlocked.
            editorView.setVisibility(View.VISIBLE);
            editorView.reloadAllImages();

            hideExportOverlay();
            setMenuEnabled(true);
            AndroidUtil.unlockOrientation(this);
            exportTask.cancel(true);
            exportTask = null;
        } else if (isTexturePanelVisible() || isShapePanelVisible() || isStickersPanelVisible()
                || isImageCornersPanelVisible() || isDefaultCornersPanelVisible() || isSpacingPanelVisible()
                || isLayoutPanelVisible() || isTemplatePanelVisible() || isBackgroundPanelVisible()
                || isSoundPanelVisible() || isAnimationPanelVisible() || isImageMenuVisible()
                || isMoviePlayerVisible()) {
            hideAllPanels();
            hideImageMenuIfVisible();
        } else {
            // The screen-space collage rect is set as the result before the activity closes, as
            // the done and home actions also do.
            setResultWithCollageRect();
            super.onBackPressed();
        }
    }

    /**
     * Handles clicks for the image menu items moved in by addMenuItem and for the three panel
     * buttons wired in onCreate, by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a1) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "removeSelectedImage");
            removeSelectedImage();
        } else if (id == R.id.X0) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "editSelectedImage");
            editSelectedImage();
        } else if (id == R.id.W0) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "duplicateSelectedImage");
            duplicateSelectedImage();
        } else if (id == R.id.Z0) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "mirrorSelectedImage");
            mirrorSelectedImage();
        } else if (id == R.id.b1) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "replaceSelectedHoleImage");
            replaceHoleImage();
        } else if (id == R.id.S0) {
            hideImageMenuIfVisible();
            editorView.clearSelection();
            showImageCornersPanel();
        } else if (id == R.id.V0) {
            showImageDebugInfo();
        } else if (id == R.id.d1) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "editSelectedImageText");
            editSelectedImageText();
        } else if (id == R.id.c1) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "swapSelectedImage");
            swapHoleImages();
        } else if (id == R.id.U0) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "cropSelectedImage");
            cropSelectedImage();
        } else if (id == R.id.Y0) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "filterSelectedImage");
            applyFilter();
        } else if (id == R.id.b0) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "openSelectedImageBorderColorPicker");
            showSelectedBorderColorPicker();
        } else if (id == R.id.W) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "openDefaultImageBorderColorPicker");
            showDefaultBorderColorPicker();
        } else if (id == R.id.o0) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "soundPicker");
            hideSoundPanel();
            openSoundPicker();
        }
    }

    /**
     * With more than two hole images the swap panel opens in swap mode. With exactly two they are
     * swapped at once. With fewer nothing happens; the menu only offers swap from two images.
     */
    private void swapHoleImages() {
        hideImageMenuIfVisible();
        if (editorView.getNumberOfHoleImages() > 2) {
            showSwapPanel();
            editorView.setSwapMode(true);
        } else if (editorView.getNumberOfHoleImages() == 2) {
            editorView.playSoundEffect(0);
            editorView.swapHoleImages();
        }
    }

    /**
     * Applies the picker result according to photoPickerMode, then hands the collage back to the
     * editor once. STICKER adds each photo as a floating photo turned up to 45 degrees either way
     * from its natural rotation. REPLACE_PHOTO swaps the first path into selectedImage's hole.
     * BACKGROUND_PHOTO makes the first path the background. PHOTOS either rebuilds the floating
     * photos or goes through updateImagesFromPaths.
     */
    private void onPhotosPicked(Intent data) {
        List<String> selectedImagePaths = data.getStringArrayListExtra("images");
        Collage collage = editorView.getCollage();

        Layout layout = layouts.getLayoutOf(collage);

        if (photoPickerMode == PhotoPickerMode.STICKER) {
            for (String photoPath : selectedImagePaths) {
                Image newFloatingImage = new Image(Image.TYPE_PHOTO, photoPath, null, 5);
                float naturalRotate = BitmapHelper.getRotation(photoPath);
                newFloatingImage.setNaturalRotate(naturalRotate);
                newFloatingImage.setRotate(naturalRotate + Range2F.map(0, 1, (float) Math.random(), -45, 45));
                collage.addFloatingImage(newFloatingImage);
            }
        } else if (photoPickerMode == PhotoPickerMode.REPLACE_PHOTO) {
            if (selectedImage != null && !selectedImagePaths.isEmpty()) {
                String newPath = selectedImagePaths.get(0);

                List<Image> existingImages = collage.getImagesInHoles();
                boolean found = false;
                for (int i = 0; i < existingImages.size() && !found; i++) {
                    Image image = existingImages.get(i);
                    // The hole image is found by reference, and the new image is fitted to the
                    // hole at the same index in the current layout.
                    if (image == selectedImage) {
                        collage.getImagesInHoles().set(i, newHoleImage(newPath, layout.getHoles().get(i)));
                        found = true;
                    }
                }
            }
        } else if (photoPickerMode == PhotoPickerMode.BACKGROUND_PHOTO) {
            if (!selectedImagePaths.isEmpty()) {
                String newPath = selectedImagePaths.get(0);
                Image bgImage = new Image(Image.TYPE_PHOTO, newPath, null, 0.5f, 0.5f, 0, false, 0, 0);
                float naturalRotate = BitmapHelper.getRotation(newPath);
                bgImage.setNaturalRotate(naturalRotate);
                bgImage.setRotate(naturalRotate);
                collage.getBackground().setImage(bgImage);
                // Same rule as the background colour and texture choices: a fullscreen layout with
                // no margin and no shrink gets an area shrink of 0.125.
                if (collage.getLayout().isFullscreen() && collage.getMarginFactor() == 0 && collage.getAreaShrinkFactor() == 0) {
                    collage.setAreaShrinkFactor(0.125f);
                }
            }
        } else {
            // No-hole layout: the floating list is rebuilt in pick order. An image whose path was
            // picked is reused; otherwise a new tilted photo is made. Unmatched non-photo images
            // (stickers, text) are added back at the end, and unpicked photos are dropped.
            // Example: floating [p1, s, p2] and picks [p2, p3] give [p2, p3, s].
            if (layout.getHoles().size() == 0) {
                List<Image> newFloatingImageList = new ArrayList<>(collage.getFloatingImages());
                collage.clearFloatingImages();
                for (String path : selectedImagePaths) {
                    boolean imageFound = false;
                    for (int i = 0; i < newFloatingImageList.size(); i++) {
                        Image image = newFloatingImageList.get(i);
                        // Each reuse removes the candidate, so a path picked twice gets the old
                        // image once and a new image the second time.
                        if (image.getPath().equals(path)) {
                            collage.addFloatingImage(image);
                            newFloatingImageList.remove(i);
                            imageFound = true;
                            break;
                        }
                    }
                    if (!imageFound) {
                        Image newFloatingImage = new Image(Image.TYPE_PHOTO, path, null, 0);
                        collage.addFloatingImage(newFloatingImage);
                        float naturalRotate = BitmapHelper.getRotation(path);
                        newFloatingImage.setNaturalRotate(naturalRotate);
                        newFloatingImage.setRotate(naturalRotate + Range2F.map(0, 1, (float) Math.random(), -45, 45));
                    }
                }

                for (Image image : newFloatingImageList) {
                    if (image.getType() != Image.TYPE_PHOTO) {
                        collage.addFloatingImage(image);
                    }
                }
            } else {
                updateImagesFromPaths(selectedImagePaths, collage);
            }
        }

        editorView.setCollage(collage, false);
    }

    /**
     * Kept in tipDialog so onStop dismisses it with the tips.
     */
    private void showVideoPromotion() {
        tipDialog = new VideoAppPromotionDialog(this);
        tipDialog.show();
    }

    /**
     * Opens the filter screen for selectedImage. Document-relative "file:" paths for the original
     * and any earlier filtered copy are turned into absolute paths, and a new document token names
     * the output file. Without a token nothing happens. Otherwise the editor is hidden and its
     * bitmaps released until onFilterResult restores them.
     */
    private void applyFilter() {
        hideImageMenuIfVisible();
        String filePath = selectedImage.getPath();
        String filteredFilePath = selectedImage.getFilteredPath();

        if (filePath.startsWith("file:")) {
            String relPath = filePath.substring(5);
            filePath = Files.getDocumentFilePath(this, collageId, relPath);
        }

        if (filteredFilePath != null && filteredFilePath.startsWith("file:")) {
            String relPath = filteredFilePath.substring(5);
            filteredFilePath = Files.getDocumentFilePath(this, collageId, relPath);
        }

        FilterImageActivity.IntentBuilder intentBuilder = new FilterImageActivity.IntentBuilder(this);
        intentBuilder.setSourceFilePath(filePath);
        intentBuilder.setFilteredFilePath(filteredFilePath);
        intentBuilder.setFilterId(selectedImage.getFilterId());

        String token = Files.generateDocumentToken(this, collageId);

        if (token != null) {
            intentBuilder.setTargetFilePath(Files.getDocumentFilePath(this, collageId, token));
            Intent intent = intentBuilder.build();
            startActivityForResult(intent, 103);
            editorView.setVisibility(View.GONE);
            editorView.releaseBitmaps();
        }
    }

    /**
     * Imports a picked sound when its URI resolves to a path, using the external cache directory
     * and request 105, which returns to onImportSoundResult. Otherwise the URI is logged and a
     * message shown.
     */
    private void onSoundPicked(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ImportSoundFeature importSoundFeature = Application.getImportSoundFeature();
            Uri uri = data.getData();
            if (uri != null && importSoundFeature.getPathFromUri(this, uri) != null) {
                importSoundFeature.importSound(this, uri, getExternalCacheDir()
                        .getAbsolutePath(), 105);
            } else {
                Exception ex = new Exception("Invalid soundUri from SoundPicker: " + uri);
                HandledExceptionLoggerFactory.getLogger().logException(ex);
                AndroidUtil.showMessage(this, R.string.y);
            }
        }
    }

    private void stopMoviePlayer() {
        moviePlayer.stop();
    }

    /**
     * Renders an image's TextSpec, read from its extra properties, to a PNG and points the image
     * at it as "file:" plus the new token. The width is 60% of the display width; for example,
     * 1080 pixels give 648. Any failure is logged and the image keeps its empty path.
     */
    private void renderTextImage(Image image) {
        String jsonData = image.getExtraProperties();
        Gson gson = new Gson();
        try {
            TextSpec spec = gson.fromJson(jsonData, TextSpec.class);
            TextBitmapRenderer renderer = new TextBitmapRenderer(spec);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Bitmap bitmap = renderer.render(this, (int) (0.6f * displayMetrics.widthPixels));
            String token = Files.generateDocumentToken(this, collageId);
            if (token != null) {
                String path = Files.getDocumentFilePath(this, collageId, token);
                OutputStream outputStream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.close();
                image.setPath("file:" + token);
            }
        } catch (Throwable t) {
            Log.error("Editor", "Error generating text bitmap: " + t);
        }
    }

    /**
     * Turns the text picker result into a PNG in the document directory. An edit result with a
     * selected image replaces that floating image's picture; otherwise a new text image is added
     * with a random centre between 0.4 and 0.6, width ratio 0.5 and layer 7. In both cases the
     * spec is stored as JSON in the image's extra properties, so editImageText can reopen it.
     */
    private void onTextPicked(Intent data) {
        TextSpec spec = (TextSpec) data.getExtras().get("ixneren_textpicker_text_result");
        TextBitmapRenderer renderer = new TextBitmapRenderer(spec);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Bitmap bitmap = renderer.render(this, (int) (0.6f * displayMetrics.widthPixels));
        String token = Files.generateDocumentToken(this, collageId);
        if (token != null) {
            String path = Files.getDocumentFilePath(this, collageId, token);
            try {
                OutputStream outputStream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.close();
                Image image;

                boolean isUpdate = TextPickerActivity.isEditResult(data);
                if (isUpdate && selectedImage != null) {
                    Log.assertTrue(selectedImage.getType() == Image.TYPE_TEXT);
                    // The edit passes the absolute file path, while new images use the
                    // document-relative "file:" form.
                    editorView.replaceFloatingImage(selectedImage, path, null, null, 0, true);
                    image = selectedImage;
                } else {
                    image = new Image(Image.TYPE_TEXT, "file:" + token, null,
                            Range2F.map(0, 1, (float) Math.random(), 0.4f, 0.6f),
                            Range2F.map(0, 1, (float) Math.random(), 0.4f, 0.6f), .5f, false, 0f, 7);
                    editorView.addFloatingImage(image, true, true);
                }
                image.setExtraProperties(new Gson().toJson(spec));
            } catch (IOException e) {
                Log.error("Editor", "IO Exception saving text bitmap " + e);
            }
        }
    }

    /**
     * Dispatches a toolbar tap by the tapped icon's drawable id, so the same code serves all three
     * toolbar arrays whatever their order.
     */
    private void onMainIconClick(int iconIndex) {
        int resId = mainIconList.getIcon(iconIndex).getDrawableResId();
        if (resId == R.drawable.D) {
            toggleLayoutPanel();
        } else if (resId == R.drawable.Q) {
            toggleTemplatePanel();
        } else if (resId == R.drawable.B) {
            toggleShapePanel();
        } else if (resId == R.drawable.A) {
            toggleTexturePanel();
        } else if (resId == R.drawable.w) {
            toggleDefaultCornersPanel();
        } else if (resId == R.drawable.E) {
            toggleSpacingPanel();
        } else if (resId == R.drawable.u) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "photoPicker");
            openPhotoPicker(PhotoPickerMode.PHOTOS);
        } else if (resId == R.drawable.J) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "stickersPhotoPicker");
            openPhotoPicker(PhotoPickerMode.STICKER);
        } else if (resId == R.drawable.O) {
            toggleStickersPanel();
        } else if (resId == R.drawable.R) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "textPicker");
            openTextPicker();
        } else if (resId == R.drawable.L || resId == R.drawable.P) {
            // The play and stop drawables share this branch: tapping while the player shows hides
            // it, otherwise the video promotion dialog opens.
            if (isMoviePlayerVisible()) {
                hideMoviePlayer(true);
            } else {
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "playInPcm");
                showVideoPromotion();
            }
        } else if (resId == R.drawable.F) {
            toggleSoundPanel();
        } else if (resId == R.drawable.v) {
            toggleAnimationPanel();
        }
    }

    /**
     * The video app's play/stop button: hide the player when it is showing, otherwise close panels
     * and start a preview.
     */
    private void togglePlayback() {
        if (isMoviePlayerVisible()) {
            hideMoviePlayer(true);
        } else {
            hideAllPanels();
            showMoviePlayer();
        }
    }

    /**
     * Finds the play slot by reference, matching either the play or the stop provider; -1 when the
     * toolbar has neither.
     */
    private int findPlayIconIndex() {
        for (int i = 0; i < mainIconList.getNumberOfIcons(); i++) {
            if (mainIconList.getIcon(i) == playIconProvider ||
                    mainIconList.getIcon(i) == stopIconProvider) {
                return i;
            }
        }
        return -1;
    }

    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void toggleAnimationPanel() {
        if (isAnimationPanelVisible()) {
            hideAnimationPanel();
        } else {
            showAnimationPanel();
        }
    }

    /**
     * Builds the screen in order: views and listeners, the movie player, the toolbar chosen by app
     * type, then the collage, read from the saved state or the document file. A collage that
     * cannot be read ends the activity. The collage's image paths are made local before it goes to
     * the editor, its sound is loaded, and onboarding or tips are shown. When the "ssi" extra asks
     * for it, an export starts at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.e);
        toolbar = (Toolbar) findViewById(R.id.l1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collageTemplates = new CollageTemplates(this);
        stickerProvider = new Stickers();
        frames = new Frames(this);
        textures = new Textures(this);
        sounds = new Sounds(this);
        movieAnimationStyles = new MovieAnimationStyles(this);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with the document id under "did"; embedded mode comes from
        // "in" and save-and-share from "ssi".
        collageId = bundle.getString("did");

        embeddedMode = bundle.getBoolean("in", false);

        // Save-and-share also suppresses the move/scale/rotate onboarding below.
        boolean saveAndShare = bundle.getBoolean("ssi", false);
        editorView = (EditorView) findViewById(R.id.p);

        undoButton = (ImageButton) findViewById(R.id.o1);
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "undo");
                undoOrRedo(true);
            }
        });

        redoButton = (ImageButton) findViewById(R.id.L0);
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "redo");
                undoOrRedo(false);
            }
        });

        doneButton = (ImageButton) findViewById(R.id.l);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "done");
                setResultWithCollageRect();
                finish();
            }
        });

        texturePanel = findViewById(R.id.S);
        shapePanel = findViewById(R.id.Z);
        exportOverlay = findViewById(R.id.v0);
        exportProgressBar = (ProgressBar) findViewById(R.id.u0);
        exportProgressBar.setMax(100);
        exportProgressText = (TextView) findViewById(R.id.w0);
        imageMenu = (ViewGroup) findViewById(R.id.T0);

        backgroundShapeIconList = (HorizontalIconListView) findViewById(R.id.A);
        backgroundShapeIconList.setOnIconClickListener(
                new OnIconClickListener() {
                    public void onIconClick(int index) {
                        selectBackgroundShape(index);
                        AnalyticsFactory.getInstance().logEvent("editorIconClick", "backgroundShape");
                    }
                });

        View frameDownloadButton = findViewById(R.id.T);
        frameDownloadButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsFactory.getInstance().logEvent("editorToolbarIconClick", "moreFrames");
                        hideAllPanels();
                        openDownloadPacks(new String[]{"frames"});
                    }
                });
        // The download buttons are wired first and may then be hidden by their setup methods.
        setupFramesButton();

        swapPanel = findViewById(R.id.q0);
        backgroundFillIconList = (HorizontalIconListView) findViewById(R.id.z);
        backgroundFillIconList.setScaleType(ScaleType.CENTER_CROP);
        backgroundFillIconList
                .setOnIconClickListener(new OnIconClickListener() {
                    public void onIconClick(int index) {
                        AnalyticsFactory.getInstance().logEvent("editorIconClick", "backgroundFill");
                        selectBackgroundFill(index);
                    }
                });

        View textureDownloadButton = findViewById(R.id.U);
        textureDownloadButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsFactory.getInstance().logEvent("editorToolbarIconClick", "moreTextures");
                        hideAllPanels();
                        openDownloadPacks(new String[]{"textures"});
                    }
                });
        setupTexturesButton();

        stickersPanel = (ViewGroup) findViewById(R.id.p0);
        stickersGrid = new StickersGridController(getApplicationContext(), stickersPanel, true,
                StickersGridController.Mode.STATIC_STICKERS);
        stickersGrid.setOnStickerClickListener(new StickersGridController.OnStickerClickListener() {
            public void onStickerClick(Sticker sticker) {
                addSticker(sticker);
            }

            // Static mode downloads sticker packs only; other modes also include animated sticker
            // packs.
            public void onMoreStickersClick(Mode mode) {
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "stickersOpenExtensions");
                String[] packTypesToDownload;
                if (mode == StickersGridController.Mode.STATIC_STICKERS) {
                    packTypesToDownload = new String[]{"stickers"};
                } else {
                    packTypesToDownload = new String[]{"stickers", "animated_stickers"};
                }
                openDownloadPacks(packTypesToDownload);
            }
        });

        animationIconList = (HorizontalIconListView) findViewById(R.id.R);
        animationIconList
                .setOnIconClickListener(new OnIconClickListener() {
                    @Override
                    public void onIconClick(int index) {
                        AnalyticsFactory.getInstance().logEvent("editorIconClick", "selectAnimation");
                        selectAnimation(index);
                    }
                });

        animationIconList.setItemWidth(-2);
        imageCornersPanel = findViewById(R.id.a0);
        defaultCornersPanel = findViewById(R.id.V);

        spacingPanel = findViewById(R.id.f0);
        multiImageControls = findViewById(R.id.i0);

        layoutIconList = (HorizontalIconListView) findViewById(R.id.e0);
        layoutIconList.setSelectedColor(getResources().getColor(R.color.c));
        layoutIconList.setSelectionMarkType(SelectionMarkType.RECT);
        layoutIconList.setOnIconClickListener(new OnIconClickListener() {
            public void onIconClick(int index) {
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "selectLayout");
                // The icon is marked selected before selectLayout runs, even if the index is then
                // ignored.
                layoutIconList.setSelectedIndex(index);
                selectLayout(index);
            }
        });
        layoutIconList.setItemWidth(-2);

        templateIconList = (HorizontalIconListView) findViewById(R.id.r0);
        templateIconList.setSelectedColor(getResources().getColor(R.color.c));
        templateIconList.setSelectionMarkType(SelectionMarkType.RECT);
        templateIconList.setOnIconClickListener(new OnIconClickListener() {
            public void onIconClick(int index) {
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "selectTemplate");
                templateIconList.setSelectedIndex(index);
                selectTemplate(index);
            }
        });
        templateIconList.setItemWidth(-2);

        soundPanel = findViewById(R.id.m0);
        soundList = (ListView) findViewById(R.id.n0);
        soundList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int index, long id) {

                // The list position indexes the activity's sounds library directly, which matches
                // the adapter as long as the adapter was built from the current library.
                Sound sound = sounds.getAt(index);
                AnalyticsFactory.getInstance().logEvent("editorIconClick", "selectSound");
                selectSound(sound);
                hideSoundPanel();
            }
        });
        // Long press deletes imported sounds only. The collage's current sound cannot be deleted
        // and shows a message instead; any other imported sound asks for confirmation and is
        // deleted by DeleteSoundTask. Non-imported sounds return false, so the long press is not
        // consumed.
        soundList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Sound sound = sounds.getAt(position);
                if (Sounds.isImportedSound(sound)) {
                    if (editorView.getCollageSoundId().equals(sound.getId())) {
                        AndroidUtil.showMessage(EditorActivity.this, R.string.d);
                        return true;
                    } else {
                        Builder builder = new Builder(EditorActivity.this);
                        builder.setMessage(getString(R.string.h, sound.getTitle()));
                        builder.setNegativeButton(getString(android.R.string.no), null);
                        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteSoundTask(sound).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        builder.show();
                        return true;
                    }
                }
                return false;
            }
        });
        soundAdapter = new SoundListAdapter();
        soundList.setAdapter(soundAdapter);

        // bottomPanel and its params are kept for showPanel and slideOutPanel to adjust.
        bottomPanelParams = (RelativeLayout.LayoutParams) (bottomPanel = findViewById(R.id.j0)).getLayoutParams();

        moviePlayerView = (MoviePlayerView) findViewById(R.id.L);
        moviePlayerView.setGravity(49);
        // The video app type adds a share button on the player (exporting media type 1) and the
        // play/stop button.
        isVideoApp = Application.getInstance().getAppType() == CollageMakerAppType.VCM;

        if (isVideoApp) {
            moviePlayerView.setOnShareClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsFactory.getInstance().logEvent("moviePlayerShareClick");
                    exportCollage(1);
                }
            });
        }

        moviePlayer = new MoviePlayer(moviePlayerView);
        moviePlayer.setOnMovieStateChangeListener(this);

        mainIconList = (HorizontalIconListView) findViewById(R.id.m1);

        if (isVideoApp) {
            playStopButton = (PlayStopButton) findViewById(R.id.s0);
            playStopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsFactory.getInstance().logEvent("editorIconClick", "playStopButton");
                    togglePlayback();
                }
            });
            playStopButton.setVisibility(View.VISIBLE);
        }

        // Toolbar choice: the video app gets the video tools. A PCM app with more than two user
        // documents and without the video app installed gets the play icon. All others get the
        // default tools.
        IconProvider[] iconProviders;
        if (isVideoApp) {
            iconProviders = videoToolIconProviders;
        } else if (Files.getDocumentCount(this, DocumentType.USER_GENERATED) > 2 &&
                Application.getInstance().getAppType() == CollageMakerAppType.PCM &&
                !AndroidUtil.isPackageInstalled(this, Application.videoCollageMakerPackage)) {
            iconProviders = pcmToolIconProviders;
        } else {
            iconProviders = defaultToolIconProviders;
        }

        mainIconList.setAnimateOnStart(true);
        mainIconList.setIcons(iconProviders);
        mainIconList.setScaleType(ScaleType.CENTER);
        mainIconList.setSelectionMarkType(SelectionMarkType.RECT);
        mainIconList.setPressedColor(getResources().getColor(R.color.b));
        mainIconList.setSelectedColor(getResources().getColor(R.color.b));
        mainIconList.setOnIconClickListener(new OnIconClickListener() {
            @Override
            public void onIconClick(int iconIndex) {
                onMainIconClick(iconIndex);
            }
        });
        mainIconList.setTextSize((int) UnitsHelper.dpToPixels(this, 10));

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mainIconList.setItemWidth(-2);
        }

        // These three buttons live inside panels and are handled by onClick.
        findViewById(R.id.b0).setOnClickListener(this);
        findViewById(R.id.W).setOnClickListener(this);
        findViewById(R.id.o0).setOnClickListener(this);

        String data;
        // A fresh start reads the document file. A recreated activity uses the serialized collage,
        // the picker mode and the sticker panel state saved by onSaveInstanceState, reopening the
        // sticker panel on its saved pack.
        if (savedInstanceState == null) {
            data = Files.loadDocumentText(this, collageId);
        } else {
            data = savedInstanceState.getString("cd");
            String pickerModeName = savedInstanceState.getString("ppm");
            if (pickerModeName == null) {
                photoPickerMode = PhotoPickerMode.PHOTOS;
            } else {
                photoPickerMode = PhotoPickerMode.valueOf(pickerModeName);
            }

            if (savedInstanceState.getBoolean("kisgv", false)) {
                String currentStickerPackId = savedInstanceState.getString("ksgspi");
                if (currentStickerPackId != null) {
                    stickersGrid.showPack(currentStickerPackId);
                }
                showStickersPanel();
            }
        }

        Collage collage;
        // A collage that cannot be read, or reads as null, shows a message and ends the activity.
        // The return stops the rest of onCreate from running without a collage.
        try {
            collage = CollageSerializer.deserialize(data);
        } catch (IOException e) {
            Log.error("Editor", "Could not deserialize: " + data);
            AnalyticsFactory.getInstance().logEvent("errorLoadingCollage");
            AndroidUtil.showMessage(this, R.string.p);
            finish();
            return;
        }

        if (collage == null) {
            Log.error("Editor", "Collage is null: " + data);
            AnalyticsFactory.getInstance().logEvent("errorLoadingCollage");
            AndroidUtil.showMessage(this, R.string.p);
            finish();
            return;
        }

        int selectedIndex = findLayoutIndex(collage);
        layoutIconList.setSelectedIndex(selectedIndex);

        // Paths are made local before setCollage, so the editor only ever loads the copies inside
        // the document directory.
        hasCopiedLocalImages = copyImagesToLocal(collage);

        editorView.setCollage(collage, true);

        updateMultiImageControls(editorView.getNumberOfHoleImages());

        // In the video app, a collage whose sound is gone from the library gets a random sound
        // through selectSound, which also sets it on the editor and shows the player.
        if (isVideoApp) {
            Sound sound = sounds.getById(collage.getSoundId());
            if (sound == null) {
                AnalyticsFactory.getInstance().logEvent("deletedSoundThatWasUsedInAnotherCollage");
                int soundNumber = (int) (Math.random() * sounds.count());
                sound = sounds.getAt(soundNumber);
                Log.warning("Editor", "Collage sound does not exist, using a radom one:" + sound.getTitle());
                selectSound(sound);
            }
        }

        // Loads the collage's sound into the player without showing it, so the first preview has
        // its track.
        playSound(collage.getSoundId(), false);

        final Prefs prefs = Prefs.getInstance(this);
        // The first run, unless it is a save-and-share launch, shows a full-screen onboarding
        // overlay that records tip 'g' when tapped. Otherwise the video app shows tip 'p' once for
        // collages with fewer than three images.
        if (!prefs.isTipShown('g') && saveAndShare == false) {
            MoveScaleRotateOnboardView onboardView = new MoveScaleRotateOnboardView(this);
            onboardView.setBackgroundColor(0xd0000000);
            ((ViewGroup) findViewById(R.id.n1)).addView(onboardView);
            onboardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    prefs.setTipShown('g');
                    prefs.savePrefs();
                }
            });
        } else if (isVideoApp && collage.getImagesInHoles().size() + collage.getFloatingImages().size() < 3) {
            showTipOnce('p', R.layout.n, null);
        }
        updateUndoRedoState();

        // The undo listener is attached after the initial button and icon state is set up here.
        editorView.setOnUndoStackSateChangeListener(this);

        setIconVisible(replaceIconProvider, !collage.getImagesInHoles().isEmpty());
        setIconVisible(adjustIconProvider, !collage.isFromTemplate() && !collage.getImagesInHoles().isEmpty());

        int[] preferredThumbDimens =
                AndroidUtil.getScreenCells(this, (int) getResources().getDimension(R.dimen.d));
        // The thumbnail cache for the sticker picker holds the first returned cell count times the
        // second plus two; for example, 4 and 6 give 32.
        final int cacheSizeInPixels = preferredThumbDimens[0] * (preferredThumbDimens[1] + 2);

        new ImageViewDownloader(this, "stkrpkr", cacheSizeInPixels);

        bannerManager = BannerManager.create(this);

        // Export media type follows the app: 1 (video) in the video app, 0 (photo) otherwise.
        if (saveAndShare) {
            exportCollage(isVideoApp ? 1 : 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.d, menu);
        // Video items only where a video exporter is registered (the video app type).
        boolean canExportVideo = CollageExporters.get(1) != null;
        menu.findItem(R.id.i).setVisible(canExportVideo);
        menu.findItem(R.id.e).setVisible(canExportVideo);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The player is released and the executor shut down; a shut-down executor still finishes
        // tasks already submitted but accepts no new ones.
        releaseMoviePlayer();
        ((ExecutorService) exportExecutor).shutdown();
        if (bannerManager != null) {
            bannerManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int viewId = item.getItemId();
        if (viewId == R.id.h) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "share");
            // Share and save both run the same photo export; the share dialog it ends in offers
            // the options.
            exportCollage(0);
        } else if (viewId == R.id.d) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "save");
            exportCollage(0);
        } else if (viewId == R.id.i) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "shareVideo");
            exportCollage(1);
        } else if (viewId == R.id.e) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "saveVideo");
            exportCollage(1);
        } else if (viewId == R.id.f) {
            AnalyticsFactory.getInstance().logEvent("editorIconClick", "setAsWallpaper");
            setAsWallpaper();
        } else if (item.getItemId() == R.id.J) {
            openSettings();
        } else if (item.getItemId() == R.id.G) {
            openHelp();
        } else if (item.getItemId() == R.id.D) {
            openAbout();
        } else if (item.getItemId() == R.id.E) {
            openDownloadPacks(null);
        } else if (item.getItemId() == R.id.I) {
            AndroidUtil.openAppStorePage(this, AndroidUtil.getPackageName(this));
        } else if (item.getItemId() == android.R.id.home) {
            // Home acts like done: return the screen-space collage rect and finish.
            setResultWithCollageRect();
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Stops playback, pauses the banner and saves the document when it has unsaved changes. When
     * nothing is unsaved and no file exists at Files.getDefaultFilePath, the whole document is
     * deleted instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopMoviePlayer();

        bannerManager.pause();

        if (collageId != null) {
            if (hasUnsavedChanges()) {
                saveCollage();
            } else {
                String defaultFilePath = Files.getDefaultFilePath(this, collageId);
                File file = new File(defaultFilePath);
                if (!file.exists()) {
                    Files.deleteDocument(EditorActivity.this, collageId);
                }
            }
        }
    }

    /**
     * Applies menuItemsEnabled to every options item that can start work.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setMenuItemEnabled(menu, R.id.h);
        setMenuItemEnabled(menu, R.id.d);
        setMenuItemEnabled(menu, R.id.i);
        setMenuItemEnabled(menu, R.id.e);
        setMenuItemEnabled(menu, R.id.f);

        setMenuItemEnabled(menu, R.id.J);
        setMenuItemEnabled(menu, R.id.E);
        setMenuItemEnabled(menu, R.id.G);
        setMenuItemEnabled(menu, R.id.I);
        setMenuItemEnabled(menu, R.id.D);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Coming back always hides the player immediately, without a fade.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideMoviePlayer(false);

        bannerManager.resume();
    }

    /**
     * Saves what onCreate restores: the serialized collage under "cd", the picker mode under
     * "ppm", and the sticker panel's visibility and pack.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cd", CollageSerializer.serialize(editorView.getCollage()));
        outState.putString("ppm", photoPickerMode.name());

        if (isStickersPanelVisible()) {
            outState.putBoolean("kisgv", true);
            outState.putString("ksgspi", stickersGrid.getPackId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsFactory.getInstance().onActivityStart(this);
    }

    /**
     * Open dialogs are dismissed and their fields cleared, and so is the share dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsFactory.getInstance().onActivityStop(this);

        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }

        if (colorPickerDialog != null) {
            colorPickerDialog.dismiss();
            colorPickerDialog = null;
        }

        dismissShareDialog();
    }

    /**
     * Package-private access to the document id for code outside this class.
     */
    String getCollageId() {
        return collageId;
    }

    /**
     * Resume needs no UI change; start, end and pause are handled above.
     */
    @Override
    public void onMovieResumed(MoviePlayer source) {
    }

    /**
     * How onPhotosPicked reads a picker result: PHOTOS sets the collage photos, STICKER adds
     * tilted floating photos, BACKGROUND_PHOTO sets the background image, and REPLACE_PHOTO
     * replaces selectedImage in its hole.
     */
    private enum PhotoPickerMode {
        PHOTOS,
        STICKER,
        BACKGROUND_PHOTO,
        REPLACE_PHOTO
    }

    /**
     * Deletes an imported sound and reloads the library off the main thread. On the main thread it
     * then refreshes the list or shows an error message, and logs the outcome either way.
     */
    private final class DeleteSoundTask extends AsyncTask<Void, Void, Boolean> {
        private final Sound sound;

        private DeleteSoundTask(Sound sound) {
            this.sound = sound;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                boolean success = Sounds.deleteImportedSound(EditorActivity.this, sound);
                Sounds.loadSounds(EditorActivity.this);

                return success;
            } catch (IOException e) {
                Log.error("Editor", "Error deleting sound: ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                refreshSoundList();
            } else {
                AndroidUtil.showMessage(EditorActivity.this, R.string.n);
            }

            AnalyticsFactory.getInstance().logEvent("deleteSound", String.valueOf(success));
        }
    }

    /**
     * Runs one export. It locks the orientation before starting, exports on exportExecutor with
     * progress shown in the overlay, and has the result scanned to get a URI. When finished it
     * restores the editor, menu and orientation and opens the share dialog, or shows a failure
     * toast. Back can cancel it through exportTask.
     */
    private final class ExportCollageTask extends AsyncTask<Void, Integer, CollageExporter.ExportedCollage> {
        private final int mediaType;

        @Override
        protected CollageExporter.ExportedCollage doInBackground(Void... v) {
            CollageExporter.ExportedCollage exportedCollage = null;
            try {
                CollageExporter.ExportedCollage exportedCollage1 = exportCollageFiles(mediaType, new Callbacks.Callback<Integer>() {
                    @Override
                    public void onResult(Integer percentage) {
                        // Progress is reported from the worker thread through publishProgress, so
                        // onProgressUpdate updates the bar on the main thread.
                        publishProgress(new Integer[]{percentage});
                    }
                });
                // A null export result ends the task with null, which onPostExecute reports as a
                // failure.
                if (exportedCollage1 == null) {
                    return null;
                }

                Uri uri = ShareUtils.scanExportedCollage(EditorActivity.this, exportedCollage1);
                exportedCollage1.setUri(uri);
                exportedCollage = exportedCollage1;
            } catch (IOException e) {
                Log.error("Editor", "Error exporting collage: ", e);
            }

            // Debug message only; it is not logged.
            new StringBuilder().append("Image/Video Created in: ").append(exportedCollage);

            return exportedCollage;
        }

        @Override
        protected void onPostExecute(CollageExporter.ExportedCollage exportedCollage) {
            // The editor, overlay, menu and orientation are restored before the destroyed check,
            // so that state is reset even when no dialog can be shown.
            exportTask = null;
            editorView.setVisibility(View.VISIBLE);
            editorView.reloadAllImages();
            hideExportOverlay();

            setMenuEnabled(true);
            AndroidUtil.unlockOrientation(EditorActivity.this);

            if (AndroidUtil.isActivityDestroyed(EditorActivity.this)) {
                Log.warning("Editor", "activity finishing or destroyed");
                return;
            }

            // The share dialog opens only when the exported file exists; media type 0 shares a
            // photo and any other value a video.
            if (exportedCollage != null && FileUtil.exists(exportedCollage.getPath())) {
                final ShareDialog.MediaType shareMediaType;
                if (mediaType == 0) {
                    shareMediaType = ShareDialog.MediaType.PHOTO;
                } else {
                    shareMediaType = ShareDialog.MediaType.VIDEO;
                }

                shareDialog = ShareUtils.createShareDialog(EditorActivity.this, exportedCollage, shareMediaType);
            } else {
                Log.warning("Editor", "failed exporting collage");
                Toast.makeText(EditorActivity.this, R.string.t, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            exportProgressBar.setProgress(progress[0]);
            // At 100 the bar switches to indeterminate with a second label for whatever work
            // follows the last percentage.
            if (progress[0] == 100) {
                exportProgressBar.setIndeterminate(true);
                exportProgressText.setText(R.string.c0);
            }
        }

        /**
         * Cancellation clears exportTask here, and onPostExecute clears it on completion.
         * onBackPressed reads exportTask to decide whether back cancels an export.
         */
        @Override
        protected void onCancelled() {
            exportTask = null;
        }

        @Override
        protected void onPreExecute() {
            AndroidUtil.lockOrientation(EditorActivity.this);
        }

        private ExportCollageTask(int mediaType) {
            this.mediaType = mediaType;
        }
    }

    /**
     * Shows the sound library in a list. The adapter copies the library when it is built, and each
     * row shows title, duration, a radio button for the collage's current sound and an icon by
     * source.
     */
    private class SoundListAdapter extends BaseAdapter {
        List<Sound> sounds;

        public SoundListAdapter() {
            sounds = new ArrayList<>(EditorActivity.this.sounds.getAll());
        }

        @Override
        public int getCount() {
            return sounds.size();
        }

        @Override
        public Object getItem(int i) {
            return sounds.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Sound sound = (Sound) getItem(i);

            // A null entry returns a null view, after a warning.
            if (sound == null) {
                Log.warning("Editor", "called with null fontName");
                return null;
            }

            View view;
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.u, null);
                if (view == null) {
                    Log.warning("Editor", "could not create view");
                    return null;
                }
            } else {
                view = convertView;
            }

            TextView titleText = (TextView) view.findViewById(R.id.M);
            TextView durationText = (TextView) view.findViewById(R.id.o);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.j1);

            String title = sound.getTitle();
            int durationMs = sound.getDuration();
            titleText.setText(title);
            // Duration is shown in parentheses as minutes and seconds, and left blank when it is 0
            // or less.
            String durationString = durationMs > 0 ?
                    "(" + TimeUtil.formatDuration(Locale.getDefault(),
                            durationMs, TimeUtil.FormatType.MM_SS) + ")" : "";
            durationText.setText(durationString);

            boolean checked = sound.getId().equals(editorView.getCollageSoundId());
            radioButton.setChecked(checked);

            // Row icon: the mute entry, pack sounds and all other sounds each get their own
            // drawable.
            if (sound.getId().equals("sound_mute")) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.G, 0, 0, 0);
            } else if (EditorActivity.this.sounds.isFromPack(sound)) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.I, 0, 0, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.H, 0, 0, 0);
            }

            return view;
        }
    }

    /**
     * Promotion dialog for the video app with three buttons: close, open the video app's store
     * page, and preview.
     */
    private class VideoAppPromotionDialog extends Dialog {
        public VideoAppPromotionDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.p);

            findViewById(R.id.j).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            findViewById(R.id.m).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    AnalyticsFactory.getInstance().logEvent("editorIconClick", "vcmPromoInstallClick");
                    AndroidUtil.openAppStorePage(EditorActivity.this,
                            CommonAnalyticsConstants.ReferrerSource.PLUGIN_PLAY,
                            Application.videoCollageMakerPackage);
                }
            });

            // Preview closes everything and plays the collage with a random sound and one of three
            // random animation styles. Both are set with false, unlike selectSound and
            // selectAnimation, and the player is shown.
            findViewById(R.id.t0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    AnalyticsFactory.getInstance().logEvent("editorIconClick", "vcmPromoPreviewClick");
                    hideAllPanels();

                    // The random index stays below the sound count; for example, 10 sounds give 0
                    // to 9.
                    int soundIndex = (int) (Math.random() *
                            sounds.count());
                    String soundId = sounds.getAt(
                            soundIndex).getId();
                    editorView.setSoundId(soundId, false);

                    MovieStyle.Style[] styles = new MovieStyle.Style[]{
                            MovieStyle.Style.LARGE_PAN,
                            MovieStyle.Style.BEATER,
                            MovieStyle.Style.DROP_INTO_HOLE
                    };
                    int styleIndex = (int) (Math.random() * styles.length);
                    editorView.setAnimationId(styles[styleIndex].name(), false);
                    playSound(soundId, true);
                }
            });
        }
    }
}
