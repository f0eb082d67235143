/*
 * Decides which catalog content packs a user may reach, unlocking them either because today falls
 * in a pack's date window or as the next plain locked pack in catalog order. Unlocked ids and
 * unlock times live in two static collections shared by every instance; the constructor merges
 * them in from ContentPacksPrefs and each unlock writes them back at once through savePrefs.
 * Unlock operations pair a finder that picks the first eligible catalog pack with unlockPack,
 * which records and persists it. A separate static helper builds a notification for a pack,
 * rendering its resource icon onto a darkened, blurred backdrop saved as a JPEG file.
 */
package com.ixneren.content.packs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixneren.common.FileUtil;
import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.notifications.NotificationRequest;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.contentpacks.lib.R;
import com.ixneren.imagefilters.ImageFilterException;
import com.ixneren.imagefilters.filters.basic.BlurImageFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Gives access to new content packs.<br>
 * Tracks which packs are unlocked and which can be unlocked. Can force
 * an immediate unlock.
 */
public class ContentPacksUnlocker {
    private Context appContext;
    /**
     * Static, so every instance reads and writes the same ids; each constructor adds the stored
     * ids again, which the set ignores as duplicates.
     */
    private static Set<String> unlockedPackIds = new HashSet<>();
    /**
     * Pack id to the System.currentTimeMillis value at unlock; shared and merged from prefs in the
     * same way as unlockedPackIds.
     */
    private static Map<String, Long> unlockTimes = new HashMap<>();
    private ContentPacksInstaller installer;
    /**
     * Per instance, so a newly built unlocker runs the install-time pass again.
     */
    private boolean installUnlockDone = false;

    ContentPacksUnlocker(Context context, ContentPacksInstaller installer) {
        appContext = context.getApplicationContext();
        this.installer = installer;
        ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(context);

        unlockedPackIds.addAll(prefs.getUpdatedPackIds());

        unlockTimes.putAll(prefs.getUnlockTimes());
    }

    /**
     * Returns null for a null pack. The notification opens the item activity only when one is
     * given and the pack is tagged "music"; otherwise it opens the download cards screen filtered
     * to the music and help_video tags, and passes that class as the fallback.
     */
    public static NotificationRequest createNotificationRequest(Context c, Class itemActivityClass, ContentPack pack) {
        if (pack == null) {
            return null;
        }

        String packId = pack.getId();

        Intent intent;
        Class<DownloadPacksCardsActivity> fallbackClass = null;
        if (itemActivityClass == null || !pack.hasTag("music")) {
            DownloadPacksCardsActivity.IntentBuilder builder = new DownloadPacksCardsActivity.IntentBuilder(c);
            builder.setPackId(packId);
            builder.setFromNotification();
            builder.setTags(new String[] { "music",
                    "help_video" });
            intent = builder.build();
            fallbackClass = DownloadPacksCardsActivity.class;
        } else {
            intent = new Intent(c, itemActivityClass);
        }


        HandledExceptionLogger handledExceptionLogger = HandledExceptionLoggerFactory.getLogger();
        String imagePath = null;

        AssetUri imageAssetUri = pack.getIconUri();
        int iconResourceId = 0;
        if (imageAssetUri != null) {
            boolean isFromResources = imageAssetUri.isFromResources();
            Log.assertTrue(isFromResources, "we no longer support remote catalog updates");

            // A zero resource id means the icon resource could not be resolved, so it is logged
            // and the notification goes out without an image.
            iconResourceId = imageAssetUri.getResourceId(c);
            if (iconResourceId == 0) {
                handledExceptionLogger.logException(new IllegalStateException("Zero resource id for image of pack: " + pack.getId()));
                imageAssetUri = null;
            }
        } else {
            handledExceptionLogger.logException(new IOException("missingPackImageUri " + pack.getId()));
        }

        if (imageAssetUri != null) {
            // imagePath stays null when writing fails, so NotificationRequest can receive a null
            // image path.
            imagePath =  writePackIcon(c, iconResourceId);
        }

        String packName = pack.getDescription(c);
        NotificationRequest request = new NotificationRequest(packName, c.getString(R.string.content_pack_notification_title), imagePath, intent, fallbackClass);

        return request;
    }

    /**
     * Writes at JPEG quality 100; the finally block closes the stream even when compress throws,
     * and the IOException still reaches the caller.
     */
    private static void saveJpg(String path, Bitmap bitmap) throws IOException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            
            StringBuilder message = new StringBuilder();
            message.append("created jpg: ").append(path);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Copies a half-size region that starts one sixth into the image, then blurs it with default
     * params. For a 300x240 image: dx=50, dy=40, the output is 150x120 and holds source pixels x
     * 50..199, y 40..159.
     */
    private static Bitmap createBlurredBitmap(Context c, Bitmap image) throws ImageFilterException {
        int outHeight = image.getHeight();
        int outWidth = image.getWidth();

        int dx = outWidth / 6;
        int dy = outHeight / 6;

        Matrix matrix = new Matrix();

        matrix.postTranslate(-dx, -dy);

        Bitmap half = Bitmap.createBitmap(outWidth / 2, outHeight / 2,
                Bitmap.Config.ARGB_8888);

        new Canvas(half).drawBitmap(image, matrix, null);

        BlurImageFilter blurImageFilter = new BlurImageFilter();

        BlurImageFilter.BlurParams blurParams = new BlurImageFilter.BlurParams();

        image = blurImageFilter.apply(c, half, blurParams).getBitmap();

        return image;
    }

    /**
     * The file is named after the resource id, so repeated calls for the same icon overwrite one
     * file. Any failure, including a resource that won't decode, is logged and yields null instead
     * of a path.
     */
    private static String writePackIcon(Context context, int imageResourceId) {
        String absolutePath = null;
        try {
            File appDir = AndroidUtil.getAppDirectory(context);

            absolutePath = FileUtil.joinPath(appDir.getAbsolutePath(), String.valueOf(imageResourceId) + ".jpg");

            File imageFile = new File(absolutePath);

            Bitmap image = BitmapFactory.decodeResource(context.getResources(), imageResourceId);

            if (image == null) {
                throw new IllegalStateException("Couldn't decode pack icon from resource [" + imageResourceId + "]");
            }

            // The canvas is twice as wide as the icon so the icon can sit centred on a wide
            // backdrop.
            Bitmap icon = Bitmap.createBitmap(2 * image.getWidth(), image.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Bitmap background = createBlurredBitmap(context, image);

            Matrix m = new Matrix();
            // Scales the half-size blurred bitmap 4x across and 2x down to fill the canvas
            // exactly: 150x120 becomes 600x240 for a 300x240 icon.
            m.postScale(4.0F, 2.0F);

            Canvas canvas = new Canvas(icon);
            // Multiplies each colour channel by 0x7f/0xff, roughly halving brightness so the sharp
            // icon stands out against the backdrop.
            LightingColorFilter filter = new LightingColorFilter(0xff7f7f7f, 0);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(filter);

            canvas.drawBitmap(background, m, paint);
            // Left offset of width/2 centres the icon horizontally: a 300-wide icon spans x
            // 150..449 on the 600-wide canvas.
            canvas.drawBitmap(image, image.getWidth() / 2, 0, null);

            saveJpg(imageFile.getAbsolutePath(), icon);
            return absolutePath;
        } catch (Throwable t) {
            HandledExceptionLoggerFactory.getLogger().logException(t);
            return null;
        }
    }

    /**
     * Returns the first catalog pack, in catalog order, that is not installed, not in
     * unlockedPackIds, inside its unlock period and not hidden, or null when none qualifies. It
     * only selects; unlockDateBasedPack records the unlock.
     */
    private synchronized ContentPack findDateBasedPackToUnlock() {
        ContentPack packToUnlock = null;
        
        for (ContentPack p : CatalogReader.getInstance(appContext).getCatalog().getAllContentPacks()) {
            String packId = p.getId();

            if (installer.isInstalled(packId)) {
                continue;
            }
            
            if (unlockedPackIds.contains(packId)) {
                continue;
            }
            
            if (!isInUnlockPeriod(p)) {
                continue;
            }
            
            if (p.isHidden()) {
                continue;
            }

            packToUnlock = p;
            new StringBuilder().append("unlocking date based pack: ").append(packToUnlock);

            break;
        }

        return packToUnlock;
    }
    
    /**
     * Picks the first catalog pack that is not installed, not unlocked and not hidden, and that
     * has no day-of-year or date list, so date-ruled packs only come through
     * findDateBasedPackToUnlock.
     */
    private synchronized ContentPack findPackToUnlock() {
        ContentPack packToUnlock = null;

        for (ContentPack p : CatalogReader.getInstance(appContext).getCatalog().getAllContentPacks()) {
            String packId = p.getId();

            if (installer.isInstalled(packId)) {
                continue;
            }

            if (isPackUnlocked(p)) {
                continue;
            }

            // packs with an unlock date are only unlocked by date
            if (p.getUnlockDayOfYear() != 0
                    || (p.getUnlockDates() != null && !p.getUnlockDates().isEmpty())) {
                continue;
            }

            if (p.isHidden()) {
                continue;
            }
            
            packToUnlock = p;
            new StringBuilder().append("unlocking pack: ").append(packToUnlock);
            break;
        }

        return packToUnlock;
    }

    /**
     * False when a pack has neither a day-of-year nor unlock dates. Otherwise true if either rule
     * matches; a day-of-year miss still falls through to the date list.
     */
    private static boolean isInUnlockPeriod(ContentPack pack) {
        if (pack.getUnlockDayOfYear() != 0
                || (pack.getUnlockDates() != null && !pack.getUnlockDates().isEmpty())) {
        } else {
            return false;
        }
        
        Calendar now = Calendar.getInstance();
        int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);

        int unlockPeriodDaysCount = pack.getUnlockPeriodDuration();
        int firstDayOfUnlockPeriod = pack.getUnlockDayOfYear();
        if (firstDayOfUnlockPeriod != 0) {
            // The window is inclusive at both ends, covering duration+1 days.
            int lastDayOfUnlockPeriod = (firstDayOfUnlockPeriod + unlockPeriodDaysCount);
            if ((currentDayOfYear >= firstDayOfUnlockPeriod && currentDayOfYear <= lastDayOfUnlockPeriod)
                    || lastDayOfUnlockPeriod > 365 && currentDayOfYear % 365 <= lastDayOfUnlockPeriod % 365) {
                return true;
            }
        }

        List<String> unlockDates = pack.getUnlockDates();
        if (unlockDates != null && !unlockDates.isEmpty()) {
            for (String unlockDate : unlockDates) {
                // Dates that fail to parse come back null and are skipped.
                Date unlockTime = TimeUtil.parseDate(unlockDate, Locale.US);
                if (unlockTime != null) {
                    long timeSpanMillis = System.currentTimeMillis() - unlockTime.getTime();
                    // TimeUnit.convert truncates toward zero, so 3.5 days ago counts as 3, and a
                    // date less than a day ahead also yields 0 and matches.
                    long timeSpanDays = TimeUnit.DAYS.convert(timeSpanMillis, TimeUnit.MILLISECONDS);

                    if (timeSpanDays >= 0 && timeSpanDays <= unlockPeriodDaysCount) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Writes both shared collections in full and saves, so callers must update them before
     * calling.
     */
    private synchronized void savePrefs() {
        ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(appContext);
        prefs.setUpdatedPackIds(unlockedPackIds);
        prefs.setUnlockTimes(unlockTimes);
        prefs.save(appContext);
    }

    /**
     * Asserts the pack is not installed, records the id with the current time, then persists
     * immediately so the unlock survives a restart.
     */
    private synchronized void unlockPack(String packId) {
        Log.assertTrue(!installer.isInstalled(packId), packId
                + " already installed, can't unlock");

        unlockedPackIds.add(packId);
        unlockTimes.put(packId, Long.valueOf(System.currentTimeMillis()));

        savePrefs();
    }

    public synchronized long getUnlockTime(String packId) {
        Long time = unlockTimes.get(packId);
        // -1 signals that no unlock time was recorded for this id.
        return time != null ? time.longValue() : -1;
    }

    /**
     * Collects items of the given type across packs, in catalog then item order. Only the
     * catalog's own locked flag is consulted here, and packs with no item list are skipped.
     */
    public synchronized List<ContentItem> getItemsOfType(ContentItem.Type type) {
        List<ContentItem> items = new LinkedList<>();

        for (ContentPack p : CatalogReader.getInstance(appContext).getCatalog().getAllContentPacks()) {

            // skipping locked packs
            if (p.isLocked()) {
                continue;
            }

            List<ContentItem> contentItems = p.getItems();
            if (contentItems == null) {
                continue;
            }

            for (ContentItem contentItem : contentItems) {
                if (contentItem.getType() == type) {
                    items.add(contentItem);
                }
            }
        }

        return items;
    }

    /** Can currently unlock more packs **/
    public boolean canUnlockPack() {
        // Only queries the finders; nothing is unlocked or saved. Date-based candidates are
        // checked first.
        return findDateBasedPackToUnlock() != null
                || findPackToUnlock() != null;
    }

    /** Currently has unlocked packs that aren't installed yet **/
    public boolean hasUnlockedPackToInstall() {
        final Context context = appContext;
        // getExternalFilesDir returns null when shared storage is unavailable, and that case is
        // reported as nothing to install.
        if (context.getExternalFilesDir(null) == null) {
            return false;
        }

        for (ContentPack p : CatalogReader.getInstance(context).getCatalog().getAllContentPacks()) {
            // Hidden packs are not excluded here, unlike in the tag and type checks below.
            boolean isUnlocked = isPackUnlocked(p);
            boolean isInstalled = installer.isInstalled(p.getId());
            boolean isMatchingPack = isUnlocked && !isInstalled;

            if (isMatchingPack) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the passed context for the catalog and for the installed-items lookup of which types a
     * pack contains.
     */
    public boolean hasUnlockedItemOfType(Context context, ContentItem.Type type) {
        if (context.getExternalFilesDir(null) == null) {
            return false;
        }

        for (ContentPack p : CatalogReader.getInstance(context).getCatalog().getAllContentPacks()) {
            boolean isUnlocked = isPackUnlocked(p);
            boolean isInstalled = installer.isInstalled(p.getId());
            boolean isMatchingPack = isUnlocked && !isInstalled &&
                    InstalledContentItems.getInstance(context).packHasType(p.getId(), type) && !p.isHidden();

            if (isMatchingPack) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public boolean hasUnlockedPackWithTag(String tag) {
        if (appContext.getExternalFilesDir(null) == null) {
            return false;
        }

        for (ContentPack p : CatalogReader.getInstance(appContext).getCatalog().getAllContentPacks()) {
            boolean isUnlocked = isPackUnlocked(p);
            boolean isInstalled = installer.isInstalled(p.getId());
            boolean isMatchingPack = isUnlocked && !isInstalled && p.hasTag(tag) && !p.isHidden();

            if (isMatchingPack) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isPackUnlocked(ContentPack pack) {
        // A pack counts as unlocked when the catalog doesn't mark it locked or when this class has
        // recorded its id.
        return !pack.isLocked() || unlockedPackIds.contains(pack.getId());
    }

    /** packId was unlocked and not installed in last unlockedNumMillis milliseconds **/
    public synchronized boolean wasUnlockedRecently(String packId,
            long unlockedNumMillis) {
        // For example, with unlockedNumMillis 86400000 this is true only if the pack was unlocked
        // within the last 24 hours and is still not installed.
        Long unlockTime = unlockTimes.get(packId);
        boolean recent = (unlockTime != null && unlockTime.longValue() > (System
                .currentTimeMillis() - unlockedNumMillis));
        boolean installed = installer.isInstalled(packId);

        return !installed && recent;
    }

    public boolean isInstallUnlockDone() {
        return installUnlockDone;
    }

    /** Unlocks all packs available **/
    public void unlockAllPacks() {
        // Runs the date-window pass first, then unlocks every remaining locked pack; each
        // unlockPack call saves prefs separately.
        unlockPacksOnInstall();
        for (ContentPack pack : CatalogReader.getInstance(appContext).getCatalog().getAllContentPacks()) {
            if (!isPackUnlocked(pack)) {
                unlockPack(pack.getId());
            }
        }
    }

    public ContentPack unlockDateBasedPack() {
        ContentPack pack = findDateBasedPackToUnlock();
        if (pack != null) {
            unlockPack(pack.getId());
        }
        return pack;
    }

    public ContentPack unlockNextPack() {
        ContentPack pack = findPackToUnlock();
        if (pack != null) {
            unlockPack(pack.getId());
        }

        return pack;
    }
    
    @Override
    public synchronized String toString() {
        StringBuilder s = new StringBuilder();
        s.append("ContentPacksUnlocker: Unlocked Packs: ")
                .append(unlockedPackIds);
        return s.toString();
    }

    /**
     * Date-based packs take priority; the next plain pack is unlocked only when no date window
     * currently applies. Returns null when neither finder finds one.
     */
    public ContentPack unlockAnyPack() {

        //try to unlock a date based pack
        ContentPack contentPack = unlockDateBasedPack();

        //if no date based pack has been unlocked, unlock the next content pack in line
        if (contentPack == null) {
            contentPack = unlockNextPack();
        }

        return contentPack;
    }
    /**
     * Unlocks any packs which are not installed and are within their unlock period.
     * Runs only once per instance.
     */
    public void unlockPacksOnInstall() {
        if (isInstallUnlockDone()) {
            return;
        }

        // Only packs that are neither installed nor already unlocked are checked against their
        // unlock period.
        for (ContentPack pack : CatalogReader.getInstance(appContext).getCatalog().getAllContentPacks()) {
            String packId = pack.getId();
            boolean alreadyInstalled = installer.isInstalled(packId);
            boolean isUnlocked = isPackUnlocked(pack);
            if (!alreadyInstalled && !isUnlocked) {
                boolean shouldBeUnlocked = isInUnlockPeriod(pack);
                if (shouldBeUnlocked) {
                    new StringBuilder()
                            .append("Unlocking pack on install, as it is in its unlock period: ")
                            .append(pack.getId());
                    unlockPack(packId);
                }
            }
        }

        // Saves even when no pack was unlocked, then marks the pass done for this instance.
        savePrefs();

        installUnlockDone = true;
    }
}
