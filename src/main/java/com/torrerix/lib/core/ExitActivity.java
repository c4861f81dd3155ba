package com.torrerix.lib.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started when a game closes the app: it ends the task so the app leaves the recent screens.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
