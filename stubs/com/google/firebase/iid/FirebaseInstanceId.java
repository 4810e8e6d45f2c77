/*
 * Stand-in for Firebase Cloud Messaging's FirebaseInstanceId (not served for the support library; the real one
 * needs Google Play services and Google's servers). There is no token here: getToken() answers null, as the real
 * one does before registration.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Needs no initialized FirebaseApp, unlike Firebase's, which throws.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
