/*
 * Turns the launching intent's extras into an ordered, filtered list of catalog packs and rebuilds
 * one card per pack each time the list is shown. IntentBuilder writes the extras that
 * getPacksToShow reads back. Each card's button state comes from the shared ContentPacksManager's
 * installer and unlocker, and a successful install rebuilds every card through showPacks.
 */
package com.ixneren.content.packs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ContentPacksInstaller;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.ContentPacksUnlocker;
import com.ixneren.contentpacks.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The packs screen: the catalog's packs as cards, each with a button to install it, or telling
 * that it's installed or still locked. Installing a pack sets the result to RESULT_OK.
 */
public class DownloadPacksCardsActivity extends Activity {
	private static final String EXTRA_PACK_ID = "pid";
	private static final String EXTRA_FROM_NOTIFICATION = "fn";
	private static final String EXTRA_EXCLUDED_TAGS = "xt";
	private static final String EXTRA_CONTENT_TYPES = "ct";
	private static final String EXTRA_EXTRA_PACK_IDS = "ep";
	private static final String EXTRA_INITIAL_PACK_IDS = "ip";

	private ViewGroup cardsView;

	/**
	 * Every setter writes into the one intent made in the constructor, and build returns that same
	 * object, so setters called after build still change it; calling a setter twice replaces its
	 * earlier value.
	 */
	public static class IntentBuilder {
		private final Intent intent;

		public IntentBuilder(Context context) {
			intent = new Intent(context, DownloadPacksCardsActivity.class);
		}

		/**
		 * The pack to show first.
		 */
		public void setPackId(String packId) {
			intent.putExtra(EXTRA_PACK_ID, packId);
		}

		public void setFromNotification() {
			intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
		}

		/**
		 * Packs with any of these tags are left out.
		 */
		public void setTags(String[] tags) {
			intent.putExtra(EXTRA_EXCLUDED_TAGS, tags);
		}

		/**
		 * Only packs tagged with one of these content types are shown.
		 */
		public void setContentTypes(String[] contentTypes) {
			intent.putExtra(EXTRA_CONTENT_TYPES, contentTypes);
		}

		/**
		 * These packs are shown even when hidden or filtered out.
		 */
		public void withExtraPackIds(String[] packIds) {
			intent.putExtra(EXTRA_EXTRA_PACK_IDS, packIds);
		}

		/**
		 * These packs are shown first.
		 */
		public void withInitialPackIds(String[] packIds) {
			intent.putExtra(EXTRA_INITIAL_PACK_IDS, packIds);
		}

		public Intent build() {
			return intent;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_packs_cards);
		cardsView = (ViewGroup) findViewById(R.id.packs_cards);
		// A null savedInstanceState means a fresh launch, so the notification event is logged once
		// and not again when the activity is recreated, for example after rotation.
		if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
			AnalyticsFactory.getInstance().logEvent("downloadPacks", "openedFromNotification");
		}
		showPacks();
	}

	private void showPacks() {
		cardsView.removeAllViews();
		for (ContentPack pack : getPacksToShow()) {
			addCard(pack);
		}
	}

	/**
	 * Packs named in the first-pack ids come first, in the order of those ids; the rest follow in
	 * catalog order. For example, initial ids [b, c] plus pack id a give [a, b, c]; a catalog of
	 * c, x, a then fills the slots as [a, null, c] and returns a, c, x.
	 */
	private List<ContentPack> getPacksToShow() {
		Intent intent = getIntent();
		String[] excludedTags = intent.getStringArrayExtra(EXTRA_EXCLUDED_TAGS);
		String[] contentTypes = intent.getStringArrayExtra(EXTRA_CONTENT_TYPES);
		List<String> extraPackIds = asList(intent.getStringArrayExtra(EXTRA_EXTRA_PACK_IDS));
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the add
		// at index 0 below would throw on it.
		List<String> firstPackIds = new ArrayList<>(asList(intent.getStringArrayExtra(EXTRA_INITIAL_PACK_IDS)));
		if (intent.getStringExtra(EXTRA_PACK_ID) != null) {
			firstPackIds.add(0, intent.getStringExtra(EXTRA_PACK_ID));
		}

		List<ContentPack> firstPacks = new ArrayList<>();
		List<ContentPack> otherPacks = new ArrayList<>();
		ContentPack[] firstSlots = new ContentPack[firstPackIds.size()];
		for (ContentPack pack : CatalogReader.getInstance(this).getCatalog().getAllContentPacks()) {
			// A pack is dropped when it is hidden, carries an excluded tag, or, if content types
			// were given, carries none of them; a null type array means no type filter.
			boolean filteredOut = pack.isHidden() || hasAnyTag(pack, excludedTags)
					|| (contentTypes != null && !hasAnyTag(pack, contentTypes));
			// Extra pack ids override every filter above, so a hidden pack listed there is still
			// shown.
			if (filteredOut && !extraPackIds.contains(pack.getId())) {
				continue;
			}
			// indexOf takes the first match, so if the pack id also appears among the initial ids,
			// the later slot stays empty; ids with no shown pack leave null slots that are skipped
			// below.
			int firstIndex = firstPackIds.indexOf(pack.getId());
			if (firstIndex >= 0) {
				firstSlots[firstIndex] = pack;
			} else {
				otherPacks.add(pack);
			}
		}
		for (ContentPack firstPack : firstSlots) {
			if (firstPack != null) {
				firstPacks.add(firstPack);
			}
		}
		firstPacks.addAll(otherPacks);
		return firstPacks;
	}

	private void addCard(final ContentPack pack) {
		ContentPacksInstaller installer = ContentPacksManager.getInstance().getInstaller();
		ContentPacksUnlocker unlocker = ContentPacksManager.getInstance().getUnlocker();

		View card = getLayoutInflater().inflate(R.layout.download_pack_card, cardsView, false);
		// The colour string must be one Color.parseColor accepts, such as "#RRGGBB"; it throws
		// IllegalArgumentException otherwise.
		if (pack.getBackgroundColor() != null) {
			card.setBackgroundColor(Color.parseColor(pack.getBackgroundColor()));
		}
		if (pack.getIconUri() != null && pack.getIconUri().isFromResources()) {
			((ImageView) card.findViewById(R.id.pack_icon)).setImageResource(pack.getIconUri().getResourceId(this));
		}
		((TextView) card.findViewById(R.id.pack_description)).setText(pack.getDescription(this));

		Button actionButton = (Button) card.findViewById(R.id.pack_action);
		// Installed is checked before unlocked, so an installed pack always shows as installed;
		// only an unlocked pack that isn't installed gets a click listener.
		if (installer.isInstalled(pack.getId())) {
			actionButton.setText(R.string.pack_installed);
			actionButton.setEnabled(false);
		} else if (unlocker.isPackUnlocked(pack)) {
			actionButton.setText(R.string.pack_install);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					install(pack);
				}
			});
		} else {
			actionButton.setText(R.string.pack_locked);
			actionButton.setEnabled(false);
		}
		cardsView.addView(card);
	}

	private void install(final ContentPack pack) {
		AnalyticsFactory.getInstance().logEvent("downloadPacksInstall", pack.getId());
		ContentPacksManager.getInstance().getInstaller().showInstallDialog(this, pack.getId(), new Callbacks.Callback<Boolean>() {
			@Override
			public void onResult(Boolean installed) {
				// On success the result becomes RESULT_OK and all cards are rebuilt so this pack's
				// button now reads installed; on failure only a toast is shown.
				if (installed) {
					setResult(RESULT_OK);
					showPacks();
				} else {
					Toast.makeText(DownloadPacksCardsActivity.this, R.string.pack_install_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	private static boolean hasAnyTag(ContentPack pack, String[] tags) {
		if (tags != null) {
			for (String tag : tags) {
				if (pack.hasTag(tag)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null array becomes an empty list; otherwise the list is a fixed-size view backed by the
	 * array.
	 */
	private static List<String> asList(String[] values) {
		return values == null ? new ArrayList<String>() : Arrays.asList(values);
	}
}
