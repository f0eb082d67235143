// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth, not served here): what the
// sign-in screen hands back in its result intent; null when the user left sign-in.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
  static final String EXTRA_PROVIDER = "com.firebase.ui.auth.provider";
  static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.error_code";

  private final String providerType;
  private final FirebaseUiException error;

  private IdpResponse(String providerType, FirebaseUiException error) {
    this.providerType = providerType;
    this.error = error;
  }

  public static IdpResponse fromResultIntent(Intent data) {
    if (data == null || !(data.hasExtra(EXTRA_PROVIDER) || data.hasExtra(EXTRA_ERROR_CODE))) {
      return null;
    }
    FirebaseUiException error = data.hasExtra(EXTRA_ERROR_CODE)
        ? new FirebaseUiException(data.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR), "Sign-in failed")
        : null;
    return new IdpResponse(data.getStringExtra(EXTRA_PROVIDER), error);
  }

  public String getProviderType() {
    return providerType;
  }

  public FirebaseUiException getError() {
    return error;
  }
}
