/*
 * Sends a batch of player-data updates to the service when the persistence manager runs this task:
 * persist builds a ServiceDataProvider for the app's API endpoint and posts each message in list
 * order.
 */
package com.torrerix.lib.core.service;

import android.app.Activity;

import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.utils.OnlinePersistenceManager;

import java.io.IOException;
import java.util.List;

import syrolin.rest.request.player.RequestUpdatePlayerData;

public class PersistOnlineKeys  extends OnlinePersistenceManager.PersistenceTask {

	private static final long serialVersionUID = 1L;

	private List<RequestUpdatePlayerData> messages;

	public PersistOnlineKeys() {
	}

	public PersistOnlineKeys(List<RequestUpdatePlayerData> messages) {
		super();
		this.messages = messages;
	}

	public List<RequestUpdatePlayerData> getMessages() {
		return messages;
	}

	public void setMessages(List<RequestUpdatePlayerData> messages) {
		this.messages = messages;
	}

	@Override
	public void persist(Activity context) throws IOException {
		ServiceDataProvider serviceDataProvider = new ServiceDataProvider(BaseActivity.getApiEndpoint(context.getApplicationContext()),context.getApplicationContext());
		for(RequestUpdatePlayerData messageData : messages) {
			serviceDataProvider.updatePlayerData(messageData);
		}
	}

}
