/*
 * Contract for a pages view: supply assets and a controller model, build the page, reach its
 * manager and view, close it.
 */
package com.torrerix.lib.core.view;

import android.view.View;

import com.torrerix.lib.core.assets.AssetCache;

import torrerix.model.ControlerModel;

public interface PagesViewInterface {

	void createPageWidget();

	TRViewManager getViewManager();

	void close();

	View getView();

	void setAssetCache(AssetCache assetCache);

	void setControlerModel(ControlerModel controlerModel);

}
