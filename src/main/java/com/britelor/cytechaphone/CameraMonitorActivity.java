/*
 * Shows a local placeholder page in a WebView with five buttons: four cameras and one auto. A
 * click on any button turns it yellow and puts the default background back on the other four.
 * Every touch goes to a SimpleGestureFilter before normal dispatch. A left or right swipe moves
 * this_cam around the four camera buttons and clicks that button in code. The lifecycle methods
 * report state codes through setHomeControlAppState.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

public class CameraMonitorActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	
	  WebView wv;

	  int buttons[] = {R.id.cm_cam_1, R.id.cm_cam_2, R.id.cm_cam_3, R.id.cm_cam_4, R.id.cm_cam_auto};
	  
	  Button c1, c2, c3, c4, cAuto;
	  /**
	   * Built from the c1..cAuto fields while they are still null; onCreate replaces each entry
	   * with the real button.
	   */
	  Button bh[] = {c1, c2, c3, c4, cAuto};
	  int   defButtonBackground;
		
	  /**
	   * Index of the swipe-selected camera, kept in 0..3; the auto button at index 4 is reached
	   * only by tapping.
	   */
	  int this_cam = 0;
	  
	  private SimpleGestureFilter detector;

	  /** Called when the activity is first created. */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.camera_monitor);
		            
	    wv = (WebView) findViewById(R.id.cm_WebView);
	   
		   wv.getSettings().setJavaScriptEnabled(true);	     
		   wv.setWebChromeClient(new WebChromeClient());
 		   wv.loadUrl("file:///android_asset/CameraNotConfigured.html");
		
		   // buttons and bh are both five long and in the same order, so index i pairs an id with
		   // its button.
		   for(int i = 0; i < buttons.length; i++)
		   {
			   bh[i] = (Button)findViewById(buttons[i]);
			   bh[i].setOnClickListener(new View.OnClickListener(){
				   public void onClick(View v) {
					   // Compares the clicked view with each button by reference to decide which
					   // one gets the highlight.
					   for(int i = 0; i < bh.length; i++) {
						   if(v == bh[i]) {
    						  bh[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow));
						   } else {
							  bh[i].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_default));
						   }
					   }
				   }
				   
			   });
		   }
		   
		   detector = new SimpleGestureFilter(this,this);

	  }

	  
	  
	  public boolean dispatchTouchEvent(MotionEvent me){
	     // The detector sees the event first, but normal dispatch still runs, so taps still reach
	     // the buttons.
	     this.detector.onTouchEvent(me);
	     return super.dispatchTouchEvent(me);
	  }
	  
	  @Override
	  public void onSwipe(int direction) {
		 
		 switch(direction){
            
            case SimpleGestureFilter.SWIPE_UP :
            case SimpleGestureFilter.SWIPE_DOWN :
                            // Vertical swipes return before the click below, so the highlight
                            // stays as it is.
                            return;
            
            // Moves forward with wrap-around; 3 becomes 0.
            case SimpleGestureFilter.SWIPE_LEFT :  this_cam = (this_cam + 1) % 4;
                            break;
            
            // Java's % keeps the sign, so 0 gives -1 here, and the check below turns it into 3.
            case SimpleGestureFilter.SWIPE_RIGHT :  this_cam =  (this_cam - 1) % 4;
                            break;

            default :
                            break;

		 }
		 
		 // Wrap a negative index around to the last cameras
		 if(this_cam < 0 ) this_cam += 4;  
		 
		 // set the button background
		 bh[this_cam].performClick();
	  }

	  @Override
	  public void onDoubleTap() {
	                  
	  }

	  
		/**
		 * Codes passed in: 0 on start, 1 on resume, 2 on pause, 4 on stop.
		 */
		void setActivityState(int state) {
			getComms().setHomeControlAppState(state);
		}
	   
		CommunicationsController getComms() {
	   		ComfortApp main = (ComfortApp) getApplicationContext();
	   		return main.Comms;
	   		
	    }
		
	    @Override
		protected void onPause() {
			setActivityState(2);
			super.onPause();
		}

		@Override
		protected void onResume() {
			setActivityState(1);

			super.onResume();
		}

		@Override
		protected void onStart() {
			setActivityState(0);

			super.onStart();
		}

		@Override
		protected void onStop(){
			setActivityState(4);
			super.onStop();

		}
	    
   
}
