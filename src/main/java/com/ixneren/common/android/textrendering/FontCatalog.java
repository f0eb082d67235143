/*
 * Maps font names to Android Typeface sets keyed by FontModifier, through one lazily created
 * shared instance. Construction registers the four built-in families under lowercase names,
 * loadFontsFromDir adds .ttf file paths, and addFontFamily adds ready-made modifier maps.
 * getTypeface and hasTypeface both resolve names through findTypefaces, which falls back to the
 * default family for unknown names. The name list keeps the built-in names first, with every later
 * font inserted just after them.
 */
package com.ixneren.common.android.textrendering;

import android.graphics.Typeface;

import com.ixneren.common.Benchmark;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Defines methods for looking up the actual font files
 * 
 */
public class FontCatalog {
	private static final String logTag = "FontCatalog";

	/**
	 * A fixed locale keeps lowercasing independent of the device locale, so names such as "sans
	 * serif" come out the same everywhere.
	 */
	private static final Locale locale = Locale.ENGLISH;
	
	private enum DefaultFontType {
		DEFAULT, MONOSPACE, SANS_SERIF, SERIF,
	};

	private static FontCatalog instance = null;

	// default fonts
	private static Map<FontModifier, Typeface> defaultTypefaces = new HashMap<FontModifier, Typeface>(2);
	/**
	 * Besides the default family, the built-in maps hold only REGULAR, so getTypeface answers any
	 * other modifier with the regular face.
	 */
	private static Map<FontModifier, Typeface> monospaceTypefaces = new HashMap<FontModifier, Typeface>(1);
	private static Map<FontModifier, Typeface> serifTypefaces = new HashMap<FontModifier, Typeface>(1);
	private static Map<FontModifier, Typeface> sansSerifTypefaces = new HashMap<FontModifier, Typeface>(1);
	static {
		defaultTypefaces.put(FontModifier.REGULAR, Typeface.DEFAULT);
		defaultTypefaces.put(FontModifier.BOLD, Typeface.DEFAULT_BOLD);
		monospaceTypefaces.put(FontModifier.REGULAR, Typeface.MONOSPACE);
		serifTypefaces.put(FontModifier.REGULAR, Typeface.SERIF);
		sansSerifTypefaces.put(FontModifier.REGULAR, Typeface.SANS_SERIF);
	}

	// fonts
	private Map<String, DefaultFontType> fontTypesByName = new HashMap<String, DefaultFontType>();
	/**
	 * Maps a font name to its file path. Each lookup builds a new map and Typeface from the file,
	 * and the result is not stored in cachedTypefaces.
	 */
	private Map<String, String> fontPaths = new HashMap<String, String>();
	/**
	 * Families from addFontFamily. They are checked before fontPaths, so an added family wins over
	 * a file with the same name.
	 */
	private Map<String, Map<FontModifier, Typeface>> cachedTypefaces = new HashMap<String, Map<FontModifier, Typeface>>();
	/**
	 * The first fontTypesByName.size() entries are the built-in names, in enum order.
	 */
	private List<String> fontNames = new ArrayList<String>();

	private FontCatalog() {
		registerDefaultFonts();
	}

	/**
	 * Lookup order is built-in names, added families, file paths, then the literal "default bold".
	 * Any other name logs a warning and gets the default family.
	 */
	private synchronized  Map<FontModifier, Typeface> findTypefaces(String font) {

		DefaultFontType defaultFontType = fontTypesByName.get(font);
		if (defaultFontType != null) {
			switch (defaultFontType) {
			case DEFAULT:
				return defaultTypefaces;
			case MONOSPACE:
				return monospaceTypefaces;
			case SANS_SERIF:
				return sansSerifTypefaces;
			case SERIF:
				return serifTypefaces;
			}
		}

		Map<FontModifier, Typeface> typesface = cachedTypefaces.get(font);
		if (typesface != null) {
			new StringBuilder().append(font).append(" found in cached typefaces");
			return typesface;
		}

		String fontPath = fontPaths.get(font);
		if (fontPath != null) {
			try {
				Map<FontModifier, Typeface> m = new HashMap<FontModifier, Typeface>(1);
				m.put(FontModifier.REGULAR, Typeface.createFromFile(fontPath));
				return m;
			} catch (Throwable ex) {
				HandledExceptionLoggerFactory.getLogger().logMessage("Failed font path: " + fontPath);
				HandledExceptionLoggerFactory.getLogger().logException(ex);
				return defaultTypefaces;
			}
		}
		if ("default bold".equals(font)) {
			Map<FontModifier, Typeface> m = new HashMap<FontModifier, Typeface>(1);
			m.put(FontModifier.REGULAR, Typeface.DEFAULT_BOLD);
			return m;
		}

		Log.warning(logTag, "Could not find font by name: " + font + " returning default");
		return defaultTypefaces;
	}

	private static String toFontName(DefaultFontType fontType) {
		// For example, SANS_SERIF becomes "sans serif".
		return fontType.name().toLowerCase(locale).replace('_', ' ');
	}

	public static synchronized FontCatalog getInstance() {
		if (instance == null) {
			instance = new FontCatalog();
		}
		return instance;
	}

	private synchronized void registerDefaultFonts() {
		for (DefaultFontType defaultFontType : DefaultFontType.values()) {
			String name = toFontName(defaultFontType);
			fontTypesByName.put(name, defaultFontType);
			fontNames.add(name);
		}
	}

	/**
	 * For example, "Foo-Bold.TTF" passes the case-insensitive check. The dash becomes a space, and
	 * the case-sensitive replace leaves ".TTF", which the second check then strips, giving "Foo
	 * Bold". The replace also removes every ".ttf" inside the name, not only the last one.
	 */
	private synchronized  void registerFontFiles(String[] fileNames, String dir, Map<String, String> fontPaths) {
		for (String fileName : fileNames) {
			if (fileName.toLowerCase(locale).endsWith("ttf")) {
				String fontName = fileName.replace('-', ' ').replace(".ttf", "");
				if (fontName.toLowerCase(locale).endsWith(".ttf")) {
					fontName = fontName.substring(0, fontName.length() - 4);
				}
				if (dir != null) {
					fileName = FileUtil.joinPath(dir, fileName);
				}
				// A duplicate name only swaps in the new path, so it is listed once. Each new name
				// goes in at the same index, so loading A and then B lists B before A.
				String existing = fontPaths.put(fontName, fileName);
				if (existing == null) {
					// new fonts go after the default fonts
					fontNames.add(fontTypesByName.size(), fontName);
				}
			}
		}
	}

	/**
	 * 
	 * @return the name of the default font for this platform
	 */
	public String getDefaultFontName() {
		return toFontName(DefaultFontType.DEFAULT);
	}

	/**
	 * 
	 * @return the name of the serif font for this platform
	 */
	public String getSerifFontName() {
		return toFontName(DefaultFontType.SERIF);
	}

	/**
	 * 
	 * @param fontName the font name
	 * @param fontModifier the font modifier
	 * @return a typeface for this font and modifier
	 */
	public synchronized Typeface getTypeface(String fontName, FontModifier fontModifier) {
		Map<FontModifier, Typeface> typefaceMap = findTypefaces(fontName);
		if (typefaceMap == null) {
			return null;
		}

		// BOLD_ITALIC tries BOLD, then ITALIC, then REGULAR, while any other missing modifier goes
		// straight to REGULAR. For example, ("monospace", BOLD) yields Typeface.MONOSPACE.
		Typeface typeface = typefaceMap.get(fontModifier);
		if (typeface == null) {
			if (fontModifier == FontModifier.BOLD_ITALIC) {
				typeface = typefaceMap.get(FontModifier.BOLD);
				if (typeface == null) {
					typeface = typefaceMap.get(FontModifier.ITALIC);
				}
			}
			if (typeface == null) {
				typeface = typefaceMap.get(FontModifier.REGULAR);
			}
		}
		return typeface;
	}

	/**
	 * 
	 * @return the list of registered font names
	 */
	public synchronized List<String> getFontNames() {
		// Returns the field itself rather than a copy.
		return fontNames;
	}

	/**
	 * 
	 * @param fontName the font name
	 * @param fontModifier the font modifier
	 * @return whether there is support for that font and modifier combination
	 */
	public synchronized  boolean hasTypeface(String fontName, FontModifier fontModifier) {
		Map<FontModifier, Typeface> typefaceMap = findTypefaces(fontName);
		if (typefaceMap == null) {
			Log.error("Asked about modifiers for a non registered font: " + fontName);
			return false;
		}
		// An exact key check with no fallback, so ("serif", BOLD) is false even though getTypeface
		// returns the regular serif face. An unknown name is checked against the default family.
		return typefaceMap.containsKey(fontModifier);
	}

	/**
	 * Loads the fonts from the fonts directory
	 * 
	 * @param dirName directory from which to load fonts
	 */
	public void loadFontsFromDir(String dirName) {
		new StringBuilder().append("Loading fonts from dir: ").append(dirName);
		Benchmark b = Benchmark.start("loading fonts");
		File fontsDir = new File(dirName);
		
		// File.list returns null when the path is not a directory or cannot be read.
		String [] fontFiles = fontsDir.list();
		if (fontFiles == null) {
			new StringBuilder().append("Fonts dir does not exist: ").append(dirName);
			return;
		}

		registerFontFiles(fontFiles, dirName, fontPaths);

		b.stop().toString();
	}

	/**
	 * Adds a new font family
	 * 
	 * @param fontName the font name
	 * @param typefaceMap the typeface map. Note that FontModifier.REGULAR must be included in it
	 */
	public synchronized void addFontFamily(String fontName, Map<FontModifier, Typeface> typefaceMap) {
		// The name is listed again on every call, even if it is already present, while the map
		// entry is replaced. Without a REGULAR entry, getTypeface can return null for modifiers
		// the map lacks.
		fontNames.add(fontTypesByName.size(), fontName);
		cachedTypefaces.put(fontName, typefaceMap);
	}
}
