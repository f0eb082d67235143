package com.ixneren.content.packs;

import android.content.Context;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogReader;

/**
 * The app's content packs: where they are downloaded from and installed to, who is told of a new
 * pack, and which packs are unlocked.
 */
public class ContentPacksManager {
	private static ContentPacksManager instance;

	private ContentPacksInstaller installer;
	private ContentPacksUnlocker unlocker;
	private Context appContext;

	public static synchronized ContentPacksManager getInstance() {
		if (instance == null) {
			instance = new ContentPacksManager();
		}
		return instance;
	}

	/**
	 * Called once at start-up. Then, in the background: unlocks the packs in their unlock period,
	 * installs the packs marked for automatic install and downloads again installed packs whose
	 * files are gone.
	 *
	 * @param baseUrl   the packs server, ending in "/"
	 * @param packsDir  where packs are unzipped; null when storage is not available
	 * @param listener  told of each pack installed
	 */
	public void initialize(Context context, String baseUrl, String packsDir, ContentPacksInstaller.Listener listener) {
		appContext = context.getApplicationContext();
		installer = new ContentPacksInstaller(appContext, baseUrl, packsDir, listener);
		unlocker = new ContentPacksUnlocker(appContext, installer);
		AndroidUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				unlocker.unlockPacksOnInstall();
				installer.installAutomaticPacks(appContext);
				installer.reinstallMissingContent(appContext);
			}
		});
	}

	/**
	 * The packs the app offers.
	 */
	public Catalog getPacksRegistry() {
		return CatalogReader.getInstance(appContext).getCatalog();
	}

	public ContentPacksInstaller getInstaller() {
		return installer;
	}

	/**
	 * The store of downloaded pack files.
	 */
	public ContentPacksInstaller getPacksStorage() {
		return installer;
	}

	public ContentPacksUnlocker getUnlocker() {
		return unlocker;
	}
}
