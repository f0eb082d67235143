/*
 * A row whose content is inflated from a layout resource and filled in through the row's bind
 * listener.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A row showing a layout resource.
 */
public class GenericLayoutRowData extends RowData {
	private final int layoutResId;

	public GenericLayoutRowData(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	protected View createContentView(Context context, int width) {
		// No parent is passed, so the layout params of the layout's root are dropped.
		return LayoutInflater.from(context).inflate(layoutResId, null);
	}
}
