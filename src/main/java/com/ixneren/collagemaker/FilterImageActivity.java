/*
 * Lets the user pick an image filter from a horizontal palette, previews it on a screen-sized copy
 * of the source image, and on confirmation hands the full-size filtering to a background task. The
 * activity reads the source path, target path and current filter name from its extras, and
 * FilterImageView decodes the preview bitmaps. Once both preview bitmaps exist, the view calls
 * back, and the activity then draws the chosen filter into the view's filtered bitmap. Palette
 * index 0 is always treated as unfiltered: the preview shows the source, and OK returns at once
 * without starting the task. While the full image is being filtered, palette taps are ignored.
 */
package com.ixneren.collagemaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixneren.ads.lib.AdManager;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.AppServices;
import com.ixneren.common.android.HorizontalIconListView;
import com.ixneren.common.android.IconInfo;
import com.ixneren.imagefilters.FilterType;
import com.ixneren.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterImageActivity extends android.support.v7.a.f {
  static final String TAG = FilterImageActivity.class.getSimpleName();
  /**
   * Built once, when the class loads, in FilterType declaration order, and shared by every
   * instance; a palette index, the selected index and an index into this list all mean the same
   * entry.
   */
  static List<FilterItem> filterItems = new ArrayList<FilterItem>();
  static {
    for (FilterType filter : FilterType.values()) {
      filterItems.add(new FilterItem(new IconInfo(filter.getIconId()), filter));
    }
  }
  HorizontalIconListView paletteView;
  /**
   * Index into filterItems; 0 means no filter is applied, whatever FilterType sits first in the
   * list.
   */
  int selectedIndex;
  FilterImageView previewView;
  String sourcePath;
  String targetPath;
  View progressBar;
  private View adView;
  /**
   * Set when OK starts the background task, so palette taps cannot write into the preview bitmaps
   * that were just recycled.
   */
  private boolean applyingFilter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter_image);
    ActionBarHolder.getInstance().setup();

    previewView = (FilterImageView) findViewById(R.id.preview);
    progressBar = findViewById(R.id.progress_bar);
    paletteView = (HorizontalIconListView) findViewById(R.id.palette_filters);

    List<IconInfo> paletteItems = new ArrayList<IconInfo>(filterItems.size());

    for (FilterItem item : filterItems) {
      paletteItems.add(item.icon);
    }

    paletteView.setIcons(paletteItems);
    // Used unless the "fid" extra names a filter further down.
    selectedIndex = 0;

    paletteView.setOnIconClickListsner(new HorizontalIconListView.OnIconClickListener() {
      @Override
      public void onIconClicked(int index) {
        if (applyingFilter) {
          return;
        }
        selectFilter(index);
      }
    });

    findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // With index 0 the result intent carries no data.
        if (selectedIndex == 0) {
          setResult(RESULT_OK, new Intent());
          Analytics.logEvent("filterUsed", "none");
          finish();
        } else {
          progressBar.setVisibility(View.VISIBLE);
          applyingFilter = true;
          // After this the view holds no bitmaps and onDraw draws nothing, so the progress bar is
          // all the user sees.
          previewView.recycleBitmaps();
          // filters the full image in the background
          new ApplyFilterTask(FilterImageActivity.this).execute();
        }
      }
    });
    
    findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        previewView.recycleBitmaps();
        finish();
      }
    });
    
    Bundle extras = getIntent().getExtras();
    
    sourcePath = extras.getString("sfp");
    targetPath = extras.getString("tfp");
    String currentFilterId = extras.getString("fid");
    previewView.setSourceBitmapPath(sourcePath);
    
    // The id is compared with FilterType.name(); an unknown or missing id leaves index 0, the
    // unfiltered state.
    if (currentFilterId != null) {
      for (int i = 0; i < filterItems.size(); i++) {
        FilterItem filterItem = filterItems.get(i);
        if (filterItem.filter.name().equals(currentFilterId)) {
          selectedIndex = i;
          break;
        }
      }
    }
    
    paletteView.setSelectedIndex(selectedIndex);

    // selectFilter writes into the view's filtered bitmap, so the saved choice can only be applied
    // after the view has allocated its bitmaps; the view calls this again after every reload.
    previewView.setOnBitmapsAllocatedListener(new OnBitmapsAllocatedListener() {
      @Override
      public void onBitmapsAllocated() {
        selectFilter(selectedIndex);
      }
    });
    
    adView = AdManager.createAdView(this);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean returnValue = false;

    if (item.getItemId() == android.R.id.home) {
      finish();
      returnValue = true;
    } else {
      returnValue = super.onOptionsItemSelected(item);
    }

    return returnValue;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    AppServices.analytics.onActivityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    AppServices.analytics.onActivityStop(this);
  }

  @Override
  public void onPause() {
    // Ads are paused before the superclass call and resumed after it, so they run only while the
    // activity is in the resumed state.
    AdManager.pause(adView);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    AdManager.resume(adView);
  }
  
  @Override
  protected void onDestroy() {
    AdManager.destroy(adView);
    super.onDestroy();
  }

  /**
   * The filtered bitmap is rebuilt from the source each time, so filters never stack. For example,
   * picking index 3 and then index 5 shows only filter 5 applied to the original image. Filtering
   * runs synchronously on the calling thread.
   */
  private void selectFilter(int index) {
    paletteView.setSelectedIndex(index);
    selectedIndex = index;
    if (index == 0) {
      previewView.setShowFiltered(false);
    } else {
      FilterItem filterItem = filterItems.get(index);
      Bitmap sourceBitmap = previewView.getSourceBitmap();
      Bitmap filteredBitmap = previewView.getFilteredBitmap();
      // start from a fresh copy of the source before filtering
      filteredBitmap.eraseColor(0);
      // Both bitmaps have the same size, so drawing at the origin covers the whole target.
      new Canvas(filteredBitmap).drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
      applyFilter(filteredBitmap, filterItem);
      previewView.setShowFiltered(true);
    }
  }
  
  /**
   * Maps each FilterType to a new filter instance; NONE and any constant not listed fall back to
   * NoneFilter. The bitmap is passed in and changed in place.
   */
  private void applyFilter(Bitmap b, FilterItem filterItem) {
    
    FilterType filterType = filterItem.filter;
    ImageFilter filter;
    switch (filterType) {
      case BLACK_AND_WHITE:
        filter = new com.ixneren.imagefilters.filters.BlackAndWhiteFilter();
        break;
      case BRIGHTNESS_CONTRAST:
        filter = new com.ixneren.imagefilters.filters.BrightnessContrastFilter();
        break;
      case COMIC_SKETCH1:
        filter = new com.ixneren.imagefilters.filters.ComicSketch1Filter();
        break;
      case COMIC_SKETCH2:
        filter = new com.ixneren.imagefilters.filters.ComicSketch2Filter();
        break;
      case NONE_NEUTRAL_DIP:
        filter = new com.ixneren.imagefilters.filters.NeutralDipFilter();
        break;
      case NONE_S_DIP:
        filter = new com.ixneren.imagefilters.filters.SDipFilter();
        break;
      case OIL_PHOTO:
        filter = new com.ixneren.imagefilters.filters.OilPhotoFilter();
        break;
      case COLOR_TINT:
        filter = new com.ixneren.imagefilters.filters.ColorTintFilter();
        break;
      case ADJUST:
        filter = new com.ixneren.imagefilters.filters.AdjustFilter();
        break;
      case DRAWING_VECTOR:
        filter = new com.ixneren.imagefilters.filters.DrawingVectorFilter();
        break;
      case DRAWING_VECTOR2:
        filter = new com.ixneren.imagefilters.filters.DrawingVector2Filter();
        break;
      case DRAWING_GPUPNM:
        filter = new com.ixneren.imagefilters.filters.DrawingGpupnmFilter();
        break;
      case DRAWING_SKETCH:
        filter = new com.ixneren.imagefilters.filters.DrawingSketchFilter();
        break;
      case POP_ART:
        filter = new com.ixneren.imagefilters.filters.PopArtFilter();
        break;
      case POP_ART_BW:
        filter = new com.ixneren.imagefilters.filters.PopArtBwFilter();
        break;
      case NONE:
      default:
        filter = new com.ixneren.imagefilters.filters.NoneFilter();
        break;
    }
    
    filter.apply(this, b, null);
  }
  

}
