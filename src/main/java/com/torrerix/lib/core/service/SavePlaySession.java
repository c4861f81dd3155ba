/*
 * Persistence task that uploads one play session through a new ServiceDataProvider when it is run.
 */
package com.torrerix.lib.core.service;

import android.app.Activity;

import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.utils.OnlinePersistenceManager;

import java.io.IOException;

import syrolin.beans.PlaySession;

public class SavePlaySession extends OnlinePersistenceManager.PersistenceTask {

	private static final long serialVersionUID = 1L;

	private PlaySession playSession;

	public SavePlaySession() {
	}

	public SavePlaySession(PlaySession playSession) {
		this.playSession = playSession;
	}

	@Override
	public void persist(Activity context) throws IOException {
		// addPlaySession stamps the app id onto the session and lets IOException propagate, so a
		// failed upload reaches the caller of persist.
		ServiceDataProvider dataProvider = new ServiceDataProvider(BaseActivity.getApiEndpoint(context.getApplicationContext()), context.getApplicationContext());
		dataProvider.addPlaySession(playSession);
	}

}
