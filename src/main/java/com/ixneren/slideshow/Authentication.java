/*
 * Wraps Firebase sign-in for an Android app. startSignIn opens the FirebaseUI sign-in screen for
 * Google, Facebook and email providers, and its activity result is handed to onSignInResult. On
 * success that method records the user in UsersDatabase and analytics; on failure it shows a
 * snackbar. signOut and the forgot-password dialog also report through showSnackbar. The dialog's
 * OK button stays disabled while the email field is empty, and ForgotPasswordRequestor checks the
 * address before asking Firebase to send a reset email.
 */
package com.ixneren.slideshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixneren.common.android.KpiAnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.users.UsersDatabase;

import java.util.Arrays;
import java.util.List;

public class Authentication {
	
	/**
	 * Returns null when nobody is signed in.
	 */
	public static FirebaseUser getCurrentUser2() {
		return FirebaseAuth.getInstance().getCurrentUser();
	}
	
	public static boolean isSignedIn() {
		FirebaseAuth auth = FirebaseAuth.getInstance();
		return auth.getCurrentUser() != null;
	}
	
	/**
	 * A null response on a failed result gets its own message. Otherwise the error code picks a
	 * network, unknown or generic message, and the generic one also covers a response with no
	 * error.
	 */
	public static void onSignInResult(Activity activity, int resultCode, Intent data) {
		Log.trace();
		
		View view = activity.findViewById(android.R.id.content);
		IdpResponse response = IdpResponse.fromResultIntent(data);

		// The current user is read without a null check here, since its email and display name are
		// used directly; the analytics user id becomes the email.
		if (resultCode == Activity.RESULT_OK) {
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			UsersDatabase.getInstance().updateUser(user);
			FirebaseAnalytics.getInstance(view.getContext()).setUserId(user.getEmail());
			FirebaseAnalytics.getInstance(view.getContext()).setUserProperty("displayName", user.getDisplayName());
			KpiAnalyticsFactory.getInstance().reportSignIn(activity, response.getProviderType());
			
		} else {
			if (response == null) {
				showSnackbar(view, R.string.s2);
			} else {
				if (response.getError() != null) {
					if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
						showSnackbar(view, R.string.E1);
					} else if (response.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
						showSnackbar(view, R.string.d3);
					} else {
						showSnackbar(view, R.string.e3);
					}
				} else {
					showSnackbar(view, R.string.e3);
				}
			}
		}
	}
	
	public static void showForgotPasswordDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.recover_password);

		final EditText emailField = new EditText(activity);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		builder.setView(emailField);

		// The listener is null here because the real one is attached after show. That way a
		// rejected address keeps the dialog open instead of closing it automatically.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		final AlertDialog dialog = builder.create();

		// The button is disabled on show because the field starts empty; the text watcher enables
		// it once any character is typed.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				AlertDialog alertDialog = (AlertDialog) dialogInterface;
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (positiveButton != null) {
					positiveButton.setEnabled(false);
				}
			}
		});

		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				// Only emptiness is checked here; the address format is validated on click.
				positiveButton.setEnabled(editable.length() != 0);
			}
		});

		dialog.show();

		// getButton only returns the button after show, so this must follow dialog.show().
		Button doForgotPasswordButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		doForgotPasswordButton.setOnClickListener(new Authentication.ForgotPasswordRequestor(activity, dialog, emailField));
	}

	public static void showSnackbar(View view, int stringResId) {
		Snackbar.make(view, stringResId, Snackbar.LENGTH_LONG).show();
	}
	
	/**
	 * The signed-out message appears whenever the task completes, whether or not it succeeded.
	 */
	public static void signOut(final AppCompatActivity activity) {
		AuthUI.getInstance()
				.signOut(activity)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						showSnackbar(activity.findViewById(android.R.id.content), R.string.v2);
					}
				});
	}


	/**
	 * The result arrives in the activity's onActivityResult under requestCode and should be passed
	 * to onSignInResult.
	 */
	public static void startSignIn(Activity activity, int requestCode) {
		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.GoogleBuilder().build(),
				new AuthUI.IdpConfig.FacebookBuilder().build(),
				new AuthUI.IdpConfig.EmailBuilder().build());
		activity.startActivityForResult(
				AuthUI.getInstance()
							.createSignInIntentBuilder()
							.setIsSmartLockEnabled(true)
							.setLogo(R.drawable.w0)
							.setAvailableProviders(providers)
							.build(),
				requestCode);

	}
	
    /**
     * Click handler for the dialog's OK button, keeping the activity, dialog and email field it
     * needs.
     */
    private static class ForgotPasswordRequestor implements View.OnClickListener {
        private Activity activity;
        private EditText emailField;
        private Dialog dialog;

        ForgotPasswordRequestor(Activity activity, Dialog dialog, EditText emailField) {
        	this.activity = activity;
        	this.emailField = emailField;
        	this.dialog = dialog;
		}
        
        @Override
        public void onClick(View view) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            String emailAddress = emailField.getText().toString();
            // Bad input shows a toast and returns without dismissing, so the user can correct the
            // address.
            if (emailAddress.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                Toast.makeText(activity, R.string.f2, Toast.LENGTH_SHORT).show();
                return;
            }

            // The content view is looked up before the asynchronous call so the completion
            // callback has a view for its snackbar.
            final View contentView = activity.findViewById(android.R.id.content);

            auth.sendPasswordResetEmail(emailAddress).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        showSnackbar(contentView, R.string.g2);
                    } else {
                        showSnackbar(contentView, R.string.e2);
                    }
                }
            });


            // The dialog closes right after the request is sent, before the result arrives; the
            // outcome appears later as a snackbar.
            this.dialog.dismiss();
        }
    }

	
}
