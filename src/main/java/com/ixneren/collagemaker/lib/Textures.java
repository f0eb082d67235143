/*
 * Keeps the app's built-in collage textures in the inherited TextureProvider registry and merges
 * in textures from installed content packs. A static flag makes the first constructed instance
 * register the built-in list through registerTextures, and later instances reuse that list.
 * Lookups by name try the built-in registry first and fall back to installed pack items. getAll
 * puts pack textures ahead of built-in ones. Pack texture files are resolved under a textures
 * folder inside the packs directory.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.packs.InstalledContentItems;

import java.util.ArrayList;
import java.util.List;

public class Textures extends TextureProvider {

	/**
	 * Shared by all instances. It stays true until a registerTextures call has run to its end, so
	 * the constructor registers only while no registration has finished.
	 */
	private static boolean needsLoad = true;

	public Textures(Context context) {

		if (needsLoad) {
			registerTextures(context);
		}
	}

	/**
	 * Returns null when Files.getPacksDir gives null, otherwise the packs directory joined with
	 * "textures".
	 */
	private static String getTexturesDir(Context context) {
		String dir = Files.getPacksDir(context);
		if (dir != null) {
			return FileUtil.joinPath(dir, "textures");
		} else {
			return null;
		}
	}

	/**
	 * Joins the textures directory with the asset's name. A null directory from getTexturesDir is
	 * handed to FileUtil.joinPath as is.
	 */
	public static String getTexturePath(Context context, AssetUri assetUri) {
		return FileUtil.joinPath(getTexturesDir(context), assetUri.getName());
	}

	public static synchronized void registerTextures(Context context) {
		// Set true before the work and false only at the end, so if any register call throws, the
		// next constructed instance runs the whole registration again.
		needsLoad = true;

		// Clears what is registered before adding, so each call builds the list from scratch.
		clear();

		register(new Texture("denim", R.drawable.texture_denim, 0));
		register(new Texture("wood1", R.drawable.texture_wood1, 0.3f));
		register(new Texture("wood2", R.drawable.texture_wood2, 0.45f));
		register(new Texture("wood3", R.drawable.texture_wood3));
		register(new Texture("bricks", R.drawable.texture_bricks, 0.3f));
		register(new Texture("cloth1", R.drawable.texture_cloth1));
		register(new Texture("cloth2", R.drawable.texture_cloth2, 0));

		register(new Texture("hearts1", R.drawable.texture_hearts1));
		register(new Texture("hearts2", R.drawable.texture_hearts2));
		register(new Texture("hearts3", R.drawable.texture_hearts3));
		register(new Texture("metal1", R.drawable.texture_metal1));
		register(new Texture("metal2", R.drawable.texture_metal2));
		register(new Texture("grass1", R.drawable.texture_grass1, 0));
		register(new Texture("bo_play", R.drawable.texture_bo_play, 0.15f));
		register(new Texture("gray_floral", R.drawable.texture_gray_floral));
		register(new Texture("mooning", R.drawable.texture_mooning));
		register(new Texture("car", R.drawable.texture_car, 0.35f));
		register(new Texture("pool_table", R.drawable.texture_pool_table, 0.3f));
		register(new Texture("anchor", R.drawable.texture_anchor));
		register(new Texture("dollar", R.drawable.texture_dollar));
		register(new Texture("radioactive", R.drawable.texture_radioactive));
		register(new Texture("skull1", R.drawable.texture_skull1));
		register(new Texture("skull2", R.drawable.texture_skull2));
		register(new Texture("skull3", R.drawable.texture_skull3));
		register(new Texture("spade", R.drawable.texture_spade));
		register(new Texture("tree1", R.drawable.texture_tree1));
		register(new Texture("tree2", R.drawable.texture_tree2));
		register(new Texture("tree3", R.drawable.texture_tree3));
		register(new Texture("japanese1", R.drawable.texture_japanese1));
		register(new Texture("japanese2", R.drawable.texture_japanese2));
		register(new Texture("japanese3", R.drawable.texture_japanese3));

		register(new Texture("velvet", R.drawable.texture_velvet));
		register(new Texture("psycho1", R.drawable.texture_psycho1, 0.33334f));
		register(new Texture("psycho2", R.drawable.texture_psycho2));
		register(new Texture("psycho3", R.drawable.texture_psycho3));
		register(new Texture("flower1", R.drawable.texture_flower1));
		register(new Texture("leaves1", R.drawable.texture_leaves1));
		register(new Texture("leaves2", R.drawable.texture_leaves2));
		register(new Texture("rings1", R.drawable.texture_rings1));
		register(new Texture("swirl1", R.drawable.texture_swirl1));
		register(new Texture("girly1", R.drawable.texture_girly1, 0.45f));
		register(new Texture("girly2", R.drawable.texture_girly2, 0.35f));
		register(new Texture("girly3", R.drawable.texture_girly3));
		register(new Texture("girly4", R.drawable.texture_girly4, 0.333f));
		register(new Texture("girly5", R.drawable.texture_girly5, 0.4f));		

		needsLoad = false;
	}

	/**
	 * The first built-in texture.
	 */
	public Texture getDefaultTexture() {
		// Calling super.getAll skips this class's override, so installed pack textures are left
		// out and the null context never reaches InstalledContentItems.
		return super.getAll(null).get(0);
	}

	@Override
	public List<Texture> getAll(Context context) {
		// Pack textures come first and built-in textures follow. The result list is sized for both
		// up front.
		List<Texture> localTextures = super.getAll(context);

		List<Texture> textures = InstalledContentItems.getInstance(context).getTextures(false);
		List<Texture> allTextures;

		allTextures = new ArrayList<Texture>(localTextures.size()
				+ textures.size());
		allTextures.addAll(textures);
		allTextures.addAll(localTextures);

		return allTextures;
	}

	@Override
	public String getDisplayName(Context context, String textureName) {
		// Returns the file path of the installed item's asset, not a readable label. Textures that
		// are not installed pack items keep their name.
		if (InstalledContentItems.getInstance(context).getItem(textureName) == null) {
			return textureName;
		}
		String path = getTexturePath(context,
				InstalledContentItems.getInstance(context).getItem(textureName)
						.getAssetUri());

		return path;
	}

	@Override
	public Texture getById(Context context, String textureName) {
		// A built-in texture wins over an installed one with the same name, because installed
		// items are searched only when the registry has no match.
		Texture texture = super.getById(context, textureName);
		if (texture == null) {
			texture = InstalledContentItems.getInstance(context).getTexture(
					textureName);
		}

		return texture;
	}
}
