/*
 * Drives TextPickerActivity under Robolectric, starting it with a TextSpec holding "Hello". It
 * finds the views by their place in the layout tree, types new text and picks a colour cell in the
 * dialog that a click opens. It then confirms and checks that the result intent carries a TextSpec
 * with the new text and that cell's colour.
 */
package com.ixneren.textpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixneren.common.android.textrendering.TextSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextPickerTest {
    @Test
    public void anEditedTextComesBackWithTheNewWordsAndThePickedColour() {
        TextSpec spec = new TextSpec();
        spec.setText("Hello");
        Intent intent = new TextPickerActivity.IntentBuilder(RuntimeEnvironment.getApplication()).setTextSpec(spec).build();
        TextPickerActivity activity = Robolectric.buildActivity(TextPickerActivity.class, intent).setup().get();
        // Views are reached by child index, so reordering the form breaks the test: child 0 is the
        // text field, child 2 opens the colour dialog and child 3 confirms.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        EditText text = (EditText) form.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        text.setText("Happy birthday");

        form.getChildAt(2).performClick();
        Dialog colorPicker = ShadowDialog.getLatestDialog();
        View swatch = ((ViewGroup) ((ViewGroup) colorPicker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The fourth cell of the swatch row is picked; its background must be a GradientDrawable,
        // because the colour check below reads it from there.
        View cell = ((ViewGroup) swatch).getChildAt(3);
        cell.performClick();
        form.getChildAt(3).performClick();

        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        TextSpec picked = (TextSpec) result.getExtras().get("ixneren_textpicker_text_result");
        assertEquals("Happy birthday", picked.getText());
        assertEquals(((GradientDrawable) cell.getBackground()).getColor().getDefaultColor(), picked.getTextColor());
        assertTrue(TextPickerActivity.isEditResult(result));
    }
}
