// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth, not served here): builds the intent of
// the sign-in screen (SignInActivity) and signs the current user out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
  private static AuthUI instance;

  public static synchronized AuthUI getInstance() {
    if (instance == null) {
      instance = new AuthUI();
    }
    return instance;
  }

  public SignInIntentBuilder createSignInIntentBuilder() {
    return new SignInIntentBuilder();
  }

  /**
   * Signs out of FirebaseAuth only and returns a task that is already finished; the real call also
   * signs out of the identity providers and finishes later.
   */
  public Task<Void> signOut(Context context) {
    FirebaseAuth.getInstance().signOut();
    return Task.forResult(null);
  }

  public static class IdpConfig {
    private final String providerId;

    private IdpConfig(String providerId) {
      this.providerId = providerId;
    }

    public String getProviderId() {
      return providerId;
    }

    public static class GoogleBuilder {
      public IdpConfig build() {
        return new IdpConfig("google.com");
      }
    }

    public static class FacebookBuilder {
      public IdpConfig build() {
        return new IdpConfig("facebook.com");
      }
    }

    public static class EmailBuilder {
      public IdpConfig build() {
        return new IdpConfig("password");
      }
    }
  }

  public class SignInIntentBuilder {
    private final List<String> providers = new ArrayList<>();
    private boolean smartLockEnabled = true;
    private int logo;

    public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
      smartLockEnabled = enabled;
      return this;
    }

    public SignInIntentBuilder setLogo(int logo) {
      this.logo = logo;
      return this;
    }

    public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
      providers.clear();
      for (IdpConfig config : configs) {
        providers.add(config.getProviderId());
      }
      return this;
    }

    public Intent build() {
      Intent intent = new Intent(SignInActivity.ACTION_SIGN_IN);
      intent.putExtra(SignInActivity.EXTRA_PROVIDERS, providers.toArray(new String[0]));
      intent.putExtra(SignInActivity.EXTRA_LOGO, logo);
      intent.putExtra(SignInActivity.EXTRA_SMART_LOCK, smartLockEnabled);
      return intent;
    }
  }
}
