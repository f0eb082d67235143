/*
 * Lists available packs in a cover-flow view, with packs not yet installed first and installed
 * ones after them. Installed packs carry an overlay. Focusing an item shows its description and
 * hides the download button for installed packs. Selecting an item, or calling access$2300, opens
 * DownloadPackActivity for that pack unless it is already installed. When that activity returns
 * RESULT_OK and PackManager reports no installed packs, this screen finishes.
 */
package com.ixneren.collagemaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.ads.lib.AdHelper;
import com.ixneren.collagemaker.packs.PackInfo;
import com.ixneren.collagemaker.packs.PackManager;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.CoverFlowItem;
import com.ixneren.common.android.CoverFlowView;
import com.ixneren.common.android.ItemFocusListener;
import com.ixneren.common.android.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadPacksListActivity extends android.support.v7.a.f implements ItemSelectListener, ItemFocusListener {
    CoverFlowView coverFlowView;
    private Button downloadButton;
    private TextView descriptionView;
    /**
     * Reused across resumes: onResume clears it and fills it again before handing it to the view.
     */
    private ArrayList<CoverFlowItem> packItems = new ArrayList<>();
    private View adView;

    // Lets other classes of the package open a pack's details
    static void access$2300(DownloadPacksListActivity activity, String packId) {
        activity.openPackDetails(packId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_packs_list);
        PackLoader.getInstance().load();
        this.coverFlowView = (CoverFlowView) findViewById(R.id.gallery_view);
        this.coverFlowView.setOnSelectListener(this);
        this.coverFlowView.setOnFocusChangeListener(this);
        this.downloadButton = (Button) findViewById(R.id.download);
        this.downloadButton.setOnClickListener(new DownloadSelectedPackClickListener(this));
        this.descriptionView = (TextView) findViewById(R.id.pack_description);
        // The returned ad view is kept so onDestroy can remove it before the activity is torn
        // down.
        this.adView = AdHelper.addAdView(this);
    }

    @Override
    protected void onDestroy() {
        AdHelper.removeAdView(this.adView);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Analytics.tracker.unregister(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        Analytics.tracker.register(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PackManager packManager = PackManager.getInstance();
        List<PackInfo> allPacks = PackManager.getPacks();
        // Without this clear, every return to the screen would append duplicates.
        this.packItems.clear();
        // Two passes fix the order: with A installed and B and C not installed, the items become
        // B, C, then A with the installed overlay.
        for (PackInfo pack : allPacks) {
            String packId = pack.id;
            if (PackManager.isAvailable(packId) && !packManager.isInstalled(packId)) {
                this.packItems.add(new CoverFlowItem(packId, "", "", pack.imageResId));
            }
        }
        for (PackInfo pack2 : allPacks) {
            String packId2 = pack2.id;
            if (PackManager.isAvailable(packId2) && packManager.isInstalled(packId2)) {
                CoverFlowItem item = new CoverFlowItem(packId2, "", "", pack2.imageResId);
                item.overlayResId = R.drawable.overlay_installed;
                this.packItems.add(item);
            }
        }
        this.coverFlowView.setItems(this.packItems);
    }

    @Override
    public final void onItemSelected(CoverFlowItem item) {
        String packId = item.id;
        openPackDetails(packId);
    }

    /**
     * Both item selection and access$2300 route here, so the installed check covers both paths; an
     * installed pack gets a short toast (0 is LENGTH_SHORT) instead.
     */
    private void openPackDetails(String packId) {
        if (PackManager.getInstance().isInstalled(packId)) {
            Toast.makeText(this, R.string.already_installed, 0).show();
            return;
        }
        Intent intent = new Intent(this, DownloadPackActivity.class);
        intent.putExtra("pk", packId);
        // Request code 100 is the one onActivityResult checks.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; an OK return finishes this list only when hasInstalledPacks is false.
        if (100 == requestCode && -1 == resultCode && !PackManager.getInstance().hasInstalledPacks()) {
            finish();
        }
    }

    @Override
    public final void onItemFocused(CoverFlowItem item) {
        String packId = item.id;
        PackManager packManager = PackManager.getInstance();
        PackInfo pack = packManager.getPack(packId);
        this.descriptionView.setText(pack.description);
        if (packManager.isInstalled(packId)) {
            // 4 is View.INVISIBLE, which hides the button without shifting the layout; 0 below is
            // View.VISIBLE.
            this.downloadButton.setVisibility(4);
        } else {
            this.downloadButton.setVisibility(0);
        }
    }
}
