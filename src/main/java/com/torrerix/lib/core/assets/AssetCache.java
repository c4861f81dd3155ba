/*
 * Loads a project's embedded fonts, audio and images once, in the constructor, into name-keyed
 * maps that the getters then only read. Fonts become Typefaces through a temporary file in
 * storageDirectory, audio bytes are copied to temporary files whose File is handed out, and images
 * are decoded to Bitmaps. With no project all maps stay empty and every getter returns null.
 */
package com.torrerix.lib.core.assets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torrerix.design.ProjectAudioFile;
import torrerix.design.ProjectFontFile;
import torrerix.design.ProjectImageFile;
import torrerix.model.ControlerModel;

public class AssetCache {
	private ControlerModel controlerModel;
	private Map<String, Typeface> fontsMap = new HashMap<String, Typeface>();
	private Map<String, Bitmap> imagesMap = new HashMap<String, Bitmap>();
	private Map<String, File> audioMap = new HashMap<String, File>();
	private File storageDirectory;

	public AssetCache(ControlerModel controlerModel, File storageDirectory) {
		this.controlerModel = controlerModel;
		this.storageDirectory = storageDirectory;
		// A game without a design (WN) has no fonts, audio or images of its own.
		if (controlerModel.getProject() == null) {
			return;
		}

		// nacita fonty
		List<ProjectFontFile> fontFiles = controlerModel.getProject().getFontFiles();
		for(ProjectFontFile fontFile : fontFiles) {
			try {
				// A font whose write fails is logged and left out, so getFont returns null for
				// that name.
				fontsMap.put(fontFile.getName(), loadFont(fontFile.getData()));
			} catch (IOException e) {
				Log.e("Unable to load font", fontFile.getName(), e);
			}
		}

		// nacita audia
		List<ProjectAudioFile> audiosFiles = controlerModel.getProject().getAudioFiles();
		for(ProjectAudioFile audioFile : audiosFiles) {
			try {
				// The suffix is the text after the last dot with no dot added, so "beep.mp3" gives
				// a name ending in "mp3"; a name without a dot has lastIndexOf -1, so the whole
				// name becomes the suffix.
				File tmp = File.createTempFile("torrerix", audioFile.getName().substring(audioFile.getName().lastIndexOf(".")+1));
				tmp.deleteOnExit();
				FileOutputStream out = new FileOutputStream(tmp);
				out.write(audioFile.getData());
				out.close();
				audioMap.put(audioFile.getName(), tmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// nacita images
		List<ProjectImageFile> imageFiles = controlerModel.getProject().getImageFiles();
		for(ProjectImageFile imageFile : imageFiles) {
			// decodeByteArray returns null for bytes it can't decode, so such a name maps to null.
			imagesMap.put(imageFile.getName(), BitmapFactory.decodeByteArray(imageFile.getData(), 0, imageFile.getData().length));
		}
	}

	/**
	 * Replaces any image already stored under the same name, including one loaded from the
	 * project.
	 */
	public void addImage(String name, Bitmap bitmap) {
		imagesMap.put(name, bitmap);
	}

	public Bitmap getImage(String name) {
		return imagesMap.get(name);
	}

	public File getAudio(String name) {
		return audioMap.get(name);
	}

	public Typeface getFont(String fontName) {
		return fontsMap.get(fontName);
	}


	private Typeface loadFont(byte[] data) throws IOException {
		File tmpFile =  File.createTempFile("fontTemp", "ttf",storageDirectory);

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
		bos.write(data, 0, data.length);
		bos.close();

		Typeface toReturn = Typeface.createFromFile(tmpFile);

		// Deleting the file once the Typeface is built keeps storageDirectory from gaining one
		// leftover file per font.
		tmpFile.delete();

		return toReturn;
	}
}
