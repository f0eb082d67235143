// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here). There is no
// account server here: the sign-in screen signs nobody in, so no user is
// signed in, and a password reset e-mail cannot be sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
  private static FirebaseAuth instance;

  private FirebaseUser currentUser;

  public static synchronized FirebaseAuth getInstance() {
    if (instance == null) {
      instance = new FirebaseAuth();
    }
    return instance;
  }

  public synchronized FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public synchronized void signOut() {
    currentUser = null;
  }

  public Task<Void> sendPasswordResetEmail(String email) {
    return Task.forException(new IllegalStateException("No account server to send a reset e-mail to " + email));
  }
}
