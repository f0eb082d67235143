package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.HorizontalIconListView.IconProvider;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.packs.InstalledContentItems;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The outlines an image can be cropped to. Each is centred on the origin, one unit wide. The
 * built-in shapes come first, then those of the installed crop_shapes packs: each pack item's asset
 * is a text file holding its outline in the form GeneralPath.fromString reads, beside its icon.
 */
public class CropShapes {

	public static class CropShape {
		private final IconProvider icon;
		private final GeneralPath path;

		CropShape(IconProvider icon, GeneralPath path) {
			this.icon = icon;
			this.path = path;
		}

		public GeneralPath getPath() {
			return path;
		}
	}

	private static List<CropShape> shapes = new ArrayList<CropShape>();

	static {
		loadShapes();
	}

	public static synchronized void loadShapes() {
		List<CropShape> loaded = new ArrayList<CropShape>();
		loaded.add(new CropShape(new IconProvider(R.drawable.crop_shape_square), polygon(new float[]{-0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f})));
		float[] circle = new float[64];
		float[] star = new float[20];
		float[] heart = new float[64];
		for (int i = 0; i < 32; i++) {
			double a = 2 * Math.PI * i / 32;
			circle[2 * i] = 0.5f * (float) Math.cos(a);
			circle[2 * i + 1] = 0.5f * (float) Math.sin(a);
			// the heart curve x = 16 sin^3 t, y = 13 cos t - 5 cos 2t - 2 cos 3t - cos 4t, 32 units wide
			heart[2 * i] = (float) (16 * Math.pow(Math.sin(a), 3)) / 32;
			heart[2 * i + 1] = -(float) (13 * Math.cos(a) - 5 * Math.cos(2 * a) - 2 * Math.cos(3 * a) - Math.cos(4 * a)) / 32;
		}
		for (int i = 0; i < 10; i++) {
			double a = Math.PI * i / 5 - Math.PI / 2;
			float r = i % 2 == 0 ? 0.5f : 0.2f;
			star[2 * i] = r * (float) Math.cos(a);
			star[2 * i + 1] = r * (float) Math.sin(a);
		}
		loaded.add(new CropShape(new IconProvider(R.drawable.crop_shape_circle), polygon(circle)));
		loaded.add(new CropShape(new IconProvider(R.drawable.crop_shape_heart), polygon(heart)));
		loaded.add(new CropShape(new IconProvider(R.drawable.crop_shape_star), polygon(star)));
		Context context = Application.getInstance();
		String folder = FileUtil.joinPath(Files.getPacksDir(context), ContentItem.Type.CROP_SHAPE.getFolderName());
		for (ContentItem item : InstalledContentItems.getInstance(context).getItems(ContentItem.Type.CROP_SHAPE)) {
			try {
				loaded.add(new CropShape(new IconProvider(FileUtil.joinPath(folder, item.getIconUri().getName())),
						GeneralPath.fromString(FileUtil.readFileAsString(FileUtil.joinPath(folder, item.getAssetUri().getName())).trim())));
			} catch (IOException e) {
				HandledExceptionLoggerFactory.getLogger().logException(e);
			}
		}
		shapes = loaded;
	}

	private static GeneralPath polygon(float[] xy) {
		GeneralPath path = new GeneralPath();
		path.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			path.lineTo(xy[i], xy[i + 1]);
		}
		path.close();
		return path;
	}

	/**
	 * The icons, in the order of getShapes.
	 */
	public IconProvider[] getDrawableIds() {
		IconProvider[] icons = new IconProvider[shapes.size()];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = shapes.get(i).icon;
		}
		return icons;
	}

	public List<CropShape> getShapes() {
		return shapes;
	}
}
