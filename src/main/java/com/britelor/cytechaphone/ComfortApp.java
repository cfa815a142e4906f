/*
 * Keeps one CommunicationsController for the whole process, which screens reach by casting
 * getApplicationContext to ComfortApp. onCreate links the controller back to the application and
 * creates three sound players, so the sound methods depend on onCreate having run.
 */
package com.britelor.cytechaphone;

import android.app.Application;
import android.media.MediaPlayer;

public class ComfortApp extends Application {

    /**
     * Created when the field is set up; its main link is added later, in onCreate.
     */
    public CommunicationsController Comms = new CommunicationsController();
    MediaPlayer mpAlarm, mpBell, mpButtonClick;

    private ComfortApp instance = this;
    
    // Returns this application instance
    public ComfortApp GetContext() { return instance; } 
   
    @Override 
    public void onCreate() {
        super.onCreate();
        // Give the communications controller a reference to the application
        Comms.main = this;
        
        // Each sound is created once here; the sound methods then restart these same players.
        mpButtonClick = MediaPlayer.create(this, R.raw.multimedia_button_switch_10);
        mpAlarm = MediaPlayer.create(this, R.raw.siren_04_short);
        mpBell = MediaPlayer.create(this, R.raw.beep_04_short);

    }

    public void soundBuzz() {
    	mpAlarm.start();
    }
  
    void soundBell() { mpBell.start(); }
    

    public void soundClick() { mpButtonClick.start(); }
    
}
