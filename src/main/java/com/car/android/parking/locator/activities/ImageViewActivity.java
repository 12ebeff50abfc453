/*
 * Shows one image full screen. The image's URI string arrives in the IMAGE_URL extra. The EXIF
 * orientation is read from that URI's path and applied to a SubsamplingScaleImageView before the
 * image source is set, so it first appears upright. A floating close button and the toolbar's home
 * item both finish the activity.
 */
package com.car.android.parking.locator.activities;

import app.notify.AppUtils;
import app.notify.LayoutIds;
import app.notify.ViewIds;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ImageViewActivity extends AppCompatActivity {

	private FloatingActionButton closeButton;
	
    private SubsamplingScaleImageView imageView;
    
    private Uri imageUri;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		//
		// применение темы приложения
		AppUtils.applyTheme(this, false);
		super.onCreate(savedInstanceState);
		super.setContentView(LayoutIds.activityImageView);
		//
		// кнопка возврата
        closeButton = findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(
        	(view) -> { 
        		onBackClick(view); 
        	} );
        //
        // получение адреса изображения
        imageUri = Uri.parse(
        	getIntent().getStringExtra( "com.car.android.parking.locator.IMAGE_URL") );
		//
		// отображение изображения с учётом поворота
        imageView = findViewById(ViewIds.imageView);
        // The orientation is set before setImage so the first render already uses the rotation;
        // when the EXIF data cannot be read, the image is shown unrotated.
        int rotation = readExifRotation(imageUri.getPath());
        imageView.setOrientation(rotation);
        imageView.setImage( ImageSource.uri(imageUri) );
   }
	
	private void onBackClick(View view) {
		//
		// закрытие текущего экрана
		super.finish();
	}
	
	/**
	 * Any exception while opening the metadata returns 0. Only the 90, 180 and 270 rotation tags
	 * map to angles; normal, flipped and transposed orientations all give 0.
	 */
	private int readExifRotation(String path) {
	    ExifInterface exif;
	    try {
	        //
	    	// чтение метаданных изображения
	        exif = new ExifInterface(path);
	    } catch (Exception ignored) {
	        return 0;
	    }
	    //
	    // получение ориентации изображения
	    int orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL );
	    //
	    // определение угла поворота
	    switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            return 90;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            return 180;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            return 270;
	    }
	    return 0;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item closes the viewer like the close button; other items go to the default
		// handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
