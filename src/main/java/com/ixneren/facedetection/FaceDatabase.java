/*
 * Keeps a persistent map from image-path hash codes to face-detection results, in one of two
 * formats chosen by the Type passed to initWithType: a Boolean per image, or a list of face areas.
 * initWithType or initFaceExistence must run before getInstance, which lazily builds the singleton
 * around a file under the app's external files directory. buildDatabase schedules
 * CreateFaceDbService through Firebase JobDispatcher when that file does not exist yet. Only the
 * map matching the type is created, and activeMap sends existence, validity and save calls to it.
 */
package com.ixneren.facedetection;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.ixneren.common.FileUtil;
import com.ixneren.common.PersistentHashMap;
import com.ixneren.common.StringUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds a database of images that have faces in them.
 * The database is stores on a persistent file.
 * If it didn't exist, it will be created (using the CreateFaceDbService)
 *
 */
public class FaceDatabase {
	private static final String tag = FaceDatabase.class.getSimpleName();

	private static FaceDatabase instance;
	private static String dbPath;
	/**
	 * Static, so the constructor and every instance method choose the same map. If it changed
	 * after getInstance, activeMap would return the map that was never created, which is null.
	 */
	private static Type type;

	private PersistentHashMap<Integer, Boolean> existenceMap;
	private PersistentHashMap<Integer, List<ImageAreaOfInterest>> rectsMap;


	public static void buildDatabase(final Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Log.error(tag, "No Permission, can't build face database");
			return;
		}
		// Runs off the calling thread. The getInstance call inside still needs initWithType to
		// have run first.
		AndroidUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				if(!getInstance().isLoaded()) {
					FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
					// A fixed tag with setReplaceCurrent(false) leaves a pending job with the same
					// tag in place instead of queuing a second build.
					Job job = dispatcher.newJobBuilder()
							.setService(CreateFaceDbService.class)
							.setTag("CreateFaceDbService2")
							.setRecurring(false)
							.setLifetime(Lifetime.UNTIL_NEXT_BOOT)
							.setTrigger(Trigger.NOW)
							.setReplaceCurrent(false)
							.build();

					try {
						// A scheduling failure is reported and swallowed, so the caller gets no
						// signal that the build was not queued.
						dispatcher.mustSchedule(job);
					} catch (FirebaseJobDispatcher.ScheduleFailedException e) {
						HandledExceptionLoggerFactory.getLogger().logException(e);
					}
				} else {
					Log.info(tag, "Face database already exists, no need to initialize service.");
				}			}
		});
	}

	public static FaceDatabase getInstance() {
		if(instance == null) {
			Log.assertTrue(dbPath != null, "init must be called before getInstance()");
			instance = new FaceDatabase(dbPath);
		}

		return instance;
	}

	private FaceDatabase(String dbPath) {
		if (type == Type.DETECT_FACE_EXISTENCE) {
			existenceMap = new PersistentHashMap<>(dbPath);
		} else {
			rectsMap = new PersistentHashMap<>(dbPath);
		}
	}

	public static boolean initFaceExistence(Context context) {
		return initWithType(context, FaceDatabase.Type.DETECT_FACE_EXISTENCE);
	}

	public static boolean initWithType(Context context, FaceDatabase.Type type) {
		// Init must run once, before the singleton exists, because the type and path are fixed
		// into it when it is built.
		Log.assertTrue(instance == null, "init already called");
		FaceDatabase.type = type;
		File ed = context.getExternalFilesDir(null);
		// When external storage is unavailable, getExternalFilesDir returns null. false is
		// returned and dbPath is not updated.
		if (ed == null) return false;
		dbPath = FileUtil.joinPath(ed.getAbsolutePath(), type.getFileName());
		return true;
	}

	public enum Type {
		DETECT_FACE_EXISTENCE("face.db"),
		SAVE_FACE_RECTS("face_detailed.db");

		private String fileName;

		Type(String dbFile) {
			fileName = dbFile;
		}

		public String getFileName() {
			return fileName;
		}
	}

	private PersistentHashMap activeMap() {
		if (type == Type.DETECT_FACE_EXISTENCE) {
			return existenceMap;
		} else {
			return rectsMap;
		}
	}

	public boolean isLoaded() {
		return activeMap().exists();
	}

	public synchronized Boolean getCachedResult(String imagePath) {
		// Keys are String.hashCode values, so two paths with equal hashes share one entry.
		int imagePathHashCode = imagePath.hashCode();
		if (type == Type.DETECT_FACE_EXISTENCE) {
			return existenceMap.get(imagePathHashCode);
		} else {
			// null means the image was never stored. In the rects format an empty stored list
			// reads as false, so a path saved with no areas gives false, not null.
			if (rectsMap.get(imagePathHashCode) == null) {
				return null;
			} else {
				return rectsMap.get(imagePathHashCode).size() > 0;
			}
		}
	}

	public boolean isValid() {
		return activeMap().isValid();
	}

	public void checkOrRebuild(Context context) {
		// Rebuilds only when the map is neither valid nor still loading, so a load in progress is
		// not taken for a failure.
		if(!isValid() && !activeMap().isLoading()) {
			HandledExceptionLoggerFactory.getLogger().logMessage("Facedatabase load failed. Rebuilding");
			buildDatabase(context);
		}
	}

	public synchronized void putAreas(String imagePath, List<ImageAreaOfInterest> areas) {
		if(StringUtil.isNullOrEmpty(imagePath)) return;

		// Null and empty area lists both count as no face. The rects format stores the list
		// itself.
		boolean hasFace = areas != null && areas.size() > 0;
		if (type == Type.DETECT_FACE_EXISTENCE) {
			existenceMap.put(imagePath.hashCode(), hasFace);
		} else {
			rectsMap.put(imagePath.hashCode(), areas);
		}
	}

	public synchronized void putConvertedAreas(String imagePath, List<ImageAreaOfInterest2> areas) {
		// Unlike putAreas, areas must not be null here. Each area's four edges are copied into an
		// ImageAreaOfInterest.
		List<ImageAreaOfInterest> convertedAreas = new ArrayList<>(areas.size());
		for (ImageAreaOfInterest2 ia: areas) {
			convertedAreas.add(new ImageAreaOfInterest(ia.getLeft(), ia.getTop(),
					ia.getRight(), ia.getBottom()));
		}
		putAreas(imagePath, convertedAreas);
	}

	/**
	 * Persists the database to disk.
	 * @throws IOException
	 */
	public void save() throws IOException {
		activeMap().save();
	}

	public boolean isReady() {
		// True when a path is set but the file does not exist yet, meaning the database still has
		// to be built.
		return !isLoaded() && dbPath != null;
	}
}
