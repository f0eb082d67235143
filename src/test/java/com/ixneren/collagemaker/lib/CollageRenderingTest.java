/*
 * Renders collages off screen with CollageRenderer under Robolectric's native graphics and checks
 * the colours of chosen pixels. setUp writes two single-colour PNG photos into the app's external
 * files folder, registers the wood1 texture, and reads the expected texture and sticker colours
 * from pixel (0, 0) of their drawables. twoPhotoCollage and exportAndDecode build a rect_2_h
 * collage over those photos, render it 400 pixels wide, and decode it back from a PNG file, so
 * every assertion checks what survives that file round trip.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageRenderingTest {
    /**
     * Pixel coordinates in the tests are picked against this width: x 100 and x 300 are the
     * middles of the left and right halves, and x 200 is the seam between them.
     */
    private static final int SIZE = 400;
    private Context context;
    private File dir;
    private int textureColor;
    private int stickerColor;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = context.getExternalFilesDir(null);
        writePhoto("red.png", Color.RED);
        writePhoto("blue.png", Color.BLUE);
        // registered the way Textures registers its built-in textures
        TextureProvider.register(new Texture("wood1", R.drawable.texture_wood1, 0.3f));
        // The expected colours come from the resources rather than being written as constants, so
        // the assertions follow the drawables if those change.
        textureColor = BitmapFactory.decodeResource(context.getResources(), R.drawable.texture_wood1).getPixel(0, 0);
        stickerColor = BitmapFactory.decodeResource(context.getResources(), R.drawable.crop_shape_star).getPixel(0, 0);
    }

    private void writePhoto(String name, int color) throws Exception {
        // PNG is lossless, so every decoded pixel equals the colour exactly and assertEquals on
        // single pixels can work.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Collage twoPhotoCollage(String left, String right) {
        Collage collage = new Collage("rect_2_h");
        collage.getBackground().setTexture("wood1");
        // The left photo is given as "file:" plus a bare name and the right one as an absolute
        // path, so each render covers both path forms, resolved with dir passed as the renderer's
        // folder.
        collage.addImageInHole(new Image(0, "file:" + left, null, 0.5f, 0.5f, 0, false, 0, 0));
        collage.addImageInHole(new Image(0, new File(dir, right).getAbsolutePath(), null, 0.5f, 0.5f, 0, false, 0, 0));
        return collage;
    }

    private Bitmap exportAndDecode(Collage collage) throws Exception {
        // The anonymous TextureProvider overrides nothing, so the provider's built-in behaviour
        // and the static wood1 registration from setUp supply the texture. Color.WHITE is the
        // colour that the border assertion expects.
        Bitmap rendered = new CollageRenderer().renderCollage(context, collage, SIZE, Color.WHITE, dir.getAbsolutePath(),
                new Layouts(), new BackgroundShapes(), new Frames(context), new TextureProvider() {}, null, null);
        // The bitmap is written to disk and read back so the checks see the file a user would get,
        // not only the in-memory bitmap.
        File png = new File(dir, "collage.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            rendered.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    @Test
    public void twoPhotosFillTheirHolesWithTheTextureBetween() throws Exception {
        Collage collage = twoPhotoCollage("red.png", "blue.png");
        collage.setBorderWidthRatio(0.05f);
        // a sticker floats over the left photo at a quarter of the height, a fifth of the width wide
        collage.addFloatingImage(new Image(1, "sticker:res://drawable/crop_shape_star", "star", 0.25f, 0.25f, 0.2f, false, 0, 5));
        Bitmap png = exportAndDecode(collage);

        assertEquals(SIZE, png.getWidth());
        // The sticker is centred at 0.25 × 400 = (100, 100) and is 0.2 × 400 = 80 pixels wide, so
        // (100, 200) and (100, 150) fall outside it and show the red photo, while (100, 100) shows
        // the star's colour.
        assertEquals(Color.RED, png.getPixel(100, 200));
        assertEquals(stickerColor, png.getPixel(100, 100));
        assertEquals(Color.RED, png.getPixel(100, 150));
        assertEquals(Color.BLUE, png.getPixel(300, 200));
        // the margin between the holes shows the background texture
        assertEquals(textureColor, png.getPixel(200, 200));
        // holes shrink by the margin; the collage border runs inside their edges
        assertEquals(textureColor, png.getPixel(100, 5));
        // A border width ratio of 0.05 on 400 pixels is 20 pixels. Row 5 still shows the texture
        // margin and row 15 shows the white border.
        assertEquals(Color.WHITE, png.getPixel(100, 15));
    }

    @Test
    public void aMissingPhotoLeavesItsHoleShowingTheBackground() throws Exception {
        Collage collage = twoPhotoCollage("gone.png", "blue.png");
        // The renderer returns null for a hole whose file, gone.png, does not exist, instead of
        // throwing. The export below then shows the texture in that hole.
        assertNull(new CollageRenderer().createHoleImageBitmap(context, null, null, collage.getImagesInHoles().get(0),
                new Layouts().getLayoutOf(collage).getHoles().get(0), SIZE, SIZE, 0, 0, 0, dir.getAbsolutePath(),
                new BackgroundShapes(), new Frames(context), null));

        Bitmap png = exportAndDecode(collage);

        assertEquals(textureColor, png.getPixel(100, 200));
        assertEquals(Color.BLUE, png.getPixel(300, 200));
    }

    @Test
    public void aCroppedFloatingPhotoKeepsOnlyItsCropShape() {
        // A width ratio of 0.5 on a 400-pixel collage gives a bitmap of SIZE / 2 = 200 pixels,
        // which the first assertion checks.
        Image photo = new Image(0, "file:red.png", null, 0.5f, 0.5f, 0.5f, false, 0, 5);
        // The second crop shape in the list, which this test names circle.
        CropShapes.CropShape circle = new CropShapes().getShapes().get(1);
        photo.setCrop(new Crop(circle.getPath(), 0.5f, 0.5f, 1.5f, 0));

        Bitmap bitmap = new CollageRenderer().createFloatingImageBitmap(context, photo, SIZE, SIZE, 0,
                dir.getAbsolutePath(), null);

        assertEquals(SIZE / 2, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(SIZE / 4, SIZE / 4));
        // Pixel (2, 2) lies outside the crop shape and must be fully transparent, while the centre
        // (100, 100) keeps the photo's red.
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)));
    }
}
