package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for Firebase's FirebaseApp (firebase-common): the default app counts as initialised,
 * as the real one is at app start.
 */
public class FirebaseApp {

    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    public static List<FirebaseApp> getApps(Context context) {
        return Collections.singletonList(DEFAULT_APP);
    }
}
