/*
 * Finds groups of photos taken close together ("photoshoots") in the device's MediaStore images,
 * keeps the ones this app should offer, gives each a title and face rectangles, and sends them as
 * JSON to the ResultReceiver carried by the intent. onHandleIntent first looks for photos newer
 * than a saved last-seen date. Only when that finds nothing does it run a throttled historic scan,
 * which walks backward through older photos in 90-day windows. Both scans share queryImages and
 * buildPhotoshoots and keep their progress in default SharedPreferences under
 * "photoshoot_lastSeenImageDateTaken" and "photoshoot_lastHistoricDateChecked". Callers build the
 * intent with createIntent and read the result bundle with the static getters.
 */
package com.ixneren.common.android.photoshoot;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;

import com.facebook.device.yearclass.YearClass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixneren.common.Stopwatch;
import com.ixneren.common.ScanThrottle;
import com.ixneren.common.StringUtil;
import com.ixneren.common.TimeFormatter;
import com.ixneren.common.android.ImageFaceInfoCache;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.NetworkUtil;
import com.ixneren.common.android.DateUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.AppInstallInfo;
import com.ixneren.common.android.DeviceUtil;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.collagemaker.ImageDecoder;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;
import com.ixneren.common.math.MathUtil;
import com.ixneren.facedetection.FaceDetectorFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * As an IntentService, its onHandleIntent runs on a worker thread, one intent at a time; detect()
 * runs the same code on the caller's thread instead.
 */
public class PhotoshootDetectorService extends IntentService {

    private static final String TAG = PhotoshootDetectorService.class.getSimpleName();

    /**
     * Intent extra keys read in onHandleIntent; createIntent sets only the max-images key, so the
     * other three keep their current static values unless a caller adds them.
     */
    private static final String ARGS_INTENT_MAX_TIME_BETWEEN_IMAGES_KEY = "emtbik";
    private static final String ARG_MAX_IMAGES_TO_PROCESS = "emitp";
    private static final String MIN_IMAGES_IN_PHOTOSHOOT_KEY = "emiip";
    private static final String ARGS_SHOULD_ONLY_USE_CAMERA_FOLDERS_KEY = "eofcf";


    /**
     * Result bundle key whose value is the Gson JSON of the photoshoot list;
     * getPhotoshootsFromBundle parses it back.
     */
    private static final String KEY_RESULTS = "krs";

    /**
     * Each entry becomes an absolute path prefix for the camera-folder filter in queryImages.
     */
    static final String[] imageDirectories = new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES };
    /**
     * Shared empty result returned by both scans when they have nothing to report.
     */
    private static final List<Photoshoot> EMPTY_LIST_OF_PHOTOSHOOTS = new ArrayList<>();


    /**
     * Passed to both detector.supports and detector.detect, so faces are only searched when the
     * detector offers this mode.
     */
    private static final com.ixneren.facedetection.FaceDetector.FaceDetectionMode faceDetectionMode = com.ixneren.facedetection.FaceDetector.FaceDetectionMode.FACE_RECTS_WITH_EXTRA_INFO;


    /**
     * Interval given to the ScanThrottle keyed "photoshoot_historic"; historic scans are skipped
     * until it is due.
     */
    private static final long historicScanInterval = TimeUnit.DAYS.toMillis(7);
    /**
     * Bundle keys for the two flags that accompany the results.
     */
    private static final String KEY_IS_FISRT_TIME_SCAN = "isffte";
    private static final String KEY_IS_HISTORIC_UPDATE = "keihps";

    // defaults, may be overridden by the intent extras
    private static long MAX_TIME_BETWEEN_IMAGES = TimeUnit.HOURS.toMillis(1);
    /**
     * These are static, so a value taken from one intent's extras stays in force for later intents
     * in the same process that leave the extra out. With MAX_IMAGES_TO_PROCESS at 0,
     * getMaxImagesToQuery maps onto the range 0 to 0.
     */
    private static int MIN_IMAGES_IN_PHOTOSHOOT = 4;
    private static boolean SHOULD_ONLY_USE_CAMERA_FOLDERS = true;
    private static int MAX_IMAGES_TO_PROCESS = 0;
    /**
     * Earliest start point getFirstInstallTime will use for the historic scan.
     */
    private static final Calendar fallbackDate;

    static {
        fallbackDate = GregorianCalendar.getInstance();
        // Only year, month and day are set, so the time-of-day fields keep the values from when
        // the class was loaded.
        fallbackDate.set(2016, 7, 17);
    }

    private Gson gson = new Gson();


    /**
     * Created on first use in getPlaceName and reused for every title built by this instance.
     */
    private Geocoder geocoder;

    public PhotoshootDetectorService() {
        // IntentService uses this name for its worker thread.
        super("PhotoshootDetectorService");
    }

    /**
     * Does one full pass: permission and receiver checks, applying the extras, the new-photo scan,
     * the historic scan as a fallback, then titles and faces, and finally the result send. The
     * finally block tells PhotoshootAlarmManager the pass is over on every exit path, including
     * the early returns.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Stopwatch stopwatch = new Stopwatch("detection");
        try {
            Log.debug(TAG, "Service started @ " + SystemClock.elapsedRealtime());

            // Without read access the MediaStore queries cannot return images, so the pass ends
            // here. The finally block still runs.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.debug(TAG, "External storage Read permissions not granted, aborting.");
                return;
            }

            // createIntent stores the receiver under this same key. Without a receiver the results
            // would have nowhere to go.
            final ResultReceiver receiver = intent.getParcelableExtra("errc");
            if (receiver == null) {
                Log.error("No result receiver defined");
                return;
            }

            // A missing extra keeps the current static value, which may be the default or a value
            // set by an earlier intent.
            MAX_TIME_BETWEEN_IMAGES = intent.getLongExtra(ARGS_INTENT_MAX_TIME_BETWEEN_IMAGES_KEY, MAX_TIME_BETWEEN_IMAGES);
            MIN_IMAGES_IN_PHOTOSHOOT = intent.getIntExtra(MIN_IMAGES_IN_PHOTOSHOOT_KEY, MIN_IMAGES_IN_PHOTOSHOOT);
            SHOULD_ONLY_USE_CAMERA_FOLDERS = intent.getBooleanExtra(ARGS_SHOULD_ONLY_USE_CAMERA_FOLDERS_KEY, SHOULD_ONLY_USE_CAMERA_FOLDERS);
            MAX_IMAGES_TO_PROCESS = intent.getIntExtra(ARG_MAX_IMAGES_TO_PROCESS, MAX_IMAGES_TO_PROCESS);
            final boolean isFirstTimeScan;
            boolean isHistoricUpdate = false;
            {
                // a first time scan is one where the historic scan has never run
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PhotoshootDetectorService.this);
                long lastHistoricDateChecked = preferences.getLong("photoshoot_lastHistoricDateChecked", -1);
                // "First time" depends only on the historic progress key. A pass whose new-photo
                // scan succeeds does not change it.
                isFirstTimeScan = lastHistoricDateChecked == -1;
            }
            {
                Log.debug(TAG, "Is first time scan? " + isFirstTimeScan);

                List<Photoshoot> photoshoots = new ArrayList<>();

                // Starts empty so that an IOException from the scan leaves the list empty and
                // sends control down the historic branch.
                List<Photoshoot> newPhotoshoots = Collections.emptyList();
                try {
                    // One detection at a time reads and moves the last-seen date, so two runs never
                    // take the same photos.
                    synchronized (PhotoshootDetectorService.class) {
                        // The lock covers only the new-photo scan; the historic scan below runs
                        // outside it.
                        newPhotoshoots = findNewPhotoshoots();
                    }
                } catch (IOException e) {
                    Log.debug(TAG, "Could not get new photoshoots: ", e);
                }

                // An IOException from findNewPhotoshoots ("no images found", or a photoshoot still
                // in progress) also lands here, so the historic scan serves as the fallback for
                // those cases.
                if (newPhotoshoots.isEmpty()) {
                    stopwatch.lap("historicRun");
                    try {
                        // scan a single photoshoot unless this is the first scan or the device is high-end
                        int maxPhotoshoots = isFirstTimeScan || DeviceUtil.HIGH_END.isEnabled() ? 5 : 1;

                        ScanThrottle throttle = new ScanThrottle(PhotoshootDetectorService.this, historicScanInterval, "photoshoot_historic");
                        if (throttle.isDue()) {
                            // Boxing into an Integer matters because buildPhotoshoots treats null
                            // as "no cap"; the historic scan always passes a cap.
                            List<Photoshoot> historicPhotoshoots = findHistoricPhotoshoots(Integer.valueOf(maxPhotoshoots));
                            if (!historicPhotoshoots.isEmpty()) {
                                photoshoots.addAll(historicPhotoshoots);
                                isHistoricUpdate = true;
                                // The throttle is marked only when something was found. A window
                                // that comes back empty still moves the saved date back 90 days
                                // without starting the 7-day wait, so the next due pass carries on
                                // with older photos.
                                throttle.markRun();
                            }
                        } else {
                            Log.debug(TAG, String.format(
                                    Locale.ENGLISH,
                                    "Not scanning for historic photoshoot, last scan was: %s , interval is: %s", TimeFormatter.formatDateTime(throttle.getLastRunTime()),
                                    TimeFormatter.formatDuration(Locale.ENGLISH, throttle.getInterval())));

                        }

                    } catch (IOException e) {
                        Log.debug(TAG, "Could not get historic photoshoots: ", e);
                    }
                } else {
                    photoshoots.addAll(newPhotoshoots);
                }


                stopwatch.lap("titles&faces");


                // prepare titles and face rects before handing the photoshoots over
                for (Photoshoot photoshoot : photoshoots) {
                    // The title comes from the first image in the photoshoot's list.
                    photoshoot.setTitle(buildTitle(photoshoot));

                    List<ImageInfo> imageInfoList = photoshoot.getImageInfoList();
                    int numImages = imageInfoList.size();
                    for (int i=0; i<numImages; i++) {
                        ImageInfo imageInfo = imageInfoList.get(i);
                        // Runs face detection on every image. A null or empty result leaves that
                        // image's face rects unset.
                        List<ImageAreaOfInterest2> faceRects = detectFaces(imageInfo.getImagePath());
                        if (faceRects!=null && !faceRects.isEmpty()) {
                            // Index i matches the image's position in getImageInfoList, so rects
                            // are stored against the image they came from.
                            photoshoot.setImageInfoFaceRects(i, faceRects);
                        }
                    }
                }

                if (photoshoots.size() > 0) {
                    stopwatch.lap("incremental");
                    Log.debug(TAG, "Notifying listener. isFirstTimeScan: " + isFirstTimeScan + " isHistoric: " + isHistoricUpdate);
                    // Result code 0 marks a successful pass; the bundle carries both flags along
                    // with the JSON.
                    receiver.send(0, createResultBundle(photoshoots, isFirstTimeScan, isHistoricUpdate));
                } else if (isFirstTimeScan) {
                    // Reported only when a first-time scan produced nothing at all.
                    AnalyticsFactory.getInstance().logEvent("photoshoot_first_scan_detected_nothing");
                }


            }
        } finally {
            Log.debug(TAG, "Completed service , took:  " + stopwatch.stop().toString());
            // Runs even after the permission or receiver early returns.
            PhotoshootAlarmManager.onServiceCompleted(intent);
        }

    }





    /**
     * Scans one window of older photos. The window ends just below the saved historic date and
     * starts 90 days before it. Both bounds are exclusive. For example, with saved date T the
     * query matches photos taken after T minus 90 days and before T, newest first. The new saved
     * date marks where the next pass should pick up.
     */
    private List<Photoshoot> findHistoricPhotoshoots(Integer maxPhotoshoots) throws IOException {
        Cursor cursor = null;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            long lastHistoricDate = preferences.getLong("photoshoot_lastHistoricDateChecked", -1);
            if (lastHistoricDate == -1) {
                // never checked before, start from the first install time
                lastHistoricDate = getFirstInstallTime();
            }
            // Because queryImages caps the row count, a busy window may not be read in full. The
            // saved leastRecentTimestamp then records how far this pass got.
            long oldestDate = lastHistoricDate - TimeUnit.DAYS.toMillis(90);

            Log.debug(TAG, String.format("Searching for historic photoshoot: from: %s to %s", formatDate(lastHistoricDate), formatDate(oldestDate)));
            cursor = queryImages(getApplicationContext(), oldestDate, SHOULD_ONLY_USE_CAMERA_FOLDERS, getMaxImagesToQuery(), lastHistoricDate);
            if (cursor == null) {
                // The caller catches this IOException, so a null cursor just means no historic
                // results this pass.
                throw new IOException("null cursor");
            }
            if (cursor.getCount() == 0) {
                // nothing in this window, continue from its older end on the next pass
                SharedPreferences.Editor emptyEditor = preferences.edit();
                // The query excluded oldestDate itself, and the next upper bound (oldestDate + 1,
                // exclusive) includes it. So a photo stamped exactly at the boundary is still
                // scanned next time.
                emptyEditor.putLong("photoshoot_lastHistoricDateChecked", oldestDate + 1);
                emptyEditor.apply();
                return EMPTY_LIST_OF_PHOTOSHOOTS;
            }

            // Any IOException from buildPhotoshoots passes through before the saved date changes,
            // so the same window is tried again.
            DetectorResult tuple = buildPhotoshoots(cursor, maxPhotoshoots);
            Log.debug(TAG, "updating historic last timestamp checked: "+formatDate(tuple.leastRecentTimestamp));
            SharedPreferences.Editor editor = preferences.edit();
            // The next window ends just below this date. If buildPhotoshoots returned early at the
            // cap, this is the previous row's date, so the row it stopped on is read again next
            // time.
            editor.putLong("photoshoot_lastHistoricDateChecked", tuple.leastRecentTimestamp);
            editor.apply();
            return tuple.photoshoots;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the larger of the recorded first install time and fallbackDate, so the historic scan
     * never starts before fallbackDate. If the recorded time is 0, meaning unknown, the current
     * time is used instead.
     */
    private long getFirstInstallTime() {
        long timeToUse = fallbackDate.getTimeInMillis();
        long actualFirstInstallTime = AppInstallInfo.getFirstInstallTime(this);

        long firstInstallTime = Math.max(actualFirstInstallTime, timeToUse);
        if (actualFirstInstallTime == 0) {
            // the first install time is unknown - report it and use the current date instead.
            firstInstallTime = System.currentTimeMillis();
            HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("error getting app first install time"));
        }
        return firstInstallTime;
    }


    /**
     * On the very first run it only records a starting point, the app's last update time, and
     * returns nothing. Photos older than that point are left to the historic scan. Later runs
     * query photos taken after the saved date and before now, then move the saved date to the
     * newest photo seen.
     */
    private List<Photoshoot> findNewPhotoshoots() throws IOException {

        Log.debug(TAG, "Searching for new photoshoots:");
        Log.debug(TAG, "MIN_IMAGES_IN_PHOTOSHOOT=" + MIN_IMAGES_IN_PHOTOSHOOT
                + "\nMAX_TIME_BETWEEN_IMAGES=" + MAX_TIME_BETWEEN_IMAGES + "\nSHOULD_ONLY_USE_CAMERA_FOLDERS " + SHOULD_ONLY_USE_CAMERA_FOLDERS
                + "\nMAX_IMAGES_TO_PROCESS=" + MAX_IMAGES_TO_PROCESS + "\n");
        Cursor cursor = null;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PhotoshootDetectorService.this);
            long lastSeenImageDateTaken = preferences.getLong("photoshoot_lastSeenImageDateTaken", -1);
            if (lastSeenImageDateTaken == -1) {
                // this is a first run, ignore all old photoshoots.
                long lastImageDate = AppInstallInfo.getLastUpdateTime(this);
                Log.debug(TAG, "First run, don't have new photoshoots. Updated date for next time to: " + formatDate(lastImageDate));
                saveLastSeenImageDate(preferences, lastImageDate);
                return EMPTY_LIST_OF_PHOTOSHOOTS;
            }

            Log.debug(TAG, "Querying images taken after: " + formatDate(lastSeenImageDateTaken));
            int numImages = getMaxImagesToQuery();
            Log.debug(TAG, "processing up to: " + numImages);
            // Passing null for the upper bound makes queryImages use the current time.
            cursor = queryImages(getApplicationContext(), lastSeenImageDateTaken, SHOULD_ONLY_USE_CAMERA_FOLDERS, numImages, null);
            if (cursor == null) {
                Log.debug(TAG, "Got a null cursor, aborting.");
                return EMPTY_LIST_OF_PHOTOSHOOTS;
            }

            // If this throws ("no images found" or a photoshoot still in progress), the saved date
            // is not moved, so the same photos are examined again on the next run.
            DetectorResult tuple = buildPhotoshoots(cursor, null);

            // mostRecentTimestamp is the first row's date (rows are newest first), and the next
            // query uses a strict "greater than". So this photo, and any older rows cut off by the
            // limit, are not queried by this scan again.
            saveLastSeenImageDate(preferences, tuple.mostRecentTimestamp);

            return tuple.photoshoots;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }


    private void saveLastSeenImageDate(SharedPreferences preferences, long lastImageDate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("photoshoot_lastSeenImageDateTaken", lastImageDate);
        Log.debug(TAG, "Updating last processed to: " + formatDate(lastImageDate));
        editor.apply();
    }

    /**
     * Uses the default locale format; the output only goes to logs and DetectorResult.toString.
     */
    private static String formatDate(long date) {
        return SimpleDateFormat.getInstance().format(new Date(date));
    }


    /**
     * Walks the rows newest to oldest and groups photos by time. A photo joins the current group
     * when its distance from the group's getStartTime() is under MAX_TIME_BETWEEN_IMAGES. With a
     * one-hour limit, a photo 59 minutes away joins, and one exactly 60 minutes away starts the
     * next group, because the comparison is strict. A closed group is kept only if it reaches
     * MIN_IMAGES_IN_PHOTOSHOOT and passes isPhotoshootForCurrentApp. A non-null maxPhotoshoots
     * stops the walk once that many groups are kept.
     */
    private DetectorResult buildPhotoshoots(Cursor cursor, Integer maxPhotoshoots) throws IOException {
        int imagesProcessed = 0;

        DetectorResult detectorResult = new DetectorResult();

        try {
            // An empty cursor is reported as an IOException. The historic caller checks getCount
            // first, so only the new-photo scan reaches this.
            if (!cursor.moveToFirst()) {
                throw new IOException("no images found");
            }

            int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            if (idColumnIndex == -1) {
                Log.warning(TAG, "MediaStore has no _ID column");
                throw new IOException("MediaStore has no _ID column");
            }

            int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int orientationColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            int bucketColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dateTakenColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int longitudeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
            int latitudeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);

            Photoshoot currentPhotoshoot = new Photoshoot();

            boolean breakPhotoshoot = false;
            // the image too far from the current group, which starts the next one
            ImageInfo nextGroupStart = null;
            if (!cursor.isAfterLast()) { // no point if we don't have any images
                // With descending order, the first row holds the newest date taken.
                detectorResult.mostRecentTimestamp = cursor.getLong(dateTakenColumnIndex);
            }

            while (!cursor.isAfterLast()) {
                String imagePath = cursor.getString(dataColumnIndex);
                int orientation = cursor.getInt(orientationColumnIndex);
                String bucket = cursor.getString(bucketColumnIndex);
                long dateTaken = cursor.getLong(dateTakenColumnIndex);
                double longitude = cursor.getDouble(longitudeColumnIndex);
                double latitude = cursor.getDouble(latitudeColumnIndex);

                ImageInfo imageInfo = new ImageInfo(imagePath, null, dateTaken, bucket, longitude, latitude, orientation, ImageInfo.MediaType.PHOTO);

                // if the most recent image was taken very recently, the user may still be taking pictures
                if (cursor.isFirst() && ((System.currentTimeMillis() - imageInfo.getDateTaken()) < MAX_TIME_BETWEEN_IMAGES)) {
                    Log.debug(TAG, "User is currently in a middle of a photoshoot. aborting.");
                    throw new IOException("User is currently in a middle of a photoshoot. aborting.");
                }

                // Paths containing "screenshot" in any case neither join nor split a group. If
                // such a row is the last one, the isLast check below still closes the current
                // group.
                boolean isScreenShot = imagePath.toLowerCase().contains("screenshot");
                if (!isScreenShot) {
                    if (currentPhotoshoot.isEmpty()) {
                        currentPhotoshoot.add(imageInfo);
                    } else {
                        // abs() makes the comparison independent of which of the two dates is
                        // newer.
                        if ((Math.abs(imageInfo.getDateTaken() - currentPhotoshoot.getStartTime())) < MAX_TIME_BETWEEN_IMAGES) {
                            currentPhotoshoot.add(imageInfo);
                        } else {
                            breakPhotoshoot = true;
                            // The photo that broke the group is held here and becomes the first
                            // member of the next group once the current one is closed.
                            nextGroupStart = imageInfo;
                        }

                        //last image iteration
                        if (cursor.isLast()) {
                            breakPhotoshoot = true;
                        }
                    }
                }

                // Closes the group on a break or on the final row.
                if (breakPhotoshoot || cursor.isLast()) {
                    breakPhotoshoot = false;

                    if (currentPhotoshoot.size() >= MIN_IMAGES_IN_PHOTOSHOOT) {
                        if (isPhotoshootForCurrentApp(currentPhotoshoot)) {
                            detectorResult.photoshoots.add(currentPhotoshoot);
                            // Only kept groups count toward the cap. Returning here skips the
                            // leastRecentTimestamp update for the current row.
                            if (maxPhotoshoots != null && detectorResult.photoshoots.size() == maxPhotoshoots) {
                                // exit early now
                                return detectorResult;
                            }
                        }

                    }
                    currentPhotoshoot = new Photoshoot();
                    if (nextGroupStart != null) {
                        currentPhotoshoot.add(nextGroupStart);
                        nextGroupStart = null;
                    }
                }


                cursor.moveToNext();
                // Runs after every row that completes, so at the end this holds the oldest row's
                // date.
                detectorResult.leastRecentTimestamp = imageInfo.getDateTaken();

                imagesProcessed++;
            }
        } finally {
            Log.debug(TAG, "Done.\n image processed: " + imagesProcessed + "\n result: " + detectorResult.toString());
        }

        return detectorResult;
    }

    /**
     * Decides which installed sibling app takes a photoshoot, so the same group is not offered by
     * several of them. SLIDESHOW_MAKER takes groups of 10 or more. The others take a group only
     * when no app ahead of them would. For example, running as COLLAGE_MAKER with SLIDESHOW_MAKER
     * installed, a 12-image group returns false and an 8-image group returns true. Any other
     * current app gets false.
     */
    private boolean isPhotoshootForCurrentApp(Photoshoot photoshoot) {
        final boolean result;
        final Context context = getBaseContext();
        final boolean isFullSlideshowInstalled = IxnerenAppInfo.isInstalled(context, IxnerenAppInfo.SLIDESHOW_MAKER);
        final boolean isFullCollageInstalled = IxnerenAppInfo.isInstalled(context, IxnerenAppInfo.COLLAGE_MAKER);
        final boolean isFullVideoCollageInstalled = IxnerenAppInfo.isInstalled(context, IxnerenAppInfo.VIDEO_COLLAGE_MAKER);
        final IxnerenAppInfo currentApp = IxnerenAppInfo.getCurrentApp(context);
        // 10 is the slideshow threshold used by every branch below.
        final boolean hasEnoughImages = photoshoot.size() >= 10;

        switch (currentApp) {
            case SLIDESHOW_MAKER:
                // the current app is slideshow, process only photoshoots with enough images
                result = hasEnoughImages;
                break;
            case COLLAGE_MAKER:
                // the current app is collage, process photoshoot if slideshow is not installed
                // or if it's installed but photoshoot doesn't have enough images for slideshow
                result = !isFullSlideshowInstalled || (isFullSlideshowInstalled && !hasEnoughImages);
                break;
            case VIDEO_COLLAGE_MAKER:
                // the current app is video collage, process photoshoot if collage is not installed and
                // slideshow is not installed or photoshoot doesn't have enough images for slideshow
                result = !isFullCollageInstalled && (!isFullSlideshowInstalled || (isFullSlideshowInstalled && !hasEnoughImages));
                break;

            case XAPPS_COLLAGE_MAKER:
                // The last in line: it requires that neither collage app is installed and that the
                // slideshow app would not take the group.
                result = !isFullCollageInstalled && !isFullVideoCollageInstalled && (!isFullSlideshowInstalled || (isFullSlideshowInstalled && !hasEnoughImages));
                break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * Scales the query limit by device year class. Years from 2008 to 2014 are passed to
     * MathUtil.mapRange with a target range from half of MAX_IMAGES_TO_PROCESS up to all of it,
     * and the result is rounded. Integer division sets the lower end; for example, a maximum of
     * 201 gives 100.
     */
    private int getMaxImagesToQuery() {
        int deviceYear = YearClass.get(getApplicationContext());
        if (deviceYear == -1) {
            deviceYear = 2012; // unknown year class, use a value in the middle
        }

        int maxQuery = MAX_IMAGES_TO_PROCESS;
        int minQuery = maxQuery / 2;

        int maxYear = 2014;
        int minYear = 2008;

        return Math.round(MathUtil.mapRange((float) minYear, (float) maxYear, (float) deviceYear, (float) minQuery, (float) maxQuery));
    }

    /**
     * Returns cursor with data from MediaStore
     *
     * @param minDateTaken the minimum date taken in milliseconds since Jan 1, 1970.
     * @return the cursor if exists.
     */
    public static Cursor queryImages(Context context, long minDateTaken, boolean shouldOnlyUseCameraFolders, int maxImagesToProcess, Long maxDateTaken) {

        // A null upper bound means "up to now"; the historic scan passes its window end instead.
        long actualMaxDateTaken;
        if (maxDateTaken == null) {
            actualMaxDateTaken = System.currentTimeMillis();
        } else {
            actualMaxDateTaken = maxDateTaken;
        }
        // make sure to store all of the columns we will need.
        String[] columns = new String[]{
                BaseColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.LATITUDE,
        };


        // the condition and condition values to use
        List<File> imageDirs = getImageDirectories();

        // Two slots for the dates plus one per directory when filtering. With the two directories
        // this yields "datetaken > ? and datetaken < ? and (_data like ? or _data like ?)" with
        // four arguments.
        String[] conditionValues = new String[shouldOnlyUseCameraFolders ? imageDirs.size() + 2 : 2];
        conditionValues[0] = String.valueOf(minDateTaken);
        conditionValues[1] = String.valueOf(actualMaxDateTaken);
        StringBuilder condition = new StringBuilder(String.format("%s > ? and %s < ?", MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_TAKEN));

        if (shouldOnlyUseCameraFolders) {
            condition.append(" and (");

            int index = 0;

            for (File dir : imageDirs) {
                condition.append(MediaStore.Images.ImageColumns.DATA).append(" like ?");
                // " or " is placed only between terms, never after the last one.
                if (index < imageDirs.size() - 1) {
                    condition.append(" or ");
                }
                // The trailing "%" turns LIKE into a path-prefix match. The offset of 2 skips the
                // two date arguments.
                conditionValues[index + 2] = dir.getAbsolutePath() + "%";

                index++;
            }

            condition.append(")");
        }


        // find photoshoots in a descending order, to get the most recent first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // since Android 11 the media provider takes the limit only as a query argument
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, condition.toString());
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, conditionValues);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, maxImagesToProcess);
            return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, queryArgs, null);
        }
        // Before Android 11 the row limit rides along at the end of the sort-order string.
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN  + " desc limit " + String.valueOf(maxImagesToProcess);
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, condition.toString(), conditionValues, sortOrder);
    }


    /**
     * Detect faces in an image.
     *
     * @param imagePath path to the image that should be searched for faces.
     * @return A list of all faces the service could find in the provided image or null.
     */
    private List<ImageAreaOfInterest2> detectFaces(String imagePath) {
        final List<ImageAreaOfInterest2> faceRects;
        try {
            // A detector is created for each image. Nothing is searched when it lacks
            // faceDetectionMode, and the method then returns null.
            final com.ixneren.facedetection.FaceDetector detector = FaceDetectorFactory.create(this);
            if (detector.supports(faceDetectionMode)) {
                Bitmap bitmap = ImageDecoder.decode(this, imagePath, detector.getPreferredImageSize());
                // Rectangles are converted relative to the decoded bitmap's size, which can differ
                // from the file's size because decoding asks for the detector's preferred size.
                faceRects = ImageAreaOfInterest2.toRelative(detector.detect(bitmap, 3, faceDetectionMode), bitmap.getWidth(), bitmap.getHeight());

                // store the detected faces for this image.
                ImageFaceInfoCache.put(imagePath, faceRects);
            } else {
                faceRects = null;
            }
        } catch (Throwable t) {
            // detecting the face or reading the image may produce errors (e.g. OutOfMemory), handle as much as possible.
            Log.debug(TAG, "can't detect face: ", t);
            // Any failure, errors included, means "no faces" for this image, and the caller then
            // skips it.
            return null;
        }


        return faceRects;
    }


    private String buildTitle(Photoshoot photoshoot) {
        ImageInfo firstImage = photoshoot.getImageInfoList().get(0);
        // Produces "Day Time" from the first image's date taken, with ", Place" appended when a
        // place name is found.
        String result = StringUtil.capitalize(DateUtil.formatDay(firstImage.getDateTaken())) + " " + StringUtil.capitalize(DateUtil.formatTime(PhotoshootDetectorService.this, firstImage.getDateTaken()));

        String placeName = getPlaceName(PhotoshootDetectorService.this, firstImage.getLatitude(), firstImage.getLongitude());
        if (placeName != null) {
            result = result + ", " + StringUtil.capitalize(placeName);
        }

        return result;
    }

    /**
     * Returns null when offline, when the geocoder finds no address, or on any error. It uses the
     * first address's sub-locality and falls back to its locality, which may itself be null.
     */
    private String getPlaceName(Context context, double lat, double lon) {
        String result = null;

        if (!NetworkUtil.isConnected(context)) {
            return null;
        }

        try {
            if (geocoder == null) {
                geocoder = new Geocoder(context, Locale.getDefault());
            }
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);

                String subLocality = address.getSubLocality();
                result = subLocality != null ? subLocality : address.getLocality(); // use locality if no sub locality present
            }
        } catch (Throwable t) {
            //io exception may throw during geocoder getFromLocation, plus some others (e.g. figuring weird/new locations)
            Log.debug(TAG, "can't get place name ", t);
            HandledExceptionLoggerFactory.getLogger().logException(t);
        }
        return result;
    }


    private Bundle createResultBundle(List<Photoshoot> latestResult, boolean isFirstTimeScan, boolean isHistoricUpdate) {
        Bundle result = new Bundle();
        // The list travels as a JSON string. getPhotoshootsFromBundle reverses it with a matching
        // Gson.
        result.putString(KEY_RESULTS, gson.toJson(latestResult));
        result.putBoolean(KEY_IS_FISRT_TIME_SCAN, isFirstTimeScan);
        result.putBoolean(KEY_IS_HISTORIC_UPDATE, isHistoricUpdate);

        return result;
    }

    public static List<Photoshoot> getPhotoshootsFromBundle(Bundle resultData) {
        String jsonResults = resultData.getString(KEY_RESULTS);
        // The anonymous TypeToken subclass keeps the generic List<Photoshoot> type, which erasure
        // would otherwise lose.
        Type listType = new TypeToken<List<Photoshoot>>() {
        }.getType();
        return new Gson().fromJson(jsonResults, listType);
    }

    public static boolean isFirstTimeScan(Bundle resultData) {
        return resultData.getBoolean(KEY_IS_FISRT_TIME_SCAN);
    }

    public static boolean isHistoricUpdate(Bundle resultData) {
        // A bundle without the flag reads as false.
        return resultData.getBoolean(KEY_IS_HISTORIC_UPDATE, false);
    }

    /**
     * Sets only the receiver and the image limit. The time gap, minimum size and camera-folder
     * flag keep their current static values.
     */
    public static Intent createIntent(Context context, ResultReceiver resultReceiver, int maxImagesToProcess) {
        Intent result = new Intent(context, PhotoshootDetectorService.class);

        result.putExtra("errc", resultReceiver);
        result.putExtra(ARG_MAX_IMAGES_TO_PROCESS, maxImagesToProcess);

        return result;
    }

    /**
     * Runs one detection pass for the intent on the caller's thread, as the service would, so the
     * intent's receiver has the results when this returns.
     */
    static void detect(Context context, Intent intent) {
        PhotoshootDetectorService service = new PhotoshootDetectorService();
        // The bare instance needs a base Context before onHandleIntent can read preferences, query
        // MediaStore or check permissions.
        service.attachBaseContext(context.getApplicationContext());
        // Runs on the calling thread and blocks until the pass, including geocoding and face
        // detection, is finished.
        service.onHandleIntent(intent);
    }

    /**
     * Resolves each name in imageDirectories to its public external-storage directory for
     * queryImages.
     */
    private static List<File> getImageDirectories() {
        List<File> result = new ArrayList<File>();
        for(String dirString : imageDirectories) {
            File dir = Environment.getExternalStoragePublicDirectory(dirString);
            result.add(dir);
        }
        return result;
    }

    /**
     * mostRecentTimestamp is the first row's date and drives the new-photo scan.
     * leastRecentTimestamp is the date of the last fully processed row and drives the historic
     * scan. Both stay 0 if no row sets them.
     */
    private static class DetectorResult {
        List<Photoshoot> photoshoots = new ArrayList<Photoshoot>();
        long mostRecentTimestamp;
        long leastRecentTimestamp;

        @Override
        public String toString() {
            return "DetectorResult{" +
                    "photoshoots=" + photoshoots.size() +
                    ", mostRecentTsSeen=" + formatDate(mostRecentTimestamp) +
                    ", leastRecentTsSeen=" + formatDate(leastRecentTimestamp) +
                    '}';
        }
    }


}
