/*
 * Converts collages to and from JSON with Gson. deserialize logs any failure and rethrows it
 * wrapped in an IOException, so callers only have to handle one checked exception.
 */
package com.ixneren.collagemaker.lib;

import com.google.gson.Gson;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.collagemaker.model.Collage;

import java.io.IOException;

public abstract class CollageSerializer {
	public static Collage deserialize(String collageJson) throws IOException {
		try {
			Collage collage = new Gson().fromJson(collageJson, Collage.class);
			return collage;
		} catch (Throwable t) {
			HandledExceptionLoggerFactory.getLogger().logException(t);
			throw new IOException(t);
		}
	}

	public static String serialize(Collage collage) {
		return new Gson().toJson(collage);
	}
}
