// Stand-in for FirebaseUI Auth's sign-in screen (not served here), started by the intent that
// AuthUI.SignInIntentBuilder builds. No identity provider can be reached here, so the screen ends
// at once as if the user left it: RESULT_CANCELED, no response, still signed out.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {
  public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
  static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.providers";
  static final String EXTRA_LOGO = "com.firebase.ui.auth.logo";
  static final String EXTRA_SMART_LOCK = "com.firebase.ui.auth.smart_lock";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
