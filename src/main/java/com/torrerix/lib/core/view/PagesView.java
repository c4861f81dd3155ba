/*
 * Full-screen Android view that hands sizing, page creation, drawing, assets, the controller model
 * and shutdown to a TRViewManager built in the constructor. The manager is given the player read
 * from the library's shared preferences before any sizing or drawing happens. The view itself
 * paints only a black background each frame and keeps the system bars hidden.
 */
package com.torrerix.lib.core.view;

import static com.torrerix.lib.core.utils.TorreRixCoreLibConstants.SHARED_PREFERENCES_KEY;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.assets.AssetCache;
import com.torrerix.lib.core.assets.ControllerCache;
import com.torrerix.lib.core.assets.LocalPersistence;

import torrerix.model.ControlerModel;

public class PagesView extends View implements PagesViewInterface {
    private ControlerModel.Protocol protocol;
    private TRViewManager trViewManager;

    public PagesView(Context context, GameInformationActivity gameInformationActivity,
                     ControllerCache pCache, ControlerModel.Protocol pProtocol) {
        super(context);
        protocol = pProtocol;
        trViewManager = new TRViewManager(this, gameInformationActivity, pCache, pProtocol);
        // The player comes from private preferences named by SHARED_PREFERENCES_KEY.
        trViewManager.setPlayer(LocalPersistence.retrievePlayerFromSharedPrefs(
                context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE), context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // When the bars reappear, the fullscreen flag is cleared and the listener hides them
        // again, this time in non-sticky immersive mode.
        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    @Override
    public TRViewManager getViewManager() {
        return trViewManager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the new width and height are passed on; the old size is dropped.
        trViewManager.setBounds(w, h);
    }

    @Override
    public void setAssetCache(AssetCache pAssetCache) {
        trViewManager.setAssetCache(pAssetCache);
    }

    @Override
    public void createPageWidget() {
        trViewManager.initPage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setARGB(255, 0, 0, 0);
        // The whole view is filled opaque black first, so any area the manager leaves undrawn
        // shows black.
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
        trViewManager.draw(canvas);
    }

    @Override
    public void setControlerModel(ControlerModel pController) {
        trViewManager.setControlerModel(pController);
        // The game name comes from the same model and is set after it.
        trViewManager.setGameName(pController.getGameName());
    }

    @Override
    public void close() {
        trViewManager.close();
    }

    @Override
    public View getView() {
        return this;
    }
}
