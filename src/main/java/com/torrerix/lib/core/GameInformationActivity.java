package com.torrerix.lib.core;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.torrerix.lib.core.ui.IconType;
import com.torrerix.lib.core.ui.UIHelper;

import syrolin.beans.Player;

/**
 * The game screen. It is started with the game's URL (extra BARCODE_CONTENT), the player
 * (PLAYER_DETAILS), the player's handle (PlayerHandle) and, optionally, the profile image
 * (PlayerProfileImage).
 */
public class GameInformationActivity extends BaseActivity {

    protected String barcodeContent;
    protected String playerHandle;
    protected Bitmap profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        context = this;
        barcodeContent = bundle.getString("BARCODE_CONTENT");
        player = (Player) bundle.getSerializable("PLAYER_DETAILS");
        playerHandle = bundle.getString("PlayerHandle");
        profileImage = bundle.getParcelable("PlayerProfileImage");
    }

    public Bitmap getProfileImageBitmap() {
        return profileImage;
    }

    public GoogleAnalytics getGoogleAnalytics() {
        return GoogleAnalytics.getInstance(this);
    }

    /**
     * Tells the player that the game could not be loaded.
     */
    public void errorAlert() {
        UIHelper.alertOk(this, this, getString(R.string.server_connection_error),
                getString(R.string.server_connection_error_rationale), IconType.ERROR);
    }
}
