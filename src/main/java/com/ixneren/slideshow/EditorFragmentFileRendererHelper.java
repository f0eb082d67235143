/*
 * Ties a rendered slideshow video to the settings it was rendered with, and moves finished renders
 * into the gallery location. The rendering service calls the listener from
 * createFinalizingListener when a job ends. On success the listener copies the temp render to the
 * gallery path, deletes the temp file and writes a config file holding the settings string. On
 * abort it deletes the temp render. hasMatchingConfig later rebuilds that string from current
 * preferences and compares it with the file, so both sides depend on
 * VideoConfigurationFlags.toConfigString staying stable.
 */
package com.ixneren.slideshow;

import android.Manifest;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixneren.common.FileUtil;
import com.ixneren.common.StringUtil;
import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DebugSettings;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.slideshow.model.Slideshow;
import com.ixneren.video.rendering.VideoQuality;
import com.ixneren.video.rendering.VideoRenderingClient;
import com.ixneren.video.rendering.VideoRenderingService;

import java.io.File;
import java.io.IOException;

class EditorFragmentFileRendererHelper {

  /**
   * Uses the editor fragment's class name, so these log lines share its tag.
   */
  private static final String logTag = EditorFragment.class.getSimpleName();

  private Editor editor;
  /**
   * Document file name that keys every derived path (rendered temp, gallery, config) and is
   * compared with job ids in the listener.
   */
  private String fileName;
  private VideoRenderingClient renderingClient;

  EditorFragmentFileRendererHelper(String file, Editor editor, VideoRenderingClient videoRenderingClient) {
    this.fileName = file;
    this.editor = editor;
    this.renderingClient = videoRenderingClient;
  }

  /**
   * Each call builds a new listener whose flags capture the preferences at this moment, not at
   * finalize time.
   */
  VideoRenderingService.VideoRenderingFinalizingListener createFinalizingListener(final Context context) {

    return new VideoRenderingFileListener(context);
  }

  //check if there is a video with a config that matches the current config
  boolean hasMatchingConfig(Context context) {
    // Returns false when no config file exists, when reading it fails (the error is logged), or
    // when the stored string differs from the current one.
    String renderedConfigFilePath = Files.getVideoConfigFilePath(context, fileName);
    File file = new File(renderedConfigFilePath);
    if (!file.exists()) {
      return false;
    }
    VideoConfigurationFlags videoConfigurationFlags = new VideoConfigurationFlags(context);
    String videoConfig = videoConfigurationFlags.toConfigString();
    try {
      String renderedVideoConfig = FileUtil.readFileAsString(renderedConfigFilePath);
      // An exact string comparison, so a change in quality, audio or the third flag makes the
      // render count as mismatched.
      return StringUtil.safeEquals(videoConfig, renderedVideoConfig);
    } catch (IOException e) {
      HandledExceptionLoggerFactory.getLogger().logException(e);
    }
    return false;
  }

  /**
   * Holds the three preference values that define a render, read from Prefs when the object is
   * built.
   */
  private class VideoConfigurationFlags {
    private boolean useWatermark;
    private VideoQuality quality;
    private boolean noAudio;

    /**
     * Appends the quality code, then "0" without audio or "1" with audio, then "1" when
     * useWatermark is false or "0" when true. For example, code c with audio on and useWatermark
     * true gives c + "1" + "0". Saved config files are compared against this exact string, so the
     * order and characters must not change.
     */
    private String toConfigString() {
      StringBuilder s = new StringBuilder()
          .append(quality.getCode())
          .append(noAudio ? "0" : "1")
          .append(!useWatermark ? "1" : "0");
      return s.toString();
    }

    private VideoConfigurationFlags(Context context) {
      Prefs prefs = Prefs.getInstance(context);
      this.quality = prefs.getVideoQuality();
      this.noAudio = prefs.isNoAudio();
      this.useWatermark = prefs.isHwEncoderEnabled();
    }

  }

  /**
   * Finalizing listener handed to the rendering service; it ignores callbacks for any job id other
   * than fileName.
   */
  private class VideoRenderingFileListener implements VideoRenderingService.VideoRenderingFinalizingListener {

    private Context context;
    /**
     * Built in the constructor, so the config file written after success describes the preferences
     * at listener creation.
     */
    private VideoConfigurationFlags flags;

    private VideoRenderingFileListener(Context context) {
      this.context = context;
      this.flags = new VideoConfigurationFlags(context);
    }


    //on failure: cleanup
    @Override
    public void onRenderingAborted(String jobId) {
      // Only the job for this document is finished and has its temp render deleted; equals is
      // called on jobId, so a null id throws here.
      if (jobId.equals(fileName)) {
        renderingClient.getRenderingService().finishJob();

        FileUtil.deleteRecursively(Files.getRenderedVideoPath(context, fileName));
      }
    }

    //on success: copy the video to shared storage and write its config file
    @Override
    public IOException onRenderingFinalize(String jobId) {
      IOException exception = null;
      if (jobId.equals(fileName)) {
        // finishJob runs before any file work, so it happens whether or not the copy below
        // succeeds.
        renderingClient.getRenderingService().finishJob();

        String outputFileName = Files.getRenderedVideoPath(context, fileName);
        HandledExceptionLogger logger = HandledExceptionLoggerFactory.getLogger();
        try {
          String fileSizeMBStr = FileUtil.formatSize(new File(outputFileName).length());
          AnalyticsFactory.getInstance().logEvent("sharedSlideshowFileSize", fileSizeMBStr);

          new StringBuilder().append("Rendered file size: ").append(fileSizeMBStr);

          logUploadSpeed(context);

          String destinationFileName = Files.getGalleryFilePath(context, fileName);
          logger.setCustomKey("Output file path", destinationFileName);
          File outFile = new File(destinationFileName);

          // A directory at the destination is removed recursively, and an existing file is
          // deleted, so createNewFile and the copy start from an empty target.
          if (outFile.isDirectory()) {
            logger.logException(new IllegalStateException("Found dest slideshow which is a folder, deleted it"));
            FileUtil.deleteRecursively(destinationFileName);
          } else {
            logger.logMessage("Deleted an existing file!");
            if (outFile.exists()) {
              outFile.delete();
            }
          }
          // A false result means the file already exists; it is only logged and the copy still
          // proceeds.
          boolean fileCreated = outFile.createNewFile();
          logger.logMessage(fileCreated ? "Output file created " + outFile.getPath() : "Output file already existing " + outFile.getPath());

          File destinationFile = new File(destinationFileName);
          FileUtil.copy(outputFileName, destinationFile.getPath());

        } catch (IOException e) {
          // Records free external storage and the write-permission check result to help explain
          // the failed copy, then keeps the exception to return.
          Log.error(logTag, "Failed to copy rendered video file to gallery.", e);
          logger.setCustomKey("Free External Storage", String.valueOf(AndroidUtil.getFreeExternalStorage()));
          logger.setCustomKey("Has storage permission", String.valueOf(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
          logger.logException(e);
          exception = e;
        } finally {
          //delete the rendered temp file unless the debug settings keep it
          if (!DebugSettings.Slideshow.keepTempFiles()) {
            new StringBuilder().append("Deleting: ").append(outputFileName);
            // Runs after a failed copy as well as after success, so a failure also removes the
            // temp render unless debug settings keep it.
            FileUtil.deleteRecursively(outputFileName);
          }
        }
        // The config file is updated only after a successful copy.
        if (exception == null) {
          writeConfigFile(context);
        }
        // Returns null on success and the copy's IOException on failure; a non-matching job also
        // gets null below.
        return exception;
      }
      return null;
    }

    private void writeConfigFile(Context context) {
      String videoConfigFileName = Files.getVideoConfigFilePath(context, fileName);
      String videoConfig = flags.toConfigString();
      try {
        // A failed write is logged only and is not reported to the rendering service.
        FileUtil.writeString(videoConfigFileName, videoConfig);
      } catch (IOException e) {
        Log.error(logTag, "Failed to write video config file: " + videoConfigFileName, e);
        HandledExceptionLoggerFactory.getLogger().logException(e);
      }
    }

    private void logUploadSpeed(Context context) {
      //bitrate of the rendered video in Mbps
      try {
        AnalyticsBase analyticsEvent = AnalyticsFactory.getInstance();
        Slideshow slideshow = editor.getSlideshow();
        String outputFileName = Files.getRenderedVideoPath(context, fileName);

        String filePath = Files.getRenderedVideoPath(context, fileName);
        File file = new File(filePath);
        long fileSizeInByte = file.length();
        float slideshowLengthInSecond = SlideshowRenderer.getDurationMillis(slideshow) / 1000f;

        // Computes bits divided by seconds divided by one million: a 15,000,000-byte file lasting
        // 60 s gives 8*15,000,000/60/1E06 = 2.0, logged as "2". The cast truncates, so 2.9 is
        // logged as 2. A zero duration makes the float division infinite, and the cast then yields
        // Integer.MAX_VALUE.
        double rateInMbps = (8 * fileSizeInByte) / slideshowLengthInSecond / 1E06;

        int rateInMbpsInt = (int) rateInMbps;
        analyticsEvent.logEvent("sharedSlideshowMbps", String.valueOf(rateInMbpsInt));
      } catch (Throwable t) {
        HandledExceptionLoggerFactory.getLogger().logException(t);
      }

    }
  }
}
