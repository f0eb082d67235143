/*
 * Drives the gallery through Robolectric to check when ads and promotions appear: the launch
 * interstitial, the rate dialog and interstitial after an edit, the video promotion, the exit ad
 * on back, the menu's credits and plus-one entries, and a restored remove-ads purchase. Collage
 * folders come from GalleryTest's helpers, and the program is started through its launcher, so
 * each test begins at the splash and ends on a built GalleryActivity. Placeholder ads show as
 * alert dialogs whose message is checked and then cleared from the shadow's record. The after-test
 * hook empties the static ad block set, the Prefs singleton and the test store so that no state
 * passes between tests.
 */
package com.ixneren.collagemaker.lib;

import static com.ixneren.collagemaker.lib.GalleryTest.saveCollage;
import static com.ixneren.collagemaker.lib.GalleryTest.startProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.billingclient.api.TestStore;
import com.ixneren.ads.lib.IncentivizedDownloadActivity;
import com.ixneren.ads.lib.RateAppDialogActivity;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.billing.IapKeysProviderFactory;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The gallery's ads and promotions: after editing, on leaving, in its menu, at launch; and ads
 * bought off in settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryAdsTest {

  @Before
  public void removeCollagesOfEarlierTests() {
    // Reuses GalleryTest's cleanup so each test sees only the collages it saves itself.
    new GalleryTest().removeCollagesOfEarlierTests();
  }

  /** Ads and prefs are process-wide; each test starts with ads on and fresh prefs. */
  @After
  public void turnAdsBackOn() throws Exception {
    // The block set is a private static field; clearing it in place undoes any block a test added,
    // such as the interstitial block set by rating.
    Field blocked = AdsSettings.class.getDeclaredField("blocked");
    blocked.setAccessible(true);
    ((Set<?>) blocked.get(null)).clear();
    // Nulling the static instance field drops the Prefs object this test used, so a later test
    // does not read its flags.
    Field prefs = Prefs.class.getDeclaredField("instance");
    prefs.setAccessible(true);
    prefs.set(null, null);
    TestStore.clear();
  }

  /** Waits for the next placeholder ad and takes it off the record. */
  private static AlertDialog awaitAd() throws Exception {
    // Polls up to 200 times with a 10 ms sleep, about two seconds, idling the main looper each
    // round so that posted work which shows the dialog can run.
    for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
    // Fails if the latest dialog is anything but the placeholder ad.
    assertEquals("Ad", Shadows.shadowOf(ad).getMessage().toString());
    // Resetting clears the latest-dialog record, so the next awaitAd waits for a new ad instead of
    // returning this one, and later null checks see no stale dialog.
    ShadowAlertDialog.reset();
    return ad;
  }

  /** Opens the first collage in the editor and comes back; returns what the gallery opens then. */
  private static Intent editAndComeBack(GalleryActivity gallery) {
    GridView grid = gallery.findViewById(R.id.gallery_view);
    // Clicks position 0 directly through the listener; the view argument is null.
    grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
    Intent editor = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
    // The editor start is also recorded in the plain started-activity queue, so this read removes
    // it and the read after the result sees only what the gallery opens in response.
    Shadows.shadowOf(gallery).getNextStartedActivity();
    Shadows.shadowOf(gallery).receiveResult(editor, Activity.RESULT_OK, new Intent());
    // Returns null when the gallery starts no activity after the result.
    return Shadows.shadowOf(gallery).getNextStartedActivity();
  }

  private static RateAppDialogActivity rateDialog(Intent intent) {
    // Checks that the intent targets the rate dialog before building it, so a wrong screen fails
    // on a clear class-name mismatch.
    assertEquals(RateAppDialogActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(RateAppDialogActivity.class, intent).setup().get();
  }

  @Test
  public void theLaunchInterstitialShowsOnTheGallery() throws Exception {
    saveCollage("abc123");
    GalleryActivity gallery = startProgram();
    // The ad dialog's context wraps the gallery, so the interstitial was shown on the gallery and
    // not on the splash.
    assertSame(gallery, ((ContextWrapper) awaitAd().getContext()).getBaseContext());
  }

  /** Two collages, the video promotion dismissed and the launch interstitial past. */
  private static GalleryActivity startWithTwoCollages() throws Exception {
    // Dismissing the video promotion keeps editAndComeBack from opening it, so what follows an
    // edit is the rate dialog or nothing.
    Prefs.getInstance(RuntimeEnvironment.getApplication()).dismissVideoPromo();
    saveCollage("abc123");
    saveCollage("def456");
    GalleryActivity gallery = startProgram();
    // Consumes the launch interstitial so a later awaitAd in a test matches only a newer ad.
    awaitAd();
    return gallery;
  }

  @Test
  public void afterEditingTheDueRateDialogShowsFirstThenTheInterstitial() throws Exception {
    // The first edit brings the rate dialog and Later leaves it due, so the second edit brings it
    // again; No then stops it, and after the third edit no activity opens and the interstitial
    // appears on the gallery instead.
    GalleryActivity gallery = startWithTwoCollages();
    rateDialog(editAndComeBack(gallery)).findViewById(R.id.laterButton).performClick();
    rateDialog(editAndComeBack(gallery)).findViewById(R.id.noButton).performClick();
    assertNull(editAndComeBack(gallery));
    assertSame(gallery, ((ContextWrapper) awaitAd().getContext()).getBaseContext());
  }

  @Test
  public void ratingInTheDialogAfterEditingTurnsAdsOff() throws Exception {
    GalleryActivity gallery = startWithTwoCollages();
    RateAppDialogActivity dialog = rateDialog(editAndComeBack(gallery));
    dialog.findViewById(R.id.rateButton).performClick();
    // Rating starts a view whose data string ends with an id query naming this package.
    assertTrue(Shadows.shadowOf(dialog).getNextStartedActivity().getDataString().endsWith("?id=" + gallery.getPackageName()));
    // Rating blocks the interstitial type, so the next edit opens no activity and, once the looper
    // runs, shows no ad dialog either.
    assertTrue(AdsSettings.isBlocked(AdsSettings.AdType.INTERSTITIAL));
    assertNull(editAndComeBack(gallery));
    ShadowLooper.idleMainLooper();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void afterEditingTheVideoPromotionOpensWithTheCollage() throws Exception {
    saveCollage("abc123");
    // With a single collage and no promotion dismissed, the first return from the editor opens the
    // video promotion with the collage id in the did extra.
    Intent promo = editAndComeBack(startProgram());
    assertEquals(VideoPromoActivity.class.getName(), promo.getComponent().getClassName());
    assertEquals("abc123", promo.getStringExtra("did"));
    VideoPromoActivity activity = Robolectric.buildActivity(VideoPromoActivity.class, promo).setup().get();
    assertEquals(View.GONE, activity.findViewById(R.id.Z).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.a0).getVisibility());
  }

  @Test
  public void backShowsTheExitAdWhenOneIsAvailable() throws Exception {
    GalleryActivity gallery = startProgram();
    // Back starts the exit ad activity and finishes the gallery in the same step.
    gallery.onBackPressed();
    assertEquals(IncentivizedDownloadActivity.class.getName(),
        Shadows.shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    assertTrue(gallery.isFinishing());
  }

  @Test
  public void theMenuOpensCreditsWhoseUpClosesItAndThePlusOneDialog() throws Exception {
    // A package under the Play services name is installed before start; the test then expects the
    // plus-one item in the menu.
    PackageInfo playServices = new PackageInfo();
    playServices.packageName = "com.google.android.gms";
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    GalleryActivity gallery = startProgram();
    Menu menu = new RoboMenu(gallery);
    // Inflates into a RoboMenu only to check that the item exists; the clicks below go through the
    // shadow instead.
    gallery.onCreateOptionsMenu(menu);
    assertNotNull(menu.findItem(R.id.menu_plus_one));

    Shadows.shadowOf(gallery).clickMenuItem(R.id.menu_credits);
    Intent credits = Shadows.shadowOf(gallery).getNextStartedActivity();
    CreditsActivity creditsActivity = Robolectric.buildActivity(CreditsActivity.class, credits).setup().get();
    // The home item is the credits screen's up button; clicking it finishes that screen.
    Shadows.shadowOf(creditsActivity).clickMenuItem(android.R.id.home);
    assertTrue(creditsActivity.isFinishing());

    Shadows.shadowOf(gallery).clickMenuItem(R.id.menu_plus_one);
    RateAppDialogActivity plusOne = rateDialog(Shadows.shadowOf(gallery).getNextStartedActivity());
    // The plus-one entry opens the same rate dialog activity, but with its rate button hidden.
    assertEquals(View.GONE, plusOne.findViewById(R.id.rateButton).getVisibility());
  }

  @Test
  public void restoringOwnedRemoveAdsInSettingsRemovesTheBannersWithoutACrash() throws Exception {
    // Marks the remove-ads product as owned in the test store, bought now.
    TestStore.own(IapKeysProviderFactory.getProvider().getRemoveAdsProductId(), System.currentTimeMillis());
    Application.getInstance().setFeatureEnabled(false);
    GalleryActivity gallery = startProgram();
    // Settings opens for a result, and the gallery's handling of that result is checked further
    // down.
    Shadows.shadowOf(gallery).clickMenuItem(R.id.menu_settings);
    Intent settings = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
    SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    // Gives background work about half a second, 50 rounds of 10 ms with the main looper idled
    // each round, so that settings can restore the purchase.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    // A restored remove-ads purchase also sets the rated-app flag, and settings ends with a single
    // child under its content frame.
    assertTrue(Prefs.getInstance(gallery).isHasRatedApp());
    assertEquals(1, ((ViewGroup) settingsActivity.findViewById(android.R.id.content)).getChildCount());

    // Returning RESULT_OK with null data must not crash the gallery, which also keeps a single
    // child under its content frame.
    Shadows.shadowOf(gallery).receiveResult(settings, Activity.RESULT_OK, null);
    assertEquals(1, ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildCount());
  }
}
