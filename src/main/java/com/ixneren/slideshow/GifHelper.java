/*
 * Talks to a GIF web service and turns GIF files into animated stickers. search and getTrending
 * build a URL on the server address, and fetch parses the JSON answer with Gson. On any network,
 * status or parse failure, fetch logs the error and returns null. createAnimatedSticker checks the
 * file and samples evenly spaced frames into one horizontal strip. It then writes the strip as PNG
 * and registers the sticker with its tile count, tile size and duration.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.ixneren.common.android.Files;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.packs.InstalledContentItems;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF search and trending lists from the GIF service, and GIFs turned into animated stickers.
 * The system property "ixneren.gifServerUrl" points the code at another server (for runs and
 * tests).
 */
public class GifHelper {
	private static final String serverUrl = "https://gifs.example/v1/";
	/**
	 * Strip limits: at most 30 tiles, each at most 240 pixels wide, with one tile per 100 ms of
	 * animation.
	 */
	private static final int maxTiles = 30;
	private static final int maxTileWidth = 240;
	private static final int tileDurationMs = 100;

	public enum QueryMode {
		SEARCH, TRENDING
	}

	public enum ConversionResult {
		SUCCESS, STICKER_ALREADY_EXISTS_ERROR, INVALID_GIF_ERROR, IO_ERROR
	}

	public static class GifObject {
		public String id;
		@SerializedName("preview_url")
		public String previewUrl;
		public String url;
	}

	public static class PaginationObject {
		public int offset;
		public int count;
		@SerializedName("total_count")
		public int totalCount;
	}

	public static class GifSearchResult {
		public PaginationObject pagination;
		/**
		 * Not read from the JSON; fetch sets it to the mode of the request that produced the
		 * result.
		 */
		public QueryMode queryMode;
		@SerializedName("data")
		public List<GifObject> gifs = new ArrayList<>();
	}

	private static String getServerUrl() {
		return System.getProperty("ixneren.gifServerUrl", serverUrl);
	}

	/**
	 * @return a page of the GIFs matching the query, or null when the service can't be reached
	 */
	public static GifSearchResult search(Context context, String query, int offset, int limit) {
		// Uri.Builder percent-encodes the query, so spaces and symbols in it don't break the URL.
		return fetch(Uri.parse(getServerUrl()).buildUpon().appendPath("search").appendQueryParameter("q", query)
				.appendQueryParameter("offset", String.valueOf(offset)).appendQueryParameter("limit", String.valueOf(limit)).build().toString(), QueryMode.SEARCH);
	}

	/**
	 * @return the first page of the GIFs in fashion, or null when the service can't be reached
	 */
	public static GifSearchResult getTrending(Context context, int limit) {
		return fetch(Uri.parse(getServerUrl()).buildUpon().appendPath("trending")
				.appendQueryParameter("limit", String.valueOf(limit)).build().toString(), QueryMode.TRENDING);
	}

	private static GifSearchResult fetch(String url, QueryMode queryMode) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 15 seconds, which ends in the IOException
			// path and a null result.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 becomes an IOException, so it is logged and null is
			// returned, as for a network failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				GifSearchResult result = new Gson().fromJson(reader, GifSearchResult.class);
				// An answer without pagination or data counts as bad, so a non-null result always
				// has both set.
				if (result == null || result.pagination == null || result.gifs == null) {
					throw new IOException("Bad GIF service answer for " + url);
				}
				result.queryMode = queryMode;
				return result;
			} finally {
				reader.close();
			}
		} catch (IOException | JsonParseException e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Whether the file starts with a GIF header.
	 */
	public static boolean isValidGif(String path) {
		byte[] header = new byte[6];
		try {
			InputStream in = new FileInputStream(path);
			try {
				// A file shorter than 6 bytes, or a read that returns fewer bytes, counts as not a
				// GIF.
				if (in.read(header) != 6) {
					return false;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		String s = new String(header);
		return s.equals("GIF87a") || s.equals("GIF89a");
	}

	/**
	 * Turns the GIF into the tiles of an animated sticker with the given id, and installs it.
	 */
	public static ConversionResult createAnimatedSticker(Context context, String stickerId, String gifPath) {
		// Checked first, so an existing sticker id fails before any decoding.
		if (InstalledContentItems.getInstance(context).getItem(stickerId) != null) {
			return ConversionResult.STICKER_ALREADY_EXISTS_ERROR;
		}
		if (!isValidGif(gifPath)) {
			return ConversionResult.INVALID_GIF_ERROR;
		}
		Movie movie = Movie.decodeFile(gifPath);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return ConversionResult.INVALID_GIF_ERROR;
		}
		// A GIF that reports zero duration is treated as 100 ms long, which gives one tile.
		int duration = Math.max(tileDurationMs, movie.duration());
		// One tile per 100 ms, from 1 to 30: 2350 ms gives 23 tiles, while 5000 ms would give 50
		// and is capped at 30.
		int tiles = Math.max(1, Math.min(maxTiles, duration / tileDurationMs));
		// Only shrinks: a GIF 480 pixels wide gets scale 0.5, so 480x270 becomes 240x135 tiles; a
		// narrower GIF keeps its size.
		float scale = Math.min(1f, (float) maxTileWidth / movie.width());
		int tileWidth = Math.max(1, Math.round(movie.width() * scale));
		int tileHeight = Math.max(1, Math.round(movie.height() * scale));
		Bitmap strip = Bitmap.createBitmap(tileWidth * tiles, tileHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(strip);
		for (int i = 0; i < tiles; i++) {
			// Frames are sampled evenly: 30 tiles over 5000 ms take the times 0, 166, 333 and so
			// on.
			movie.setTime(i * duration / tiles);
			canvas.save();
			// Clipping to the tile keeps the scaled frame out of its neighbours; restoring the
			// saved state lets each tile start from the plain canvas.
			canvas.clipRect(i * tileWidth, 0, (i + 1) * tileWidth, tileHeight);
			canvas.translate(i * tileWidth, 0);
			canvas.scale(scale, scale);
			movie.draw(canvas, 0, 0);
			canvas.restore();
		}
		try {
			String assetPath = Files.getAssetPath(context, AssetUri.fromExternal(stickerId + ".png"));
			if (assetPath == null) {
				throw new IOException("No storage for " + stickerId);
			}
			File file = new File(assetPath);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				strip.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// The sticker is registered only after its PNG is written, with the tile count, the
			// tile size and the duration used for sampling.
			InstalledContentItems.getInstance(context).createAnimatedSticker(context, stickerId, tiles, tileWidth, tileHeight, duration, null);
		} catch (IOException e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
			return ConversionResult.IO_ERROR;
		} finally {
			// The strip is recycled whether writing succeeds or fails.
			strip.recycle();
		}
		return ConversionResult.SUCCESS;
	}
}
