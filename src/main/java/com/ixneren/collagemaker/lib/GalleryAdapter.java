/*
 * Feeds the gallery grid from a list of document ids held as given. Each cell is an ImageView
 * sized to the activity's itemWidth, half transparent when its position is in the activity's
 * selectedItems, and filled from the document's thumbnail file through the activity's
 * thumbnailCache. setDocumentIds swaps the whole list and asks the grid to redraw.
 */
package com.ixneren.collagemaker.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's cells: one square thumbnail per document, dimmed while selected.
 */
class GalleryAdapter extends BaseAdapter {

  private final GalleryActivity activity;
  private List<String> documentIds = new ArrayList<String>();

  GalleryAdapter(GalleryActivity activity) {
    this.activity = activity;
  }

  void setDocumentIds(List<String> documentIds) {
    this.documentIds = documentIds;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return documentIds.size();
  }

  @Override
  public Object getItem(int position) {
    return documentIds.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids shift whenever the list is replaced.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled cell may have shown another document or selection state, so every property below
    // is set again on each call.
    ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(activity);
    imageView.setLayoutParams(new GridView.LayoutParams(activity.itemWidth, activity.itemWidth));
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Selection is matched by position, not by document id, so it only holds while the list order
    // stays the same.
    imageView.setAlpha(activity.selectedItems.contains(position) ? 0.5f : 1f);
    activity.thumbnailCache.loadImage(Files.getThumbnailPath(activity, documentIds.get(position)), imageView);
    return imageView;
  }
}
