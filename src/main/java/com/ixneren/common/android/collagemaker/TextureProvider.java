/*
 * Keeps a static registry of textures shared by all instances: every texture can be found by id,
 * but only non-hidden ones enter the list behind getAll, getRandom and count.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;

import com.ixneren.common.android.collagemaker.model.Texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TextureProvider {

	private static Map<String, Texture> texturesById = new HashMap<String, Texture>();
	private static List<Texture> textures = new ArrayList<Texture>();
	
	public static void register(Texture t) {
		String id = t.getId();
		if (!texturesById.containsKey(id)) {
			texturesById.put(id, t);
			if (!t.isHidden()) {
				textures.add(t);
			}
		}
	}
	
	public static void clear() {
		textures.clear();
		texturesById.clear();
	}
	
	public List<Texture> getAll(Context context) {
		// The context is not used; the shared live list is returned.
		return textures;
	}
	
	public Texture getRandom() {
		// The index stays below size; with no listed textures it is 0 and get throws.
		int index = (int)(Math.random()*textures.size());
		return textures.get(index);
	}
	
	public Texture getById(Context context, String id) {
		return texturesById.get(id);
	}

	public int count() {
		return textures.size();
	}
	
	public String getDisplayName(Context context, String textureId) {
		return null;
	}

}
