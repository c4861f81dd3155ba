package com.torrerix.lib.core.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.seltetor.experience.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torrerix.design.Project;
import torrerix.design.ProjectAudioFile;
import torrerix.design.ProjectFontFile;
import torrerix.design.ProjectImageFile;
import torrerix.model.ControlerModel;

/**
 * The asset cache of a game whose design (with an image, a font and a sound) comes from the
 * download host's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetCacheTest {

    @Test
    public void imagesFontsAndAudioOfTheDesign() throws Exception {
        AppHost.ensureDownloadServer();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 bitmap is encoded as PNG, so the width read back later must be 4.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Three arbitrary bytes, compared byte for byte with the cached audio file.
        byte[] sound = {1, 2, 3};
        Project project = new Project(new File(AppHost.DESIGNS, "Assets.tr"));
        project.setImageFiles(new ArrayList<>(List.of(new ProjectImageFile("logo.png", png.toByteArray()))));
        project.setFontFiles(new ArrayList<>(List.of(new ProjectFontFile("ubuntu.ttf",
                Files.readAllBytes(new File("src/main/res/font/ubuntu_regular.ttf").toPath())))));
        project.setAudioFiles(new ArrayList<>(List.of(new ProjectAudioFile("beep.ogg", sound))));
        project.save();

        ControlerModel model = new ControlerModel("http://launcher.example?p=H&u=http://downloads.vendor.example/app/Assets.tr&n=Assets", "p1", "Ann");
        model.connect();
        // connect() does not wait for the design, so the test polls until the project is present.
        AppHost.await("the design", () -> model.getProject() != null);
        AssetCache assets = new AssetCache(model, RuntimeEnvironment.getApplication().getCacheDir());
        // The model is closed before the assertions, so the assets are read only after the
        // connection has ended.
        model.close();

        assertEquals(4, assets.getImage("logo.png").getWidth());
        assertNotNull(assets.getFont("ubuntu.ttf"));
        // getAudio hands back a File, whose contents must equal the original bytes exactly.
        assertArrayEquals(sound, Files.readAllBytes(assets.getAudio("beep.ogg").toPath()));
    }
}
