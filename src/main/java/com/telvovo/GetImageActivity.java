/*
 * Lets the user pick an image from the gallery, crop it and return it to the caller as PNG bytes.
 * onCreate wires the buttons, fills in a default crop size of 480 by 228 and starts the picker at
 * once. onActivityResult decodes the chosen image into the shared CustomView, or finishes on
 * cancel. Button clicks rotate the view's bitmap, change its zoom or replace the crop size, then
 * redraw. The okay button maps the view's cropRect onto a scaled copy of the bitmap, cuts that
 * area out and returns it under "bmp" with RESULT_OK.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GetImageActivity extends Activity  implements View.OnTouchListener, View.OnClickListener {

	/**
	 * onClick tells these buttons apart by comparing the clicked view with each field by identity.
	 */
	public ImageButton rotate_left_button=null,rotate_right_button=null ,minus_button=null ,plus_button=null ,okay_button=null, set_value_button=null;
	/**
	 * h and w hold the crop height and width as text, and are read only when set_value is clicked.
	 */
	public EditText h ,w	 ;

	public CustomView customView = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_get_image);

		set_value_button = (ImageButton) findViewById(R.id.set_value );

		rotate_left_button = (ImageButton) findViewById(R.id.rotate_left);
		rotate_right_button = (ImageButton) findViewById(R.id.rotate_right);
		minus_button = (ImageButton) findViewById(R.id.minus); //zoom out
		plus_button = (ImageButton) findViewById(R.id.plus); //zoom in
		okay_button = (ImageButton) findViewById(R.id.okay);

		set_value_button.setOnClickListener(this);
		rotate_left_button.setOnClickListener(this);
		rotate_right_button.setOnClickListener(this);
		minus_button.setOnClickListener(this);
		plus_button.setOnClickListener(this);
		okay_button.setOnClickListener(this);

		w= (EditText) findViewById(R.id.width);
		h= (EditText) findViewById(R.id.height);
		
		// These defaults take effect only when set_value is clicked; onCreate itself does not copy
		// them into customView.
		w.setText("480");
		h.setText("228");

		customView=(CustomView) findViewById(R.id.custum_view);
		// Static and shared by every CustomView: 24 dp in pixels, for example density 2.0 gives 48.
		CustomView.yOffset =  (int) (24 * getApplicationContext().getResources().getDisplayMetrics().density);
		MainActivity.scaleLayoutTree(this,null);

		// The picker opens as soon as the screen is created. Request code 0 is not checked when
		// the result arrives, so any result is treated as the pick.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Uri selectedImage;
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code, such as backing out of the picker, closes this screen without a
		// result being set here.
		if (resultCode==RESULT_OK) {
			selectedImage = data.getData();			
			try {
				InputStream in = getContentResolver().openInputStream(selectedImage);
				in.available();
				Bitmap b= BitmapFactory.decodeStream(in);
				customView.bitmap = b;
				customView.invalidate();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		else finish();
	}

	@Override
	public void onClick(View clickedView) {
		if(clickedView == okay_button){
			byte [] byteArray ;

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// keep the crop rectangle inside the drawn image
			if(customView.cropRect.left<customView.dstRect.left) customView.cropRect.left=customView.dstRect.left;
			if(customView.cropRect.top<customView.dstRect.top  ) customView.cropRect.top =customView.dstRect.top ;
			if(customView.cropRect.right>customView.dstRect.right) customView.cropRect.right=customView.dstRect.right;
			if(customView.cropRect.bottom>customView.dstRect.bottom) customView.cropRect.bottom=customView.dstRect.bottom;

			// The crop is taken from a copy scaled to scaledWidth by scaledHeight, so the steps
			// below move cropRect into that copy's pixel coordinates.
			Bitmap smoothedBitmap = CustomView.scaleBitmap(customView.bitmap, customView.scaledWidth, customView.scaledHeight);

			// A crop at least as wide as the scaled image covers its full width. Otherwise it
			// keeps its width and moves from view to image columns: shifted by srcRect.left where
			// the image is cut (left 10, width 200, srcRect.left 50 gives 60..260), back by
			// dstRect.left where it is drawn inset.
			if(smoothedBitmap.getWidth()<=customView.cropRect.width()) {
				customView.cropRect.left = 0;
				customView.cropRect.right=smoothedBitmap.getWidth();
			}
			else{
				int cw = customView.cropRect.width();
				if( customView.srcRect.left>0) customView.cropRect.left+= customView.srcRect.left;
				else customView.cropRect.left-=customView.dstRect.left;
				customView.cropRect.right=customView.cropRect.left+cw;
			}
			// Same rule for height, with srcRect.top and dstRect.top.
			if(smoothedBitmap.getHeight()<=customView.cropRect.height()) {
				customView.cropRect.top=0;
				customView.cropRect.bottom=smoothedBitmap.getHeight();
			}
			else {
				int ch = customView.cropRect.height();
				if( customView.srcRect.top>0) customView.cropRect.top+= customView.srcRect.top;
				else customView.cropRect.top-=customView.dstRect.top;
				customView.cropRect.bottom=customView.cropRect.top+ch;
			}

			// cropRect is now in the scaled bitmap's coordinates; Bitmap.createBitmap needs the
			// rectangle to be non-empty and to lie within that bitmap.
			Bitmap croppedBitmap = Bitmap.createBitmap(smoothedBitmap ,customView.cropRect.left ,customView.cropRect.top,  customView.cropRect.width(),customView.cropRect.height()  ); 

			// PNG is lossless, so the quality value of 100 has no effect on the output.
			croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byteArray = stream.toByteArray();

			Intent data = new Intent();
			// The caller receives the encoded PNG bytes under "bmp", not a Bitmap object.
			data.putExtra("bmp",byteArray);
			setResult(RESULT_OK, data);
			finish();
		}
		else 
			if(clickedView == rotate_left_button){
				// Rotation replaces customView.bitmap itself, so a later okay scales and crops the
				// rotated image.
				customView.bitmap = CustomView.rotateBitmap(customView.bitmap, 270f);
			}
		else 
			if(clickedView == rotate_right_button){
				customView.bitmap = CustomView.rotateBitmap(customView.bitmap, 90f);
			}
		else 
			if(clickedView == minus_button){
				// Each press moves zoom by 25, and no limit is applied here.
				customView.zoom-=25;
			}
		else 
			if(clickedView == plus_button){
				customView.zoom+=25;
			}
		else 
			if(clickedView == set_value_button){
				String widthText =w.getText().toString();
				String heightText =h.getText().toString();
				// If either field is empty or not a number that fits an int, a toast is shown and
				// the crop settings are left unchanged.
				try {
					if(! (widthText.equals("") || heightText.equals(""))  ) {
						// Integer.valueOf throws NumberFormatException for text such as "12a" or
						// "99999999999", and the catch below turns that into the same toast.
						int cw = Integer.valueOf(widthText), ch = Integer.valueOf(heightText);
						// The crop rectangle is dropped and only the requested size is stored on
						// customView, which is redrawn at the end of onClick.
						customView.cropRect=null;
						customView.cropWidth =cw;
						customView.cropHeight =ch;
					}
					else Toast.makeText(this, "خطا در مقادیر وارد شده", Toast.LENGTH_LONG).show();
				} catch (NumberFormatException e) {
					Toast.makeText(this, "خطا در مقادیر وارد شده", Toast.LENGTH_LONG).show();
				}
			}
		// This runs after every branch, including okay after finish(), so each click redraws the
		// view.
		customView.invalidate();
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so it goes on to other handlers.
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
