// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served here): a signed-in
// user's e-mail and display name.
package com.google.firebase.auth;

public class FirebaseUser {
  private final String email;
  private final String displayName;

  FirebaseUser(String email, String displayName) {
    this.email = email;
    this.displayName = displayName;
  }

  public String getEmail() {
    return email;
  }

  public String getDisplayName() {
    return displayName;
  }
}
