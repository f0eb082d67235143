package com.ixneren.textpicker;

import android.content.Context;
import android.graphics.Typeface;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.textrendering.FontCatalog;
import com.ixneren.common.android.textrendering.FontModifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts the user added from the text picker, kept as files in the app's dynamic_fonts folder.
 */
public class DynamicFontCatalog {
	private static final String dirName = "dynamic_fonts";

	/**
	 * Registers each font file installed in an earlier run with the font catalog.
	 */
	public static void installPreviouslyInstalledDynamicFonts(Context context) {
		File dir = new File(FileUtil.joinPath(context.getFilesDir().getAbsolutePath(), dirName));
		String[] fileNames = dir.list();
		if (fileNames == null) {
			return;
		}
		for (String fileName : fileNames) {
			if (!fileName.endsWith(".ttf")) {
				continue;
			}
			try {
				Map<FontModifier, Typeface> typefaces = new HashMap<>(1);
				typefaces.put(FontModifier.REGULAR, Typeface.createFromFile(new File(dir, fileName)));
				FontCatalog.getInstance().addFontFamily(fileName.replace('-', ' ').replace(".ttf", ""), typefaces);
			} catch (RuntimeException e) {
				HandledExceptionLoggerFactory.getLogger().logException(e);
			}
		}
	}
}
