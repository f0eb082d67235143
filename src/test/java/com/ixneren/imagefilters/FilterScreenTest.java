/*
 * Runs the filter activity with native graphics on a real 40×30 orange PNG and checks what it
 * returns. open writes the photo and builds the launch intent, finish taps OK, and awaitResult
 * pumps the main looper until the activity is finishing. The tests require that a picked filter is
 * written to the target path and reported in result extras "b" and "c". A tap that lands after OK
 * must not change the filter. With no filter, "b" must be absent.
 */
package com.ixneren.imagefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import com.ixneren.collagemaker.lib.R;
import com.ixneren.common.android.HorizontalIconListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterScreenTest {
    /**
     * Both the source photo and the "12" target file live in the app's files dir, shared by the
     * helpers and the asserts.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /** Opens the filter screen on an orange photo, as the editor does. */
    private FilterImageActivity open() throws Exception {
        File source = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A size of 40×30 makes (20, 15) the centre pixel that is read back after filtering.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Orange has clearly different red, green and blue values (240, 120, 20), so a grey
            // result shows in the channels.
            bitmap.eraseColor(Color.rgb(240, 120, 20));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new FilterImageActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .setSourceFilePath(source.getPath()).setFilteredFilePath(null).setFilterId(null).setTargetFilePath(new File(dir, "12").getPath()).build();
        return Robolectric.buildActivity(FilterImageActivity.class, intent).setup().visible().get();
    }

    private static ShadowActivity finish(FilterImageActivity activity) throws Exception {
        activity.findViewById(R.id.ok).performClick();
        return awaitResult(activity);
    }

    private static ShadowActivity awaitResult(FilterImageActivity activity) throws Exception {
        // Each round sleeps to let background work progress, then runs what the main looper holds.
        // The loop stops once the activity is finishing, or gives up after 200 × 20 ms, about 4 s.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return Shadows.shadowOf(activity);
    }

    @Test
    public void thePickedFilterIsWrittenToTheTargetAndReturned() throws Exception {
        FilterImageActivity activity = open();
        HorizontalIconListView palette = activity.findViewById(R.id.palette_filters);
        // There is one icon per FilterType value, so an icon's index equals the enum ordinal; the
        // click below relies on this.
        assertEquals(FilterType.values().length, palette.getNumberOfIcons());
        ((ViewGroup) palette.getChildAt(0)).getChildAt(FilterType.BLACK_AND_WHITE.ordinal()).performClick();

        ShadowActivity result = finish(activity);

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(new File(dir, "12").getPath(), result.getResultIntent().getStringExtra("b"));
        assertEquals("BLACK_AND_WHITE", result.getResultIntent().getStringExtra("c"));
        int pixel = BitmapFactory.decodeFile(new File(dir, "12").getPath()).getPixel(20, 15);
        // Black and white must make red, green and blue equal. The tolerance of 2 allows for
        // rounding, so (240, 120, 20) has to end up as some near-equal triple.
        assertEquals(Color.red(pixel), Color.green(pixel), 2);
        assertEquals(Color.green(pixel), Color.blue(pixel), 2);
    }

    @Test
    public void anIconTappedWhileTheFilterIsAppliedIsIgnored() throws Exception {
        FilterImageActivity activity = open();
        ViewGroup icons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.palette_filters)).getChildAt(0);
        icons.getChildAt(FilterType.BLACK_AND_WHITE.ordinal()).performClick();
        activity.findViewById(R.id.ok).performClick();
        // POP_ART is tapped after OK, while the filter is still being applied; the result must
        // still name BLACK_AND_WHITE.
        icons.getChildAt(FilterType.POP_ART.ordinal()).performClick();

        ShadowActivity result = awaitResult(activity);

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("BLACK_AND_WHITE", result.getResultIntent().getStringExtra("c"));
    }

    @Test
    public void noFilterReturnsWithoutAFilteredFile() throws Exception {
        // No icon is tapped, so no filtered file is reported, yet the result code is still
        // RESULT_OK.
        ShadowActivity result = finish(open());

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertNull(result.getResultIntent().getStringExtra("b"));
    }
}
