/*
 * Runs runtime-permission flows for storage and audio on behalf of MainActivity, holding one
 * callback slot for each permission. A request method stores the callback, then either reports a
 * grant at once, shows a rationale dialog before asking, or asks directly; it shows the loading
 * indicator before each system prompt. The activity must pass the system result to the matching
 * on...Result method. That method hides the loading indicator and routes the outcome to the stored
 * callback, or it offers the app settings screen when the system will not show the prompt again.
 * Each request overwrites the stored callback, so only the latest caller hears the result.
 */
package com.ixneren.slideshow;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.slideshow.lib.R;

public class PermissionRequestHelper {
  /**
   * onGranted covers a permission already held or just granted, onDenied a refusal that can still
   * be asked again, and onCancelled the Cancel button of the settings dialog.
   */
  public interface PermissionRequestCallback {
    void onGranted();
    void onDenied();
    void onCancelled();
  }

  private final MainActivity activity;
  /**
   * Both slots may be null; every call into them is null-checked.
   */
  private PermissionRequestCallback storageCallback;
  private PermissionRequestCallback audioCallback;

  public PermissionRequestHelper(MainActivity activity) {
    this.activity = activity;
  }

  public void requestStoragePermission(final int requestCode, PermissionRequestCallback callback) {
    storageCallback = callback;
    // Only WRITE_EXTERNAL_STORAGE decides whether storage is already held, though the requests
    // below ask for both READ and WRITE.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
      if (callback != null) {
        callback.onGranted();
      }
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

      final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
      alertBuilder.setIcon(R.drawable.permission_dialog_icon);
      // With no cancel route, OK is the only way out of this dialog, so the system prompt always
      // follows it.
      alertBuilder.setCancelable(false);
      alertBuilder.setMessage(activity.getString(R.string.storage_permission_rationale, activity.getString(R.string.app_name)));
      alertBuilder.setTitle(R.string.permission_dialog_title);
      alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Shown here and hidden in onStoragePermissionResult, so the activity must forward every
          // result or the loading indicator stays up.
          activity.showLoading();
          ActivityCompat.requestPermissions(
              activity,
              new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
              requestCode);
        }
      });
      alertBuilder.show();
    } else {
      // No explanation needed, we can request the permission.
      activity.showLoading();
      ActivityCompat.requestPermissions(
          activity,
          new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
          requestCode);
    }
  }

  public void requestAudioPermission(final int requestCode, PermissionRequestCallback callback) {
    audioCallback = callback;
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED) {
      if (callback != null) {
        callback.onGranted();
      }
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
      final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
      alertBuilder.setIcon(R.drawable.permission_dialog_icon);
      alertBuilder.setCancelable(false);
      alertBuilder.setMessage(activity.getString(R.string.audio_permission_rationale, activity.getString(R.string.app_name)));
      alertBuilder.setTitle(R.string.permission_dialog_title);
      alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          activity.showLoading();
          ActivityCompat.requestPermissions(
              activity,
              new String[] { Manifest.permission.RECORD_AUDIO },
              requestCode);
        }
      });
      alertBuilder.show();
    } else {
      // No explanation needed, we can request the permission.
      activity.showLoading();
      ActivityCompat.requestPermissions(
          activity,
          new String[] { Manifest.permission.RECORD_AUDIO },
          requestCode);
    }
  }

  public void onStoragePermissionResult(int[] grantResults, final int requestCode, final int settingsRequestCode) {
    activity.hideLoading();
    // READ_EXTERNAL_STORAGE is first in the request array, so index 0 holds its result; an empty
    // array, which an interrupted request can return, counts as a refusal.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (storageCallback != null) {
        storageCallback.onGranted();
      }
    } else {
      // After a refusal, a true rationale flag means asking again is still possible, so the caller
      // gets onDenied; false means the prompt will not appear again, so the settings dialog is
      // offered instead.
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        if (storageCallback != null) {
          storageCallback.onDenied();
        }

      } else {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setIcon(R.drawable.permission_dialog_icon);
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(activity.getString(R.string.storage_permission_denied_message, activity.getString(R.string.app_name)));
        alertBuilder.setTitle(R.string.permission_dialog_title);

        alertBuilder.setNegativeButton(R.string.permission_dialog_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (storageCallback != null) {
              storageCallback.onCancelled();
            }
          }
        });
        // Opening settings calls no callback; the caller learns the outcome from onActivityResult
        // with settingsRequestCode and must check the permission again there.
        alertBuilder.setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = AndroidUtil.getAppSettingsIntent(activity);
            activity.startActivityForResult(intent, settingsRequestCode);
          }
        });

        alertBuilder.show();
      }
    }
  }

  /**
   * Same flow as the storage result, but for RECORD_AUDIO, whose single result sits at index 0.
   */
  public void onAudioPermissionResult(int[] grantResults, final int requestCode, final int settingsRequestCode) {
    activity.hideLoading();
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (audioCallback != null) {
        audioCallback.onGranted();
      }
    } else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {

        if (audioCallback != null) {
          audioCallback.onDenied();
        }

      } else {

        // Offers Cancel, which reports onCancelled, or the app settings screen, started for a
        // result with settingsRequestCode.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setIcon(R.drawable.permission_dialog_icon);
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(activity.getString(R.string.audio_permission_denied_message, activity.getString(R.string.app_name)));
        alertBuilder.setTitle(R.string.permission_dialog_title);

        alertBuilder.setNegativeButton(R.string.permission_dialog_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (audioCallback != null) {
              audioCallback.onCancelled();
            }
          }
        });
        alertBuilder.setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = AndroidUtil.getAppSettingsIntent(activity);
            activity.startActivityForResult(intent, settingsRequestCode);
          }
        });

        alertBuilder.show();
      }
    }
  }
}
