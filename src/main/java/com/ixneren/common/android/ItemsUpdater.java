package com.ixneren.common.android;

import java.util.ArrayList;

/**
 * Swaps the items of a CoverFlowView once the old ones have scrolled away, keeping the focus on
 * the item with the same id (else the first).
 */
class ItemsUpdater implements Runnable {
	private final CoverFlowView view;
	private final ArrayList<CoverFlowView.CoverItem> items;
	private final String focusedId;

	ItemsUpdater(CoverFlowView view, ArrayList<CoverFlowView.CoverItem> items, String focusedId) {
		this.view = view;
		this.items = items;
		this.focusedId = focusedId;
	}

	@Override
	public void run() {
		view.stopScrolling();
		view.scrollingAnimated = false;
		view.items = items;
		view.recomputeLayout();
		int focusIndex = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id.equals(focusedId)) {
				focusIndex = i;
			}
		}
		view.setFocusIndex(focusIndex, true, false);
		view.invalidate();
	}
}
