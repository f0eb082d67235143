/*
 * Downloads content pack archives and records which packs are installed. An install fetches
 * baseUrl plus the pack id plus .czip into destinationPath through Downloader, then adds the id
 * and its time to the in-memory installedPackIds and installTimes, saves both through
 * ContentPacksPrefs, loads the pack into InstalledContentItems and notifies the listener.
 * showInstallDialog runs the same install on a single background thread while showing progress.
 * The catalog-driven methods install flagged packs, delete files of packs no longer installed, and
 * re-download installed packs whose files are gone.
 */
package com.ixneren.content.packs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Downloader;
import com.ixneren.common.android.Files;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.contentpacks.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Installs packs (downloads them and records them as installed).
 */
public class ContentPacksInstaller {
  
  /**
   * One worker thread shared by every instance, so dialog-started installs run one at a time in
   * submission order.
   */
  private static ExecutorService executor = Executors.newFixedThreadPool(1);
  private static final String TAG = ContentPacksInstaller.class.getSimpleName();
  
  private String baseUrl;
  private String destinationPath;
  private Listener listener;
  /**
   * Replaced in the constructor by the set held by ContentPacksPrefs itself, while installTimes is
   * a copy; saveState pushes both back.
   */
  private Set<String> installedPackIds = new HashSet<String>();
  private Map<String, Long> installTimes;
  
  public interface Listener {
    void onPackInstalled(String packId);
  }
  
  ContentPacksInstaller(Context context, String baseUrl, String destinationPath, Listener listener) {
    this.listener = listener;
    this.baseUrl = baseUrl;
    this.destinationPath = destinationPath;
    
    ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(context);
    installedPackIds = prefs.getInstalledPacks();
    installTimes = prefs.getInstallTimes();
  }
  
  private boolean download(final Context context, String packId, Callbacks.Callback<Integer> downloadProgressListener) {
      // Plain concatenation, so baseUrl must end with a separator: base/ and fall give
      // base/fall.czip.
      String remoteFileUrl = baseUrl + packId + ".czip";
      
      // A null destination fails the download before any request, logging the cause instead of
      // throwing.
      if (null == destinationPath) {
          HandledExceptionLoggerFactory.getLogger().logException(
                  new IllegalStateException("Can't download [" + packId + "]. Destination path is null. Probably storage was not accesible at startup"));
          return false;
      }
      
      return Downloader.download(context, remoteFileUrl, Downloader.ZipType.CHECKSUMMED_ZIP, destinationPath, false, downloadProgressListener);
  }
  
  private void finishInstall(Context context, String packId) {
      // Persisted and loaded before the listener runs, so a listener reacting to the event sees
      // the pack installed and its items loaded.
      markInstalled(context, packId, System.currentTimeMillis());
      
      AnalyticsFactory.getInstance().logEvent("packInstalled", packId);
      
      InstalledContentItems.getInstance(context).loadPack(context, packId);

      if (listener!=null) {
          listener.onPackInstalled(packId);
      }
  }
  
  private void saveState(Context context) {
    ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(context);
    // setInstalledPacks stores a copy of the set, while setInstallTimes keeps this map itself, so
    // later edits to installTimes here reach the prefs map directly.
    prefs.setInstalledPacks(installedPackIds);
    prefs.setInstallTimes(installTimes);
    prefs.save(context);
  }
  
  public Dialog showInstallDialog(final Activity activity, final String packId, final Callbacks.Callback<Boolean> callback, final Runnable cancelAction) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Inflate and set the layout for the dialog
      // Pass null as the parent view because its going in the dialog layout
      View layout = inflater.inflate(R.layout.content_pack_install_dialog, null);
      builder.setView(layout);
      final ProgressBar progressBar = (ProgressBar)layout.findViewById(R.id.progress_bar);
      
      final Dialog dialog = builder.create();
      // Runs cancelAction only; isCanceled is set solely by the cancel button below.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        
        public void onCancel(DialogInterface dialog) {
          cancelAction.run();
        }
      });
      dialog.show();
      ImageButton cancelButton = (ImageButton) layout.findViewById(R.id.cancel_button);
      
      // Cancelling does not stop the download task; the flag only suppresses the dismissal and the
      // result callback once the task finishes, so the pack may still be installed.
      final AtomicBoolean isCanceled = new AtomicBoolean(false);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        
        public void onClick(View v) {
          dialog.dismiss();
          isCanceled.set(true);
          cancelAction.run();
        }
      });
      
      AsyncTask<Void, Integer, Boolean> downloadTask = new AsyncTask<Void, Integer, Boolean>() {
          @Override
          protected Boolean doInBackground(Void... params) {
              return install(activity, packId, new Callbacks.Callback<Integer>() {
                  public void onResult(Integer progress) {
                      // Forwards Downloader progress from the worker thread to onProgressUpdate on
                      // the UI thread.
                      publishProgress(progress);
                  }
              });
          }
          
          @Override
          protected void onPostExecute(Boolean result) {
              // Dismisses only if the dialog is still showing and the activity is alive; an
              // IllegalArgumentException from dismissing a detached window is ignored, and the
              // callback still receives the result.
              if (!isCanceled.get()) {
                  if (null != dialog) {
                      if (dialog.isShowing()) {
                          if (!AndroidUtil.isActivityDestroyed(activity)) {
                              try {
                                  dialog.dismiss();
                              } catch (IllegalArgumentException iea) {
                              }
                          }
                      }
                  }
                  
                  callback.onResult(result);
              }
          }
          
          @Override
          protected void onProgressUpdate(Integer... values) {
              int v = values[0];
              // The bar stays indeterminate until the first positive value; a 0 only sets the
              // progress.
              if (v>0) {
                  progressBar.setIndeterminate(false);    
              }
              progressBar.setProgress(v);
          }
      };
      downloadTask.executeOnExecutor(executor, new Void[0]);
      
      return dialog;
  }
  
  /**
   * Null when the pack has no recorded install time.
   */
  public Long getInstallTime(String packId) {
      return installTimes.get(packId);
  }
  
  public String getPreviewPath(String packId) {
    return baseUrl + packId + "_preview.jpg";
  }

  /**
   * Blocks until the download returns, so callers run it off the UI thread as the dialog task
   * does; finishInstall runs only on success.
   */
  public boolean install(Context context, String packId, Callbacks.Callback<Integer> downloadProgressListener) {
      boolean success = download(context, packId, downloadProgressListener);
      if (success) {
          finishInstall(context, packId);
      }
      
      return success;
  }
  
  public void installAutomaticPacks(Context context) {
    // Each pack is installed synchronously with no progress listener, and a failed download is
    // ignored, so the loop still goes on to the remaining packs.
    for (ContentPack pack : CatalogReader.getInstance(context).getCatalog().getAllContentPacks()) {
        String id = pack.getId();
        if (!isInstalled(id)) {
            if (pack.isInstallAutomatically()) {
                install(context, id, null);
            }
        }
    }
  }

  public boolean isInstalled(String packId) {
    return installedPackIds.contains(packId);
  }
  
  public void markInstalled(Context context, String id, long installedOnMillis) {
    // Installing an already installed id overwrites its time, and each call saves all prefs.
    installedPackIds.add(id);
    installTimes.put(id, installedOnMillis);
    saveState(context);
  }
  
  /**
   * Succeeds only if the id is in both the set and the time map; &= evaluates both removals, so an
   * id with no time is still dropped from the set in memory, but the change is not saved.
   * Downloaded files stay until cleanUp.
   */
  public boolean uninstall(Context context, String id) {
    boolean success = true;
    success &= installedPackIds.remove(id);
    success &= installTimes.remove(id) != null;
    if (success) {
      saveState(context);
    }
    return success;
  }
  
  /**
   * Deletes the downloaded files of packs that are no longer installed, keeping each file that an
   * installed item still uses.
   */
  public void cleanUp(Context context) {
      InstalledContentItems installedItems = InstalledContentItems.getInstance(context);
      for (ContentPack p : CatalogReader.getInstance(context).getCatalog().getAllContentPacks()) {
          if (!isInstalled(p.getId()) && p.getItems() != null) {
              for (ContentItem item : p.getItems()) {
                  AssetUri auri = item.getAssetUri();
                  // Items are matched by item id, so a file whose item is still present in
                  // InstalledContentItems, such as one from an installed pack, is kept; the delete
                  // result is ignored.
                  if (auri != null && auri.isExternal() && installedItems.getItem(item.getId()) == null) {
                      String fullPath = Files.getFullPath(context, FileUtil.joinPath(item.getType().getFolderName(), auri.getName()));
                      if (fullPath != null) {
                          new File(fullPath).delete();
                      }
                  }
              }
          }
      }
  }

  /**
   * Checks to make sure all content has been downloaded/unzipped. 
   * If not, re-downloads the entire pack.
   */
  public void reinstallMissingContent(Context context) {
      Catalog catalog = CatalogReader.getInstance(context).getCatalog();
      ContentPack pack;
      
      List<ContentPack> packs = catalog.getAllContentPacks();
      
      List<ContentPack> packsToDownload = new ArrayList<ContentPack>(packs.size());

      for (ContentPack p : packs) {
        if (isInstalled(p.getId())) {
            List<ContentItem> items = p.getItems();
            if (items != null) {
                boolean packAdded = false;
                // packAdded ends the scan at the first missing file, so a pack is queued at most
                // once.
                for (Iterator<ContentItem> iterator = items.iterator(); iterator.hasNext() && !packAdded;) {
                    ContentItem item = iterator.next();
                    
                    AssetUri auri = item.getAssetUri();
                    if (auri != null) {
                        if (auri.isExternal()) {
                            String path = FileUtil.joinPath(item.getType().getFolderName(), auri.getName());
                            String fullPath = Files.getFullPath(context, path);
                            // A null full path is skipped rather than treated as missing.
                            if (fullPath != null) {
                                if (!FileUtil.exists(fullPath)) {
                                    packAdded = true;
                                    packsToDownload.add(p);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
      
      for (Iterator<ContentPack> iterator = packsToDownload.iterator(); iterator.hasNext();) {
          pack = iterator.next();
          String errorMessage = TAG + ": Re-installing pack due to missing content files. Pack id:" + pack.getId();
          HandledExceptionLoggerFactory.getLogger().logMessage(errorMessage);
          // Re-downloads only: install time, analytics, InstalledContentItems and the listener are
          // not touched, and the result is ignored.
          download(context, pack.getId(), null);       
      }
  }
}
