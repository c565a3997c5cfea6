package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication: not the real library; sign-in is a service that is not
 * rebuilt here. The app only obtains the instance (LoginActivity keeps it in a field and calls
 * nothing on it), so this is a plain singleton with no members of its own.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
