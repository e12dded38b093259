/*
 * Plays one video full screen from a path taken from an intent extra or, for a VIEW intent, from
 * the URI's query parameter, and closes when playback ends or the user backs out. onCreate shows a
 * loading dialog, resolves the path, hands it to playVideo, then starts a runnable that polls
 * every 500 ms and dismisses the dialog once playback moves past the last saved stop point.
 * Position and play state live in static fields shared by the listeners, lifecycle callbacks and
 * key handlers; onPause saves the position, onResume seeks back to it, and each exit path resets
 * it to zero.
 */
package com.m2m;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

@SuppressLint("HandlerLeak")
public class PlayerActivity extends Activity {
	private VideoView mainVideo = null;
	private ProgressDialog pProgress;
	private static String vedioPath = null;
	private static final int MSG_TIMER_EXPIRED = 1;
	/**
	 * Milliseconds saved by onPause; being static, it keeps its value across instances until
	 * onDestroy, onBackPressed or the back key resets it to 0.
	 */
	private static int stopPosition = 0;
	private static int startPosition = 0;
    private static final int MILLIS_IN_SEC = 1000;
    private static final int BACKKEY_TIMEOUT = 20; // sec
	/**
	 * Set true by onPrepared once playback starts and cleared on completion, on setup error and on
	 * every exit path; the poller and onResume act only while it is true.
	 */
	private static boolean viedoState = false;
	private AudioManager audio = null;
	private boolean mIsvideoPlay = false;

	private Handler handlerPlayer;
	private Runnable rPlayer;
	
	/**
	 * Bound to the main thread's looper; the only message handled is the timer expiry posted by
	 * startTimer, which clears mIsvideoPlay.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_TIMER_EXPIRED:
				 	mIsvideoPlay = false;
				  	break;
			}
		}
	};

	
	public void onCreate(Bundle savedInstanceState) {
		
		
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.player_main);
			pProgress = ProgressDialog.show(PlayerActivity.this, "","Loading...\nPlease Wait!");
						
			/** Back key timer**/
			startTimer();
			
			
			/** Get video path **/
			Intent startIntent = getIntent();
			// The extra may be absent; a null or empty value falls through to the VIEW-intent
			// check below.
			vedioPath = startIntent.getStringExtra("vedioPath");
			
			
			/** Fall back to the path in a VIEW intent's URI **/
			 if(vedioPath == null || vedioPath.isEmpty()){
		          Intent intent = getIntent(); 
		          if (Intent.ACTION_VIEW.equals(intent.getAction())) {              
		        	  Uri data = intent.getData();
		        	  // Any exception while reading the parameter shows an alert whose button
		        	  // closes the loading dialog and finishes the activity.
		        	  try{
			        	  vedioPath = data.getQueryParameter("vedioPath");
			          }catch(Exception e){
			        	  AlertDialog.Builder networkAD = new AlertDialog.Builder(this);
		      	          String title = "네트워크 오류";
		      	          String message = "네트워크 접속이 지연되고 있습니다.\n네트워크 상태를 확인 후에 다시 시도해주세요.";
		      	          String buttonName = "확인";
		      	          
		      	          networkAD.setTitle(title);
		      	          networkAD.setMessage(message);
		      	          networkAD.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
		      	                public void onClick(DialogInterface dialog, int which){
		      	              	  pProgress.dismiss();
		      	              	  finish();
		      	                }
		      	          });
		      	          networkAD.show();
			          }
		          }else{
		      	    // Reached for a non-VIEW intent that carries no path; the alert's button
		      	    // closes the dialog and the activity.
		      	    AlertDialog.Builder networkAD = new AlertDialog.Builder(this);
	      	        String title = "검색 오류";
	      	        String message = "동영상 경로가 정확하지 않습니다.\n확인 후에 다시 시도해주세요.";
	      	        String buttonName = "확인";
	      	          
	      	        networkAD.setTitle(title);
	      	        networkAD.setMessage(message);
	      	        networkAD.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
	      	              public void onClick(DialogInterface dialog, int which){
	      	            	  pProgress.dismiss();
	      	            	  finish();
	      	              }
	      	        });
	      	        networkAD.show();
			      }
		     }    
			 
		     /** Display video player **/
			audio = (AudioManager)getSystemService(AUDIO_SERVICE);
			mainVideo = (VideoView) findViewById(R.id.videoView);			
			playVideo();

			/** Close progress dialog **/
			handlerPlayer = new Handler();
			// The loading dialog stays up until the current position exceeds stopPosition; after
			// resuming from 4000 ms, for example, it closes only once playback reaches past 4000
			// ms, so it shows while the seek and buffering happen.
			rPlayer = new Runnable(){
				@Override
				public void run(){
					if(viedoState){
						startPosition = mainVideo.getCurrentPosition();							
						if(startPosition>stopPosition){
							pProgress.dismiss();
							mIsvideoPlay = true;
						}
					}
					// Reschedules itself whatever the state, so polling continues until onDestroy
					// removes the callback.
					handlerPlayer.postDelayed(this, 500);
				}
			};
			// The first run is synchronous inside onCreate; later runs come from postDelayed.
			rPlayer.run();			
	}
	
    private void startTimer() {
    	// 20 × 1000 gives a delay of 20000 ms.
    	mTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACKKEY_TIMEOUT * MILLIS_IN_SEC);
	}
	
	public void playVideo() {
		try{
			/** Set media controller **/
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(mainVideo);
			mainVideo.setMediaController(mediaController);
			// Any exception thrown while setting up the view is caught below, which shows a toast
			// and finishes.
			mainVideo.setVideoURI(Uri.parse(vedioPath));
			mainVideo.requestFocus();
			
			/** Start vedio **/
			mainVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaPlayer) {
					// Starting only when not already playing avoids restarting; the flag set here
					// lets the poller and onResume act.
					if (mainVideo != null && !mainVideo.isPlaying()) {
						mainVideo.start();
						viedoState = true;
					}
				}
			});
				
			/** Stop Video **/
			mainVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer arg0) {
					viedoState = false;
					finish();
				}			
			});
		} catch (Exception e) {
			pProgress.dismiss();
			viedoState = false;
			Toast.makeText(this, "Video Play Error :" + e.toString(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/** Pause video **/
	public void onPause(){		
		super.onPause();
		// The position is read before pausing so onResume can seek back to it.
		stopPosition = mainVideo.getCurrentPosition();
		mainVideo.pause();
	}
	
	/** Resume video **/
	public void onResume(){
		
		super.onResume();
		mainVideo.seekTo(stopPosition);
		
		// Playback restarts only for an already prepared video, and a fresh dialog replaces the
		// old one until the poller sees progress.
		if(viedoState){
			/** Show loading dialog **/
			pProgress.dismiss();
			pProgress = ProgressDialog.show(PlayerActivity.this, "","Loading...\nPlease Wait!");
			mainVideo.start();
		}
	}
	
	/** Destroy video **/
    protected void onDestroy() {
        super.onDestroy();
		// Stops the self-reposting poller when the activity is destroyed.
		handlerPlayer.removeCallbacks(rPlayer);
		stopPosition = 0;
		viedoState = false;
    }
	    
    /** Back key **/
    @Override
    public void onBackPressed() {
    	pProgress.dismiss();
    	stopPosition = 0;
    	viedoState = false;
    	finish();
    }
    
    /** Volume and back key events **/   
    public boolean onKeyDown(int keyCode, KeyEvent event){
 	   // Returns true for every key, so keys other than these three are consumed and do nothing
 	   // else.
 	   switch(keyCode){
 	   		case KeyEvent.KEYCODE_VOLUME_UP:
 	   			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
 	   			break;
 	   		case KeyEvent.KEYCODE_VOLUME_DOWN:
 	   			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
 	   			break;
 	   		// Same reset-and-finish as onBackPressed.
 	   		case KeyEvent.KEYCODE_BACK:
	   			pProgress.dismiss();
 	   			stopPosition = 0;
 	   	    	viedoState = false;
 	   			finish();
 	   			break;
 	   }
 	   return true;
 } 
}
