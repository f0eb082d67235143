/*
 * Lets the user fit a photo into a crop shape and sends the result back to the caller. onCreate
 * reads the image path, natural rotation and any existing crop from the intent extras and passes
 * them to the CropView. Tapping a shape icon swaps the shape. One button returns the shape path,
 * centre, scale and rotation as RESULT_OK extras. Another sets RESULT_CANCELED, and home finishes
 * with no result set. A further button opens the crop-shape pack download screen, and the shape
 * list is rebuilt when that screen returns. A banner follows the activity's lifecycle.
 */
package com.ixneren.collagemaker.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.HorizontalIconListView;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;

public class CropActivity extends AppCompatActivity {

  private CropView cropView;
  private HorizontalIconListView shapeList;
  /**
   * Recreated by reloadShapes so shapes from newly downloaded packs appear. Icon index i maps to
   * getShapes().get(i) on this instance.
   */
  private CropShapes cropShapes = new CropShapes();
  private BannerManager bannerManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.d);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    cropView = findViewById(R.id.p);

    shapeList = findViewById(R.id.k0);
    shapeList.setIcons(cropShapes.getDrawableIds());
    shapeList.setOnIconClickListener(new HorizontalIconListView.OnIconClickListener() {
      @Override
      public void onIconClick(int index) {
        AnalyticsFactory.getInstance().logEvent("cropShapeClick", String.valueOf(index));
        selectShape(index);
      }
    });


    findViewById(R.id.l0).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AnalyticsFactory.getInstance().logEvent("editorToolbarIconClick", "moreCropShapes");
        openDownloadCropPack();
      }
    });

    // The pack download button is hidden when the registry holds no "crop_shapes" packs.
    hideCropPackButtonIfMissing();

    findViewById(R.id.P).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        returnCropResult();
      }
    });

    findViewById(R.id.j).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    Bundle extras = getIntent().getExtras();

    // crop stays null unless an sp extra is passed.
    Crop crop = null;

    // fp is the image file path and nr its natural rotation, defaulting to 0. sp, x, y, s and r
    // describe an existing crop and are read only when sp is present. Their defaults are a 0.5,
    // 0.5 centre, scale 1 and a rotation equal to nr.
    String filePath = extras.getString("fp");
    float normalRotate = extras.getFloat("nr", 0);

    String shapePath = extras.getString("sp");
    if (shapePath != null) {
      final float centerX = extras.getFloat("x", .5f);
      final float centerY = extras.getFloat("y", .5f);
      float scale = extras.getFloat("s", 1);
      float rotate = extras.getFloat("r", normalRotate);
      crop = new Crop(shapePath, centerX, centerY, scale, rotate);
    }

    cropView.setCrop(filePath, normalRotate, crop);
    bannerManager = BannerManager.create(this);

  }

  @Override
  public void onStart() {
    super.onStart();

    AnalyticsFactory.getInstance().onActivityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    AnalyticsFactory.getInstance().onActivityStop(this);
  }

  @Override
  protected void onDestroy() {
    // Banner pause, resume and destroy are tied to the matching activity lifecycle calls.
    bannerManager.destroy();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    bannerManager.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    bannerManager.resume();
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        {
        // this activity is only returning with result using buttons.
        // if back pressed, it means no results.
        finish();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  private void hideCropPackButtonIfMissing() {
    ContentPacksManager contentPacksManager = ContentPacksManager.getInstance();
    if (!contentPacksManager.getPacksRegistry().hasPacksOfType("crop_shapes")) {
      findViewById(R.id.l0).setVisibility(View.GONE);
    }
  }

  private void returnCropResult() {
    Crop crop = cropView.getCropData();

    Intent intent = new Intent();
    // The result keys match the extras read in onCreate, so a caller can pass a returned crop back
    // in unchanged.
    intent.putExtra("sp", crop.getSerializedPath());
    intent.putExtra("x", crop.getImageCenterX());
    intent.putExtra("y", crop.getImageCenterY());
    intent.putExtra("s", crop.getImageScale());
    intent.putExtra("r", crop.getImageRotate());
    setResult(RESULT_OK, intent);
    finish();
  }


  /**
   * Rebuilds the shape icons and re-checks the pack button after packs may have been downloaded.
   */
  private void reloadShapes() {
    cropShapes = new CropShapes();
    shapeList = findViewById(R.id.k0);
    shapeList.setIcons(cropShapes.getDrawableIds());
    hideCropPackButtonIfMissing();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Request code 101 is the pack download screen started by openDownloadCropPack. Shapes are
      // reloaded whatever result code it returns.
      case 101:
        reloadShapes();
    }
  }

  private void openDownloadCropPack() {
    AnalyticsFactory.getInstance().logEvent("downloadCropPackButton", "clicked");
    DownloadPacksCardsActivity.IntentBuilder downloadPacksCardsActivityBuilder = new DownloadPacksCardsActivity.IntentBuilder(this);
    downloadPacksCardsActivityBuilder.setContentTypes(new String[] { "crop_shapes" });
    Intent downloadPacksCardsActivityIntent = downloadPacksCardsActivityBuilder.build();

    startActivityForResult(downloadPacksCardsActivityIntent, 101);
  }

  /**
   * The index comes from the icon list, which was filled from the same CropShapes instance, so
   * positions line up.
   */
  private void selectShape(int i) {
    CropShapes.CropShape shape = cropShapes.getShapes().get(i);
    cropView.setShape(shape.getPath());
  }

}
