package com.ixneren.collagemaker.lib;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;

import java.util.List;

/**
 * Makes the new collage from the picked images in the document created before the picker opened,
 * then opens it in the editor. The holes get their photos as the editor places them; images beyond
 * the layout's holes float.
 */
class ImportImagesTask extends AsyncTask<Void, Void, Void> {

  private final GalleryActivity activity;
  private final String documentId;
  private final List<String> imagePaths;

  ImportImagesTask(GalleryActivity activity, Intent data) {
    this.activity = activity;
    this.documentId = activity.documentId;
    this.imagePaths = data.getStringArrayListExtra("images");
  }

  @Override
  protected Void doInBackground(Void... params) {
    LayoutProvider layoutProvider = new Layouts();
    Layout layout = layoutProvider.getRandomByHoleCount(Math.min(imagePaths.size(), layoutProvider.getMaxHoleCount()));
    Collage collage = new Collage(layout.getId());
    for (String path : imagePaths) {
      int holeIndex = collage.getImagesInHoles().size();
      if (holeIndex < layout.getHoles().size()) {
        collage.addImageInHole(EditorActivity.newHoleImage(path, layout.getHoles().get(holeIndex)));
      } else {
        collage.addFloatingImage(new Image(Image.TYPE_PHOTO, path, null, 0));
      }
    }
    Files.saveDocumentText(activity, documentId, CollageSerializer.serialize(collage));
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.progressBar.setVisibility(View.GONE);
    Intent intent = new Intent(activity, EditorActivity.class);
    intent.putExtra("did", documentId);
    activity.editedDocumentId = documentId;
    activity.startActivityForResult(intent, 100);
  }
}
