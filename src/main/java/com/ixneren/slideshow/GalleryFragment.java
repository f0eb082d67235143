/*
 * Builds the gallery screen as a list of rows handed to a ContentGridView: saved slideshows in
 * thumbnail rows mixed with ad and promo items, plus welcome, tip, photoshoot, photo-source
 * picker, sale, extension-pack, rating, ad and remove-ads cards, closed by a blank footer.
 * reloadSlideshows reads both slideshow lists and the pending count from storage and reports
 * whether anything changed. rebuildRows then assembles a fresh row list from those fields, and it
 * does nothing until the grid has a nonzero size. Rebuilds are triggered by the first layout pass,
 * onResume, a photoshoot broadcast, ad-load callbacks, clearSelection and onSlideshowsUpdated.
 * Long presses collect paths in selectedDocs, which MainActivity's selection mode reads back, and
 * the class also draws promo cards for DocListAdsHelper as its PromoDocCreator.
 */
package com.ixneren.slideshow;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.KpiAnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.common.android.gallerygrid.EmptyRowData;
import com.ixneren.common.android.gallerygrid.GalleryFeedbackDialogFragment;
import com.ixneren.common.android.gallerygrid.GalleryRateAppDialogFragment;
import com.ixneren.common.android.gallerygrid.GenericLayoutRowData;
import com.ixneren.common.android.gallerygrid.HeaderRowData;
import com.ixneren.common.android.gallerygrid.ItemsRowData;
import com.ixneren.common.android.gallerygrid.RateRowData;
import com.ixneren.common.android.gallerygrid.RemoveAdsPromotionRowData;
import com.ixneren.common.android.gallerygrid.RowData;
import com.ixneren.common.android.image.ImageViewDownloader;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ContentPacksInstaller;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.ContentPacksUnlocker;
import com.ixneren.facebook.NativeAdsGalleryHelper;
import com.ixneren.photopicker.PhotoPickerActivity;
import com.ixneren.photosuite.PhotosuiteFlags;
import com.ixneren.photosuite.Sku;
import com.ixneren.photosuite.ads.DocListAdsHelper;
import com.ixneren.photosuite.editor.PhotoPickerImageSource;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.model.Slideshow;
import com.ixneren.slideshow.paywall.PayWall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Gallery fragment displays recent slideshows.
 */
public class GalleryFragment extends Fragment implements DocListAdsHelper.PromoDocCreator {

  private static final String TAG = GalleryFragment.class.getSimpleName();

  /**
   * Frame from the inflated layout that holds the grid; setupGridView empties it before adding a
   * new grid.
   */
  private FrameLayout container;
  private ContentGridView gridView;
  /**
   * Rows below are created once and reused by every rebuild, so their listeners are attached only
   * on first creation.
   */
  private RowData welcomeRow;
  private GenericLayoutRowData whatsNewRow;
  private RowData tipRow;
  private RowData footerRow;
  private HeaderRowData pickerHeaderRow;
  private ItemsRowData pickerRow;

  /**
   * Created lazily the first time each card is needed; null until then.
   */
  private RowData removeAdsRow = null;
  private RowData saleRow = null;
  private GenericLayoutRowData photoshootRow = null;

  /**
   * Thumbnail width in pixels, used for column counts and for sizing the image cache.
   */
  private int thumbnailSize;
  private int spacing;
  private int padding;
  /**
   * Paths of user slideshows in the order Files.listSlideshows returns them; the first entry also
   * feeds the promo cards in createPromoDoc.
   */
  private List<String> userSlideshows;
  /**
   * Photoshoot slideshow paths; only the first one is shown, on the photoshoot card.
   */
  private List<String> photohootSlideshows;
  private ImageViewDownloader imageDownloader;
  private NativeAdsGalleryHelper nativeAdsHelper;
  private boolean isFaceEditorInstalled;
  private boolean isFaceChangerInstalled;

  /**
   * Pending photoshoot count from Prefs; when above zero the photoshoot card moves up and shows a
   * badge.
   */
  private int badgeCount = 0;
  private DocListAdsHelper docListAdsHelper;
  private CollageMaker collageMaker;
  private BroadcastReceiver slideshowReceiver;

  /**
   * Paths of selected items; while non-empty, a tap toggles selection instead of opening the
   * slideshow.
   */
  private Set<String> selectedDocs = new HashSet<>();

  /**
   * Runs the delayed open actions posted by the click handlers.
   */
  Handler handler = new Handler();

  void reloadAds() {
    docListAdsHelper.reload();
  }

  MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  int getSelectionCount() {
    return selectedDocs.size();
  }

  /**
   * Returns a new list, so changes the caller makes to it never touch the selection set.
   */
  List<String> getSelectedDocs() {
    List<String> selectedDocsCopy = new ArrayList<>();
    selectedDocsCopy.addAll(selectedDocs);
    return selectedDocsCopy;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.gallery_fragment, container, false);
    // Pixel values computed once per view creation and reused by every row built later.
    thumbnailSize = (int) getResources().getDimension(R.dimen.thumbnailSize);
    spacing = (int) UnitsHelper.dpToPixels(container.getContext(), 2);
    padding = (int) UnitsHelper.dpToPixels(container.getContext(), 16);
    this.container = (FrameLayout) fragmentView.findViewById(R.id.list_container);

    // The cache is sized from the two values returned here, with a margin added to each; for {4,
    // 6} it holds (4+3)*(6+2) = 56 entries.
    int[] s = AndroidUtil.getScreenCells(getActivity(), thumbnailSize);

    int cacheSize = (s[0] + 3) * (s[1] + 2);
    imageDownloader = new ImageViewDownloader(getActivity(), "smgallery", cacheSize);

    // Fills the slideshow fields before any rebuild reads them; the changed flag is not needed
    // here because the first rebuild happens on layout.
    reloadSlideshows();

    // The native ad helper exists only when the app has not been rated; later code checks it for
    // null before use.
    if (!Prefs.getInstance(getMainActivity()).isRatedApp()) {
      nativeAdsHelper = new NativeAdsGalleryHelper(
          getMainActivity(), "YOUR_FB_PLACEMENT_ID", 0,
          new NativeAdsGalleryHelper.GalleryCallback() {
            @Override
            public void rebuildRows() {
              GalleryFragment.this.rebuildRows();
            }
          });
    }

    collageMaker = new CollageMaker();

    // Registers a one-shot layout listener that performs the first rebuildRows once the grid has a
    // size.
    setupGridView();

    // On a photoshoot-change broadcast the rows are rebuilt only when reloadSlideshows reports a
    // difference.
    slideshowReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        if (reloadSlideshows()) {
          rebuildRows();
        }
      }
    };

    IntentFilter filter = new IntentFilter(SlideshowMakerPhotoshootListener.ACTION_PHOTOSHOOTS_CHANGED);
    // Registered on the activity; onDestroy unregisters the same receiver.
    getActivity().registerReceiver(slideshowReceiver, filter);

    // rebuildRows calls into this helper, and the grid's layout listener can only fire after the
    // view returned below is attached, by which time this field is set.
    docListAdsHelper = new DocListAdsHelper(
        getActivity(), 1, 4,
        R.drawable.app_icon_70,
        new DocListAdsHelper.OnLoadedCallback() {
          @Override
          public void onLoaded() {
            rebuildRows();
          }
        },
        this);

    return fragmentView;
  }

  @Override
  public void onDestroy() {
    // Pairs with the registerReceiver call in onCreateView.
    getActivity().unregisterReceiver(slideshowReceiver);
    slideshowReceiver = null;
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Installed state is re-read on every resume, since apps may be installed while this screen is
    // in the background.
    final Prefs prefs = Prefs.getInstance(getMainActivity());
    isFaceEditorInstalled = AndroidUtil.isPackageInstalled(getMainActivity(), Application.faceEditorPackage);
    isFaceChangerInstalled = AndroidUtil.isPackageInstalled(getMainActivity(), Application.faceChanger2Package);

    // stop promoting the FaceChanger/Editor app once it is installed
    if (isFaceChangerInstalled && prefs.isFaceChangerPromoEnabled()) {
      prefs.setFaceChangerPromoEnabled(false);
    }

    if (isFaceEditorInstalled && prefs.isFaceEditorPromoEnabled()) {
      prefs.setFaceEditorPromoEnabled(false);
    }
    // The refresh flag is cleared because the reload below brings the lists up to date.
    prefs.setGalleryNeedsRefresh(false);
    // Emptying the cached pack list makes its size differ from any non-empty candidate list, so
    // addExtensionPacks reshuffles on the next rebuild.
    extensionPacks = new ArrayList<>();
    // Rows are rebuilt only when the lists or the pending count differ from the last read.
    if (reloadSlideshows()) {
      rebuildRows();
    }
  }

  @Override
  public String pickPromoPackage(List<String> packagesList) {
    Prefs prefs = Prefs.getInstance(getMainActivity());
    if (prefs.isRatedApp()) {
      return null;
    }
    List<String> possiblePackagesList = new ArrayList<>();

    for (int i = 0; i < packagesList.size(); i++) {
      String packageName = packagesList.get(i);
      if (packageName.equals(IxnerenAppInfo.COLLAGE_MAKER.getPackageName())) {
        final boolean collageMakerPromoEnabled = prefs.isCollageMakerPromoEnabled();
        if (collageMakerPromoEnabled) {
          possiblePackagesList.add(packageName);
        }
      } else if (packageName.equals(IxnerenAppInfo.FACE_CHANGER2.getPackageName())) {
        final boolean showFaceFeatures = prefs.isFaceChangerPromoEnabled();
        if (showFaceFeatures) {
          possiblePackagesList.add(packageName);
        }
      } else if (packageName.equals(IxnerenAppInfo.FACE_EDITOR.getPackageName())) {
        final boolean showFaceEditor = prefs.isFaceEditorPromoEnabled();
        if (showFaceEditor) {
          possiblePackagesList.add(packageName);
        }
      } else {
        possiblePackagesList.add(packageName);
      }
    }

    if (possiblePackagesList.isEmpty()) {
      return null;
    }

    Random rand = new Random();
    return possiblePackagesList.get(rand.nextInt(possiblePackagesList.size()));
  }

  @Override
  public boolean createPromoDoc(String packageName, ItemsRowData data, int pos) {
    final boolean isCollageMaker = packageName.equals(IxnerenAppInfo.COLLAGE_MAKER.getPackageName());
    final boolean isFaceEditor = packageName.equals(IxnerenAppInfo.FACE_EDITOR.getPackageName());
    final boolean isFaceChanger = packageName.equals(IxnerenAppInfo.FACE_CHANGER2.getPackageName());
    final String path;
    if (isCollageMaker || isFaceChanger || isFaceEditor) {
      path = DocListAdsHelper.getPromoPathPrefix(packageName) + userSlideshows.get(0);
    } else {
      path = DocListAdsHelper.getPromoPathPrefix(packageName) + packageName;
    }

    final ItemsRowData.SelectableImage image;

    // Selection is keyed by the promo path, so a selected promo card stays selected across
    // rebuilds.
    final boolean isSelected = selectedDocs.contains(path);
    if (isCollageMaker) {
      // The collage card is drawn from the first user slideshow; if it fails to load, no promo is
      // placed.
      Slideshow slideshow = Files.loadSlideshow(getMainActivity(), userSlideshows.get(0));
      if (slideshow == null) {
        return false;
      }
      Bitmap collage = collageMaker.createCollage(getMainActivity(), slideshow, thumbnailSize);

      image = new ItemsRowData.SelectableImage(collage, isSelected);
    } else if (isFaceChanger) {
      image = new ItemsRowData.SelectableImage(R.drawable.fc_icon_70, isSelected);
    } else if (isFaceEditor) {
      // The face editor card reuses the first slideshow's thumbnail, with the overlay set below.
      String thumbnailPath = Files.getSlideshowThumbnailPath(getMainActivity(), userSlideshows.get(0));
      if (thumbnailPath == null) {
        return false;
      }
      image = new ItemsRowData.SelectableImage(imageDownloader, thumbnailPath, isSelected);
    } else {
      image = DocListAdsHelper.createPromoImage(imageDownloader, packageName, isSelected);
      if (image == null) {
        return false;
      }
    }
    if (isFaceEditor) {
      image.setOverlayResId(R.drawable.card_face_editor);
    } else {
      // The overlay is explicitly cleared for every other promo kind.
      image.setOverlayResId(0);
    }
    // Promo items share the tap and long-press handling of slideshow items, using the promo path
    // as the key.
    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GalleryFragment.this.onItemClick(v, path, image);
      }
    });
    image.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        GalleryFragment.this.onItemLongClick(v, path, image);
        return true;
      }
    });
    data.setItem(pos, image);
    return true;
  }

  /**
   * The header and picker row are built only on the first call and then appended unchanged on
   * every rebuild, so the set of sources reflects which apps were installed at that first call.
   */
  public void addPickerRows(List<RowData> rows) {
    if (pickerRow == null) {
      pickerHeaderRow = new HeaderRowData(getResources().getString(R.string.picker_create_new_title), false);
      pickerHeaderRow.setTopPadding(padding);
      final MainActivity activity = getMainActivity();
      final List<PhotoPickerImageSource> sources = new ArrayList<>();
      // Each source carries a tab name, a background color, an icon and a caption; the gallery and
      // search sources are always present.
      sources.add(new PhotoPickerImageSource(PhotoPickerActivity.IntentBuilder.TabName.GALLERY, 0xff0054a6, R.drawable.add_tab_gallery, R.string.picker_gallery_caption));
      // Optional sources are added only when the matching package is installed; the second also
      // needs its PhotosuiteFlags switch.
      if (AndroidUtil.isPackageInstalled(activity, "com.facebook.katana")) {
        sources.add(new PhotoPickerImageSource(PhotoPickerActivity.IntentBuilder.TabName.FACEBOOK, 0xff3b5998, R.drawable.add_tab_facebook, R.string.picker_facebook_caption));
      }
      if (PhotosuiteFlags.isInstagramEnabled() && AndroidUtil.isPackageInstalled(activity, "com.instagram.android")) {
        sources.add(new PhotoPickerImageSource(PhotoPickerActivity.IntentBuilder.TabName.INSTAGRAM, 0xff517fa4, R.drawable.add_tab_instagram, R.string.picker_instagram_caption));
      }
      sources.add(new PhotoPickerImageSource(PhotoPickerActivity.IntentBuilder.TabName.SEARCH, 0xff55aded, R.drawable.add_tab_flickr, R.string.picker_search_caption));

      // One slot per source, so the row holds two to four buttons.
      pickerRow = new ItemsRowData(sources.size());
      pickerRow.setSpacing(spacing);
      int pickerImageSize = (int) UnitsHelper.dpToPixels(activity, 72);
      pickerRow.setItemHeight(pickerImageSize);
      for (int i = 0; i < sources.size(); i++) {
        final int position = i;
        final PhotoPickerImageSource source = sources.get(i);
        String caption = getResources().getString(source.getTitleResId());
        ItemsRowData.Button openButton = new ItemsRowData.Button(source.getIconResId(), caption);
        openButton.setBackgroundColor(source.getColor());
        pickerRow.setItem(i, openButton);
        openButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Event names carry the button's position, for example "morePhotoSources_0" for the
            // first button.
            String openEventName = "morePhotoSources_" + position;
            AnalyticsFactory.getInstance().logEvent("galleryItemClicked", openEventName);
            AnalyticsFactory.getInstance().logEvent("newDocumentClicked", openEventName);
            // On API 21 and above the open is posted 150 ms later; openPhotoPicker checks whether
            // the activity is finishing, since it may finish during that delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  openPhotoPicker(source.getTabName());
                }
              }, 150);
            } else {
              openPhotoPicker(source.getTabName());
            }
          }
        });
      }
    }
    rows.add(pickerHeaderRow);
    rows.add(pickerRow);
  }

  final void openPhotoPicker(PhotoPickerActivity.IntentBuilder.TabName picker) {
    // Skips the call when the activity is finishing.
    if (!AndroidUtil.isActivityFinishing(getMainActivity())) {
      getMainActivity().openPhotoPicker(null, picker);
    }
  }

  private void setupGridView() {
    container.removeAllViews();

    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    // Inflated without a parent, then attached to the container on the next line.
    gridView = (ContentGridView) layoutInflater.inflate(R.layout.content_grid, null);

    container.addView(gridView);

    // when grid is laid out, rebuild rows
    ViewTreeObserver vto = gridView.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener removes itself first, so only the first layout pass triggers a rebuild.
        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        rebuildRows();
      }
    });
  }

  /**
   * Created once with padding at the top, then reused.
   */
  private void ensureTipRow() {
    if (tipRow == null) {
      GenericLayoutRowData row = new GenericLayoutRowData(R.layout.gallery_row_tip);
      tipRow = row;
      row.setTopPadding(padding);
    }
  }

  /**
   * Both welcome cards are created on first need; the whats-new card opens WhatsNewActivity when
   * tapped.
   */
  private void ensureWelcomeRows() {
    if (welcomeRow == null) {

      GenericLayoutRowData row = new GenericLayoutRowData(R.layout.welcome_row);
      welcomeRow = row;
      row.setTopPadding(spacing);
    }
    if (whatsNewRow == null) {
      whatsNewRow = new GenericLayoutRowData(R.layout.whats_new);
      whatsNewRow.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          WhatsNewActivity.show(getMainActivity());
        }
      });
    }
  }

  private void rebuildRows() {
    final MainActivity activity = getMainActivity();
    if (gridView.getWidth() == 0 || gridView.getHeight() == 0 || AndroidUtil.isActivityFinishing(activity)) {
      // view is not laid out yet! updating will fail
      return;
    }
    // No rebuild once MainActivity reports that instance state has been saved.
    if (activity.isSaveInstanceStateCalled()) {
      return;
    }
    // The ad helper is refreshed before the slideshow rows ask it where ads go.
    docListAdsHelper.refresh(getActivity());
    // The photoshoot card exists only while photoshoot slideshows exist; its contents are filled
    // at bind time by bindPhotoshootCard.
    boolean shouldShowPhotoshoot = !photohootSlideshows.isEmpty();
    if (shouldShowPhotoshoot) {
      if (photoshootRow == null) {
        photoshootRow = new GenericLayoutRowData(R.layout.shoot_card);
        photoshootRow.setTopPadding(padding);
        photoshootRow.setOnBindListener(new RowData.OnBindListener() {
                           @Override public void onBind(View view) {
                             GalleryFragment.this.bindPhotoshootCard(view);
                           }
                         }
        );
        photoshootRow.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            AnalyticsFactory.getInstance().logEvent("galleryItemClicked", "photoshoot_gallery_card");
            Intent photoshootIntent = new Intent(activity, AutoGeneratedGalleryActivity.class);
            photoshootIntent.putExtra("kfpnotif", "gallery_card");
            activity.startActivity(photoshootIntent);
          }
        });
      }
    }
    List<RowData> rows = new ArrayList<>();
    if (!userSlideshows.isEmpty()) {
      // a photoshoot card with pending items goes above the slideshows
      boolean addedPhotoshootAtTop = false;
      // Once placed on top, the flag is cleared so the later photoshoot checks do not add the same
      // row a second time.
      if (shouldShowPhotoshoot && badgeCount > 0) {
        rows.add(photoshootRow);
        shouldShowPhotoshoot = false;
        addedPhotoshootAtTop = true;
      }

      final HeaderRowData headerRow = new HeaderRowData(getResources().getString(R.string.latest_slideshows), false);
      rows.add(headerRow);

      // Ad items go among slideshows only with more than two slideshows, an unrated app, native
      // ads enabled and the remote config flag on.
      final boolean shouldShowNativeAds = userSlideshows.size() > 2 && !Prefs.getInstance(getMainActivity()).isRatedApp() && AdsSettings.isEnabled(AdsSettings.AdType.NATIVE) && RemoteConfigProviderFactory.getProvider().getBoolean("native_ad_in_doc_list");

      final int slideShowcount = userSlideshows.size();
      int addedSlideshows = 0;
      int rowStart = 0;

      // Each pass builds one row. Ad items fill slots without using up a slideshow, so rowStart
      // counts slots, not slideshows. Example: a 1080 px grid with 300 px thumbnails gives
      // round(3.6) = 4 columns; the first row takes 3 slots and later rows 4, so rowStart goes 0,
      // 3, 7.
      while (addedSlideshows < slideShowcount) {
        int picturesPerRow = calculateColumns(thumbnailSize, 2);

        // Applies only when more than two columns fit, so a row never drops below two slots.
        if (picturesPerRow > 2 && rowStart == 0) {
          // the first row holds one image less
          picturesPerRow--;
        }
        final ItemsRowData imagesRow = new ItemsRowData(picturesPerRow);
        imagesRow.setSpacing(spacing);
        // rows after the first are separated by spacing
        final int paddingTopInPixels = (rowStart == 0) ? 0 : spacing;

        imagesRow.setTopPadding(paddingTopInPixels);
        for (int j = 0; j < picturesPerRow && addedSlideshows < slideShowcount; j++) {
          // index is the slot number counted across all rows, which getSlideshowPath turns back
          // into a list index by subtracting earlier ads.
          final int index = j + rowStart;
          int listSize = rows.size();
          // The top photoshoot row is left out of the count, so the position passed to the ad
          // helper does not shift when that card is present.
          if (addedPhotoshootAtTop) {
            listSize--;
          }
          boolean addedNativeAdRow = shouldShowNativeAds && docListAdsHelper.addAdItem(getActivity(), listSize, userSlideshows.size(), imagesRow, picturesPerRow, j, index);
          // When the helper filled slot j with an ad, no slideshow is used, and the next slot
          // takes the slideshow instead.
          if (!addedNativeAdRow) {
            final String slideshowPath = getSlideshowPath(index);

            final String path = Files.getSlideshowThumbnailPath(getActivity(), slideshowPath);

            // Selection is keyed by the slideshow path, so a rebuild restores the selected look.
            final boolean isSelected = selectedDocs.contains(slideshowPath);
            final ItemsRowData.SelectableImage image = new ItemsRowData.SelectableImage(imageDownloader, path, isSelected);
            image.setOverlayResId(R.drawable.card_save_to_sd);
            image.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                onItemClick(v, slideshowPath, image);
              }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
              @Override public boolean onLongClick(View v) {
                onItemLongClick(v, slideshowPath, image);
                return true;
              }
            });
            imagesRow.setItem(j, image);
            addedSlideshows++;
          }
        }
        // The row is added even if the inner loop stopped early on the last slideshow, leaving
        // trailing slots empty.
        rows.add(imagesRow);
        rowStart += picturesPerRow;
      }
    }

    // With no user slideshows the welcome card is shown, plus the whats-new card while it has
    // unseen news.
    if (userSlideshows.size() == 0) {
      ensureWelcomeRows();
      rows.add(welcomeRow);
      if (WhatsNewActivity.hasUnseenNews(getMainActivity())) {
        rows.add(whatsNewRow);
      }
    }
    Prefs prefs = Prefs.getInstance(getMainActivity());
    // An active, undismissed sale shows the sale card and hides the remove-ads card further down.
    final boolean isSaleActive = PurchasePlanActivity.isSalePeriod() && !prefs.isSaleDismissed();
    // The tip card stays until the 'd' tip flag is set, which onItemLongClick does on the first
    // long press.
    if (userSlideshows.size() > 0 && !Prefs.getInstance(getActivity()).hasTip('d')) {
      ensureTipRow();
      rows.add(tipRow);
    }
    // Reached with a pending count only when there are no user slideshows; the card then sits
    // after the welcome rows and before the picker. Example: no slideshows and a badge of 2 puts
    // it here.
    if (shouldShowPhotoshoot && badgeCount > 0) {
      rows.add(photoshootRow);
      shouldShowPhotoshoot = false;
    }

    addPickerRows(rows);

    if (isSaleActive) {
      addSalePromotion(rows);
    }
    // With no pending count the card goes lower, after the picker and any sale card.
    if (shouldShowPhotoshoot) {
      rows.add(photoshootRow);
    }
    if (!userSlideshows.isEmpty()) {
      addExtensionPacks(rows);
    }
    // Rating, native ad and remove-ads rows appear only once at least one slideshow exists; each
    // also checks its own conditions.
    if (userSlideshows.size() >= 1) {
      addRateRow(rows);
    }
    if (userSlideshows.size() >= 1
        && !Prefs.getInstance(getMainActivity()).isRatedApp()
        && nativeAdsHelper != null) {
      nativeAdsHelper.addAdRows(rows);
    }
    if (userSlideshows.size() > 0 && !isSaleActive) {
      addRemoveAdsRow(rows);
    }
    // A 128 dp blank row, created once, always ends the list.
    if (footerRow == null) {
      int footerHeight = (int) UnitsHelper.dpToPixels(getActivity(), 128);
      footerRow = new EmptyRowData(footerHeight);
    }
    rows.add(footerRow);

    gridView.setRows(rows);

    // MainActivity is told when slideshows exist but neither ad helper has loaded ads.
    if (!hasLoadedAds() && userSlideshows.size() > 0) {
      activity.onNoGalleryAds();
    }
  }

  boolean hasUserSlideshows() {
    return userSlideshows != null && userSlideshows.size() > 0;
  }

  /**
   * Returns true when the pending count or either list differs from the stored values. On the
   * first call the lists are still null, so equals fails and the result is true. The fields are
   * overwritten either way.
   */
  private boolean reloadSlideshows() {
    List<String> newUserSlideshows = Files.listSlideshows(getActivity(), Files.SlideshowType.USER_GENERATED);
    List<String> newPhotohootSlideshows = Files.listSlideshows(getActivity(), Files.SlideshowType.PHOTOHOOT);
    boolean listChanged = false;
    int newBadgeCount = Prefs.getInstance(getMainActivity()).getSlideshowCount();
    if (!(newBadgeCount == badgeCount) || !newUserSlideshows.equals(userSlideshows) ||
        !newPhotohootSlideshows.equals(photohootSlideshows)) {
      listChanged = true;
    }

    badgeCount = newBadgeCount;
    userSlideshows = newUserSlideshows;
    photohootSlideshows = newPhotohootSlideshows;
    return listChanged;
  }

  public boolean hasLoadedAds() {
    // True if either ad helper reports loaded ads; a helper that was never created counts as
    // having none.
    if (nativeAdsHelper != null && nativeAdsHelper.hasLoadedAds()) {
      return true;
    } else if (docListAdsHelper != null && docListAdsHelper.hasLoadedAds()) {
      return true;
    }

    return false;
  }

  /**
   * A new rating card is built on every rebuild unless the app is rated. Either dialog's done
   * callback marks the app rated and saves it, so later rebuilds drop this card and the
   * rating-dependent ad rows.
   */
  private void addRateRow(List<RowData> rows) {

    final MainActivity activity = getMainActivity();
    final Prefs prefs = Prefs.getInstance(activity);
    if (prefs.isRatedApp()) {
      return;
    }

    RateRowData rateRow = new RateRowData();
    rateRow.setTopPadding(padding);
    rows.add(rateRow);
    rateRow.setOnActionClickListener(new RateRowData.OnActionClickListener() {
      @Override public void onActionClick(RateRowData.OnActionClickListener.Rating rating) {
        AnalyticsFactory.getInstance().logEvent("galleryItemClicked", "rate", rating.name());

        Runnable onDone = new Runnable() {
          @Override
          public void run() {
            Prefs.getInstance(activity).markRatedApp().save();
          }
        };

        // The rating's ordinal is logged with the source "card".
        KpiAnalyticsFactory.getInstance().logRating(getMainActivity(), rating.ordinal(), "card");

        switch (rating) {
          // BAD and NEUTRAL open the feedback dialog; GOOD opens the rate-app dialog.
          case BAD:
          case NEUTRAL:
            GalleryFeedbackDialogFragment feedbackDialogFragment = new GalleryFeedbackDialogFragment();
            feedbackDialogFragment.setOnDoneListener(onDone);
            feedbackDialogFragment.show(activity.getSupportFragmentManager(), null);
            break;
          case GOOD:
            GalleryRateAppDialogFragment galleryRateAppDialogFragment = new GalleryRateAppDialogFragment();
            galleryRateAppDialogFragment.setOnDoneListener(onDone);
            galleryRateAppDialogFragment.show(activity.getSupportFragmentManager(), null);
            break;
        }

      }
    });
  }

  /**
   * Order in which extension packs are shown; it is kept across rebuilds and reshuffled only when
   * the number of candidates changes.
   */
  private List<ContentPack> extensionPacks = new ArrayList<>();

  private void addExtensionPacks(List<RowData> rows) {
    final MainActivity activity = getMainActivity();
    Catalog catalog;
    // If reading the catalog throws a NullPointerException, the extension section is left out of
    // this rebuild.
    try {
      catalog = CatalogReader.getInstance(activity).getCatalog();
    } catch (NullPointerException e) {
      return;
    }
    ContentPacksUnlocker unlocker = ContentPacksManager.getInstance().getUnlocker();
    ContentPacksInstaller installer = ContentPacksManager.getInstance().getInstaller();

    List<ContentPack> tmpExtensionPacks = new ArrayList<>();
    // A pack is a candidate only if it is unlocked, is not installed automatically, pre-installed,
    // hidden or tagged "music", and is not already installed.
    for (ContentPack pack : catalog.getAllContentPacks()) {
      String packId = pack.getId();
      if (pack.isInstallAutomatically()) {
        continue;
      }
      if (!unlocker.isPackUnlocked(pack)) {
        continue;
      }
      if (pack.hasTag("music") || pack.isHidden()) {
        // no music packs
        continue;
      }
      if (pack.isPreInstalled()) {
        continue;
      }
      if (installer.isInstalled(packId)) {
        // no need to promote extensions that are already installed
        continue;
      }
      tmpExtensionPacks.add(pack);

    }

    final int extensionPacksSize = tmpExtensionPacks.size();
    if (extensionPacksSize == 0) {
      return;
    }

    // With the same candidate count, the previous order is kept, so the cards do not move on every
    // rebuild.
    if (extensionPacksSize != extensionPacks.size()) {
      Collections.shuffle(tmpExtensionPacks, new Random());
      extensionPacks.clear();
      extensionPacks.addAll(tmpExtensionPacks);
    }

    // display as many as fit in a row, at least 2
    final int N = calculateColumns(thumbnailSize, 2);

    // The header's more link appears only when there are more candidates than columns; for
    // example, 6 packs and 4 columns turn it on and open the extensions screen.
    boolean shouldShowSafetyNetText = extensionPacksSize > N;
    HeaderRowData headerRow = new HeaderRowData(
        getResources().getString(R.string.extension_header),
        shouldShowSafetyNetText);
    headerRow.setTopPadding(padding);
    if (shouldShowSafetyNetText) {
      headerRow.setOnMoreClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AnalyticsFactory.getInstance().logEvent("galleryItemClicked", "open_extensions_header");
          activity.openExtensionsScreen();
        }
      });
    }
    // The row has one slot per column, and its item height is the normal item size plus 48 dp.
    final ItemsRowData imagesRow = new ItemsRowData(N);
    imagesRow.setSpacing(spacing);

    // add extra space on bottom to hold 'addon' text
    int addItemHeight = ItemsRowData.getItemSize(gridView.getContext(), gridView.getWidth(), N, spacing) + (int) UnitsHelper.dpToPixels(gridView.getContext(), 48);
    imagesRow.setItemHeight(addItemHeight);

    // j counts filled slots; packs without an icon are skipped without leaving a gap, and at most
    // N slots are filled.
    int j = 0;
    for (int c = 0; c < extensionPacksSize && j < N; c++) {
      final ContentPack pack = extensionPacks.get(c);

      final String textDescription = pack.getDescription(activity);
      if (pack.getIconUri() != null) {
        // Icons are expected to come from resources, which the assertion checks before the
        // resource id is read.
        Log.assertTrue(pack.getIconUri().isFromResources(), "we no longer support catalog remote updates");
        final ItemsRowData.Item item = new ItemsRowData.ImageWithText(pack.getIconUri().getResourceId(activity), textDescription);

        imagesRow.setItem(j, item);
        j++;
        item.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            AnalyticsFactory.getInstance().logEvent("galleryItemClicked", "extension_" + pack.getId());
            activity.openExtension(pack.getId());
          }
        });
      }
    }
    // Header and row are added only when at least one pack was placed.
    if (j > 0) {
      rows.add(headerRow);
      rows.add(imagesRow);
    }
  }

  private void addRemoveAdsRow(List<RowData> rows) {
    final MainActivity activity = getMainActivity();
    // Shown only while the app is unrated and there is no subscription; the card is built once and
    // reused.
    if (!Prefs.getInstance(activity).isRatedApp() && !PayWall.isSubscribed()) {
      if (removeAdsRow == null) {
        RemoveAdsPromotionRowData promotionRow = new RemoveAdsPromotionRowData();
        promotionRow.setTopPadding(padding);
        promotionRow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AnalyticsFactory.getInstance().logEvent("galleryItemClicked", "IapPromotion");
            activity.showRemoveAdsOffer(true);
          }
        });
        removeAdsRow = promotionRow;
      }
      rows.add(removeAdsRow);
    }
  }

  private void addSalePromotion(final List<RowData> rows) {
    // Built once; tapping opens PurchasePlanActivity with the sale SKU id under the "epp" extra.
    if (saleRow == null) {
      GenericLayoutRowData saleRowInfo = new GenericLayoutRowData(R.layout.sale_promotion_card);
      saleRowInfo.setTopPadding(padding);
      saleRowInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AnalyticsFactory.getInstance().logEvent("galleryItemClicked", "Sale2017Promotion");
          Intent purchaseIntent = new Intent(getMainActivity(), PurchasePlanActivity.class);
          purchaseIntent.putExtra("epp", Sku.SUBSCRIPTION_MONTHLY_BILLING_SALE_END_2017.getId());
          startActivity(purchaseIntent);
        }
      });
      saleRow = saleRowInfo;
    }
    rows.add(saleRow);
  }

  /**
   * Fills the photoshoot card each time it is bound, so the badge follows the current badgeCount.
   * A count of 0 hides the badge; otherwise it shows the number in the default locale. The
   * thumbnail is that of the first photoshoot slideshow.
   */
  private void bindPhotoshootCard(View view) {
    if (photohootSlideshows.isEmpty()) {
      return;
    }
    final String mostRecent = photohootSlideshows.get(0);
    TextView item = (TextView) view.findViewById(R.id.photoshoot_pending_badge);
    if (badgeCount == 0) {
      item.setVisibility(View.GONE);
    } else {
      item.setVisibility(View.VISIBLE);
      item.setText(String.format(Locale.getDefault(), "%d", badgeCount));
    }
    final ImageView imageView = (ImageView) view.findViewById(R.id.doc_thumbnail);
    final String path = Files.getSlideshowThumbnailPath(getMainActivity(), mostRecent);
    imageDownloader.loadImage(path, imageView);
  }

  /**
   * Rounds width / pictureWidth and never returns less than minColumns. Example: 1080 / 300 = 3.6
   * gives 4; 400 / 300 = 1.33 gives 1, raised to 2.
   */
  private int calculateColumns(int pictureWidth, int minColumns) {
    return Math.max(minColumns, Math.round(((float) gridView.getWidth() / pictureWidth)));
  }

  private String getSlideshowPath(int slideshowIndex) {
    // +1 index for each ad before this slideshow

    int count = docListAdsHelper.countAdsBefore(slideshowIndex);
    // Example: slot 5 with one ad before it maps to list index 4.
    return userSlideshows.get(slideshowIndex - count);
  }

  /**
   * While anything is selected, a tap only toggles selection; otherwise it opens the slideshow and
   * passes along the tapped item's thumbnail view.
   */
  private void onItemClick(View v, final String path, final ItemsRowData.SelectableImage image) {
    if (!selectedDocs.isEmpty()) {
      toggleSelection(path, image);
    } else {
      final ImageView thumbnail = (ImageView) v.findViewById(R.id.doc_thumbnail);
      AnalyticsFactory.getInstance().logEvent("existingDocumentClick");

      // On API 21 and above the open runs 150 ms later and is skipped if the activity is finishing
      // by then.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            MainActivity activity = getMainActivity();
            if (!AndroidUtil.isActivityFinishing(activity)) {
              activity.openSlideshow(path, thumbnail);
            }
          }
        }, 150);
      } else {
        getMainActivity().openSlideshow(path, thumbnail);
      }
    }
  }

  private void onItemLongClick(View v, final String path, final ItemsRowData.SelectableImage image) {
    // The first long press sets and saves the 'd' tip flag, so later rebuilds stop showing the tip
    // card.
    if (selectedDocs.isEmpty()) {
      // remove tip if present
      Prefs prefs = Prefs.getInstance(getActivity());
      if (!prefs.hasTip('d')) {
        prefs.setTip('d');
        prefs.save();
      }
    }
    // Haptic feedback plays on every long press, before the toggle.
    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    toggleSelection(path, image);
  }

  /**
   * Keeps three things in step: the image's selected look, the path set and MainActivity's
   * selection mode. The title shows the current count, and removing the last path exits selection
   * mode.
   */
  private void toggleSelection(String path, ItemsRowData.SelectableImage image) {
    if (selectedDocs.contains(path)) {
      image.setSelected(false);
      selectedDocs.remove(path);
      if (selectedDocs.isEmpty()) {
        getMainActivity().exitSelectionMode();
      } else {
        getMainActivity().enterSelectionMode();
        getMainActivity().setSelectionTitle(getString(R.string.views_mode_doc_title_selected, selectedDocs.size()));
      }
    } else {
      image.setSelected(true);
      selectedDocs.add(path);
      getMainActivity().enterSelectionMode();
      getMainActivity().setSelectionTitle(getString(R.string.views_mode_doc_title_selected, selectedDocs.size()));
    }
  }

  /**
   * Rebuilding makes every image again with isSelected false, since the set is now empty; nothing
   * happens when nothing was selected.
   */
  void clearSelection() {
    if (!selectedDocs.isEmpty()) {
      selectedDocs.clear();
      rebuildRows();
      getMainActivity().exitSelectionMode();
    }
  }

  /**
   * Clearing the cache makes thumbnails load again from their paths. reloadSlideshows comes first
   * in the condition, so the fields are refreshed even when a forced flag alone would trigger the
   * rebuild.
   */
  void onSlideshowsUpdated(boolean forceReloadImages, boolean gridChanged) {
    if (forceReloadImages) {
      imageDownloader.clearCache();
    }
    if (reloadSlideshows() || forceReloadImages || gridChanged) {
      rebuildRows();
    }
  }
}
