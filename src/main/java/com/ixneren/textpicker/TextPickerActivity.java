/*
 * Builds its screen in code: a text field, a spinner over the font catalog's names, a colour
 * button and a Done button, all of which edit the one TextSpec held in the activity. Edit mode is
 * set by whether the launching intent carries a spec, which IntentBuilder.setTextSpec adds. The
 * mode is echoed in the result so the caller can tell an edit from a new text with isEditResult.
 * Done copies the text and the chosen font into the spec and returns it with RESULT_OK.
 */
package com.ixneren.textpicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.collagemaker.lib.R;
import com.ixneren.common.android.ColorPickerDialog;
import com.ixneren.common.android.textrendering.FontCatalog;
import com.ixneren.common.android.textrendering.TextSpec;

import java.util.List;

/**
 * Lets the user write a text and choose its font and colour. The result (RESULT_OK) holds the
 * TextSpec in "ixneren_textpicker_text_result"; it edits the spec it was given, if any.
 */
public class TextPickerActivity extends AppCompatActivity {
	private static final String EXTRA_SPEC = "ixneren_textpicker_text_spec";
	private static final String EXTRA_RESULT = "ixneren_textpicker_text_result";
	private static final String EXTRA_IS_EDIT = "ixneren_textpicker_is_edit";

	public static class IntentBuilder {
		private final Intent intent;

		public IntentBuilder(Context context) {
			intent = new Intent(context, TextPickerActivity.class);
		}

		/** The text to edit. */
		public IntentBuilder setTextSpec(TextSpec spec) {
			intent.putExtra(EXTRA_SPEC, spec);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}

	/**
	 * Whether the result edits a given text rather than making a new one.
	 */
	public static boolean isEditResult(Intent result) {
		return result.getBooleanExtra(EXTRA_IS_EDIT, false);
	}

	private TextSpec spec;
	private EditText textView;
	private Button colorButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final boolean isEdit = getIntent().hasExtra(EXTRA_SPEC);
		spec = isEdit ? (TextSpec) getIntent().getSerializableExtra(EXTRA_SPEC) : new TextSpec();
		// A spec with no font gets the catalog default before the spinner is set up, so the
		// indexOf lookup below has a name to match.
		if (spec.getFontName() == null) {
			spec.setFontName(FontCatalog.getInstance().getDefaultFontName());
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		textView = new EditText(this);
		textView.setText(spec.getText());
		layout.addView(textView);

		final List<String> fontNames = FontCatalog.getInstance().getFontNames();
		final Spinner fontSpinner = new Spinner(this);
		fontSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, fontNames));
		// indexOf returns -1 when the spec's font is not in the catalog. max clamps that to the
		// first entry, and pressing Done then replaces the font with that entry.
		fontSpinner.setSelection(Math.max(0, fontNames.indexOf(spec.getFontName())));
		layout.addView(fontSpinner);

		colorButton = new Button(this);
		colorButton.setText(R.string.Q);
		colorButton.setTextColor(spec.getTextColor());
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The colour picker opens on the spec's current colour. Each change is written to
				// the spec at once and shown as the button's text colour, so the colour needs no
				// further step when Done is pressed.
				new ColorPickerDialog(TextPickerActivity.this, spec.getTextColor(), new ColorPickerDialog.OnColorChangeListener() {
					@Override
					public void onColorChange(int color) {
						spec.setTextColor(color);
						colorButton.setTextColor(color);
					}
				}).show();
			}
		});
		layout.addView(colorButton);

		Button doneButton = new Button(this);
		doneButton.setText(R.string.picker_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is stored in the spec before the blank check. Text made only of
				// whitespace counts as blank.
				spec.setText(textView.getText().toString());
				// no text: the picker ends cancelled
				if (spec.getText().trim().isEmpty()) {
					// No setResult is called on this path, so the caller gets RESULT_CANCELED and
					// no spec.
					finish();
					return;
				}
				// With an empty catalog the spinner has no items and its selected position is
				// invalid, so the spec keeps the font it already has.
				if (!fontNames.isEmpty()) {
					spec.setFontName(fontNames.get(fontSpinner.getSelectedItemPosition()));
				}
				Intent result = new Intent();
				result.putExtra(EXTRA_RESULT, spec);
				// isEdit was captured in onCreate from the launching intent, not from the spec.
				result.putExtra(EXTRA_IS_EDIT, isEdit);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		layout.addView(doneButton);
		setContentView(layout);
	}
}
