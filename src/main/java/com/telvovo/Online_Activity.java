package com.telvovo;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import base.BaseActivity;
import com.haj_ziyarat.R;

/**
 * Streams one audio or video item in a VideoView. A non-cancelable progress dialog stays up until
 * playback is prepared or fails.
 */
public class Online_Activity extends BaseActivity {
	public static int mediaType;
	public static String mediaId="";
	public VideoView videoView;
	public ProgressDialog progressDialog;
	
	//----------------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_online);
		
		 videoView =(VideoView)findViewById(R.id.videoView);
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setTitle("پخش آنلاین");
		 progressDialog.setMessage("در حال دریافت اطلاعات");
		 progressDialog.setCancelable(false);
		 progressDialog.show();
		 
		 try{

			 String path="";
					 // A mediaId containing ".mp" is played as a full path. One fixed id maps to the
					 // host setting's own address. Otherwise mediaType 10 builds an .mp4 path and any
					 // other type builds an .mp3 path.
					 if( mediaId.indexOf(".mp")>=0)
					 {
						 path = mediaId;
					 } else {
						 if(mediaId.equals("1234")) {

							 path = getString(R.string.host);
						 } else {
							 if (mediaType == 10) {
								 path = getString(R.string.host) + "/video/" + mediaId + ".mp4";
							 } else {
								 path = getString(R.string.host) + "/voice/" + mediaId + ".mp3";
							 }
						 }
					 }

			 Uri uri=Uri.parse(path);
			 MediaController mediaController = new MediaController(this);
			 mediaController.setAnchorView(videoView);
			 videoView.setVideoURI(uri);
			 videoView.setMediaController(mediaController);
			 videoView.setZOrderOnTop(true);
			 
		 }
		 catch(Exception exception)
		 {
			 // Setup errors are only printed, and the dialog stays showing.
			 exception.printStackTrace();
		 }
		 
		 videoView.requestFocus();
		 videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    	  @Override
	    	  public void onPrepared(MediaPlayer mp) {
	    		  // The dialog is dismissed here, or by the error listener below.
	    		  progressDialog.dismiss();
	    		  videoView.start();
	    	  }
	    });
		 // A stream that cannot be reached or played takes the dialog down too; the VideoView then
		 // shows its own error message.
		 videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	    	  @Override
	    	  public boolean onError(MediaPlayer mp, int what, int extra) {
	    		  progressDialog.dismiss();
	    		  return false;
	    	  }
	    });
		 
	}
}
