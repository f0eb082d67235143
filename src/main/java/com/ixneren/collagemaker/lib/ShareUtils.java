/*
 * Registers exported collage files with the media store and builds the share dialog for them.
 * createShareDialog wraps one collage in a list for createShareDialogForCollages. That method
 * collects a URI per collage, prepares a view intent for the first one and adds a custom save
 * action to the dialog. hasRoomToShare and showShareError are standalone checks and messages for
 * callers.
 */
package com.ixneren.collagemaker.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.MediaScanner;
import com.ixneren.common.android.SaveButton;
import com.ixneren.common.android.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for sharing exported collages.
 */
public class ShareUtils {

  private static final String logTag = "ShareUtils";

  /**
   * Scan the collage in the MediaStore so it can be shared.
   */
  static Uri scanExportedCollage(Context context, CollageExporter.ExportedCollage exportedCollage) throws IOException {
    // The file is added to the media store on every Android version; only the returned URI
    // differs.
    final String path = exportedCollage.getPath();
    Uri uri = AndroidUtil.addToMediaStore(context, path, FileUtil.getMimeType(path));
    // From Android 10 the store's own copy is shared; before, the scanned file.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? uri : MediaScanner.scanFileAndGetUri(context, path, 5000);
  }

  public static boolean hasRoomToShare() {
    // Needs more than 10 MiB (10 * 1024 * 1024 = 10,485,760 bytes) of free external storage;
    // exactly that amount returns false.
    return AndroidUtil.getFreeExternalStorage() > 10L * 1024 * 1024;
  }

  public static void showShareError(final Context context) {
    AndroidUtil.showMessageDialog(context, R.string.r, R.string.q);
  }

  static ShareDialog createShareDialog(final Activity activity, CollageExporter.ExportedCollage exportedCollage, ShareDialog.MediaType mediaType) {

    List<CollageExporter.ExportedCollage> exportedCollages = new ArrayList<>(1);
    exportedCollages.add(exportedCollage);
    return createShareDialogForCollages(activity, exportedCollages, mediaType);


  }
  
  static ShareDialog createShareDialogForCollages(final Activity activity, List<CollageExporter.ExportedCollage> exportedCollages, ShareDialog.MediaType mediaType) {

    final String shareTitle = activity.getResources().getString(R.string.l0);
    // The share text is the m0 format string filled with the c string.
    final String shareContent = String.format(activity.getString(R.string.m0), activity.getString(R.string.c));

    final ArrayList<Uri> uris = new ArrayList<>(exportedCollages.size());

    // URIs keep the order of the collages. A collage without a content URI falls back to a URI
    // built from its file path.
    for (CollageExporter.ExportedCollage collage : exportedCollages) {
      Uri uri = collage.getUri();
      if (uri == null) {
        Log.warning(logTag, "Could not resolve content URI for: " + collage.getPath());
        uri = com.ixneren.common.android.Files.getUriForFile(activity, new File(collage.getPath()));
      }
      uris.add(uri);
    }

    final Intent shareIntent;
    // The view intent opens only the first URI, so with several collages the save action opens the
    // first one. An empty list throws at uris.get(0).
    if (mediaType == ShareDialog.MediaType.VIDEO) {
      shareIntent = AndroidUtil.createViewVideoIntent(uris.get(0));
    } else {
      shareIntent = AndroidUtil.createViewImageIntent(uris.get(0));
    }

    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent and handed to ShareDialog as the custom action's layout; the
    // layout itself is made non-clickable.
    View saveLayout = inflater.inflate(R.layout.m, null);

    final TextView descriptionView = (TextView)saveLayout.findViewById(R.id.O0);
    final SaveButton saveButton = (SaveButton)saveLayout.findViewById(R.id.N0);
    saveLayout.setClickable(false);

    saveButton.setState(SaveButton.State.SAVE);
    descriptionView.setText(activity.getString(R.string.f0));

    // First tap marks the collage as saved; once saved, a tap opens it
    ShareDialog.CustomAction customAction = new ShareDialog.CustomAction("save",
        saveLayout,
        new ShareDialog.CustomActionListener() {
      @Override
      public void onCustomAction(ShareDialog dialog, List<Uri> uris) {
        // The saved state lives on this dialog's SaveButton, so each new dialog starts in SAVE
        // again.
        if (saveButton.getState() == SaveButton.State.SAVED) {
          activity.startActivity(shareIntent);
        } else {
          descriptionView.setText(R.string.n0);
          saveButton.setState(SaveButton.State.SAVED);
          Toast.makeText(activity, R.string.g0, Toast.LENGTH_LONG).show();
        }
      }
    });

    return ShareDialog.show(activity, new ShareDialog.CustomAction[]{customAction}, uris, shareTitle, shareContent, mediaType);

  }
  

}
