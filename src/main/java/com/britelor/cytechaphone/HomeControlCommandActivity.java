/*
 * Shows the commands of one home-control appliance and sends the tapped one to the communications
 * controller. The group and appliance are chosen by positions in the launching intent, which index
 * into the group list that the controller holds. The activity registers with the controller in
 * onCreate and unregisters in onDestroy. Controller events arrive through passMessage and are
 * posted to a handler, so any dialog is built on the main thread. Lifecycle callbacks report a
 * state number to the controller and track whether the screen is started, so an alert that arrives
 * while it is stopped is held and shown on the next resume.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britelor.cytechaphone.data.ComfortArrayList;
import com.britelor.cytechaphone.data.HomeControlAppliance;
import com.britelor.cytechaphone.data.HomeControlApplianceCmd;
import com.britelor.cytechaphone.data.HomeControlGroup;
import com.britelor.cytechaphone.data.StringPair;
import com.britelor.util.Logger;

public class HomeControlCommandActivity extends Activity implements MessageThumper {
    /**
     * Message code for a caption/text alert. It is read only by this activity's handler, so it
     * only has to differ from CONNECTION_CLOSED.
     */
    private final int ALERT_BOX = 2;
    /**
     * Message code for a lost connection, distinct from ALERT_BOX.
     */
    public static final int CONNECTION_CLOSED = -100;

    private ComfortListArrayAdapter comfortListAdapter;
    private ComfortArrayList<HomeControlGroup> homeControlGroups;
    private ComfortArrayList<HomeControlAppliance> homeControlAppliances;
    /**
     * Commands of the chosen appliance; they back the list, and a clicked row's position indexes
     * into them.
     */
    private ComfortArrayList<HomeControlApplianceCmd> homeControlCommands;

    private HomeControlGroup selectedHCGroup = null;
    private HomeControlAppliance selectedHCAppliance = null;
    private HomeControlApplianceCmd selectedHCACmd = null;

    /**
     * Holds the latest alert received while stopped; a newer one overwrites it, so only the last
     * is shown on resume.
     */
    StringPair alertMsg;
    boolean i_have_an_alert = false;
    /**
     * True between onStart and onStop; decides whether an alert is shown now or deferred.
     */
    boolean i_am_active = false;
    /**
     * Set while a dialog is up; further alerts are dropped, not queued, until OK is pressed.
     */
    volatile boolean in_alert = false;

    int group_position;
    int app_position;

    /**
     * Built while the activity is being constructed on the main thread, so messages sent from
     * passMessage are handled there, where dialogs may be created.
     */
    Handler homeControlUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            StringPair sp = (StringPair) msg.obj;

            if (msg.what == CONNECTION_CLOSED) {
                // The incoming pair is replaced by a LOGOUT caption, which makes AlertBox finish
                // the activity when OK is pressed.
                sp = new StringPair("LOGOUT", "Connection was lost. PLease log in again.");
                if (i_am_active) {
                    AlertBox(sp);
                } else {
                    alertMsg = sp;
                    i_have_an_alert = true;
                }
            } else if (msg.what == ALERT_BOX) {
                if (i_am_active) {
                    AlertBox((StringPair) msg.obj);
                } else {
                    alertMsg = (StringPair) msg.obj;
                    i_have_an_alert = true;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the addActivity registration made in onCreate.
        getComms().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getComms().addActivity(this);

        setContentView(R.layout.home_control_command);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        final ListView lv_3 = (ListView) findViewById(R.id.hc_list_3);

        homeControlGroups = getComms().getHomeControlGroups();

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // Both positions default to -1 when the extra is absent, and a negative value
                // skips the lookups below.
                this.group_position = intent.getIntExtra("group_position", -1);
                this.app_position = intent.getIntExtra("app_position", -1);

                if (group_position >= 0) {
                    // An out-of-range position throws here and is caught below, so the later
                    // fields keep their earlier values.
                    selectedHCGroup = homeControlGroups.get(this.group_position);
                    homeControlAppliances = selectedHCGroup.getHomeControlAppliances();
                    if (app_position >= 0) {
                        selectedHCAppliance = selectedHCGroup.getHomeControlAppliances().get(this.app_position);
                        homeControlCommands = selectedHCAppliance.getCommands();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        comfortListAdapter = new ComfortListArrayAdapter<HomeControlApplianceCmd>(this, homeControlCommands);

        lv_3.setAdapter(comfortListAdapter);

        lv_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                ((ComfortApp) getApplicationContext()).soundClick();

                ((ComfortListArrayAdapter) lv_3.getAdapter()).setSelectedIndex(position);

                // The position indexes the same command list the adapter was built from, so row n
                // maps to command n; for example, tapping the third row sends the command at index
                // 2.
                selectedHCACmd = selectedHCAppliance.getCommands().get(position);

                ((ComfortListArrayAdapter) lv_3.getAdapter()).setSelectedIndex(position);

                // The controller receives the ids of the group, appliance and command, not their
                // list positions.
                int groupId = selectedHCGroup.getId();
                int applianceId = selectedHCAppliance.getId();
                int commandId = selectedHCACmd.getId();

                getComms().sendHCACommand(groupId, applianceId, commandId);
            }
        });
    }

    CommunicationsController getComms() {
        ComfortApp main = (ComfortApp) getApplicationContext();
        return main.Comms;
    }

    void setActivityState(int state) {
        getComms().setHomeControlCmdState(state);
    }

    @Override
    protected void onPause() {
        // State codes passed to the controller: 0 on start, 1 on resume, 2 on pause, 4 on stop.
        setActivityState(2);
        super.onPause();
    }

    @Override
    protected void onResume() {
        setActivityState(1);
        // Shows an alert that arrived while stopped, once.
        if (i_have_an_alert) {
            i_have_an_alert = false;
            AlertBox(alertMsg);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        // From here until onStop, alerts reaching the handler are shown at once instead of being
        // stored.
        this.i_am_active = true;
        setActivityState(0);
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.i_am_active = false;
        setActivityState(4);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Logger.verbose("HomeControlCommandActivity", "Restart");
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69 is the code this class sets when its LOGOUT alert is confirmed. When a child returns
        // it, this activity repeats it and finishes, so the code travels back up the stack.
        if (resultCode == 69) {
            setResult(69);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void AlertBox(StringPair sp) {
        String ab_caption = sp.getP1();
        String ab_message = sp.getP2();
        // Only one dialog at a time. An alert arriving while one is open is discarded.
        if (!in_alert) {
            in_alert = true;
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(ab_caption);
            alert.setMessage(ab_message);

            // Only a LOGOUT caption ends the activity; any other caption just closes the dialog.
            if (ab_caption.equals("LOGOUT")) {
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((ComfortApp) getApplicationContext()).soundClick();
                        // Result 69 lets the parent's onActivityResult finish in turn.
                        setResult(69);
                        finish();
                        in_alert = false;
                    }
                });
            } else {
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((ComfortApp) getApplicationContext()).soundClick();
                        in_alert = false;
                    }
                });
            }
            // Only OK closes the box, so in_alert is always cleared.
            alert.setCancelable(false);
            alert.show();
        }
    }

    @Override
    public void passMessage(String msg, String p1, String p2) {
        Message M = new Message();

        // Every branch carries the pair, though the CONNECTION_CLOSED handler replaces it with its
        // own text.
        M.obj = new StringPair(p1, p2);

        // Online counts only when p1 is FALSE; any other p1 is ignored. CONNECTION_CLOSED is
        // matched ignoring case, while the other names must match exactly.
        if (msg.equals("Online")) {
            if (p1.equals("FALSE")) {
                Logger.verbose("HomeControlCommand", "Offline");
                M.what = CONNECTION_CLOSED;
                homeControlUpdateHandler.sendMessage(M);
            }
        } else if (msg.equalsIgnoreCase("CONNECTION_CLOSED")) {
            Logger.verbose("HomeControlCommand", "Connection Closed");
            M.what = CONNECTION_CLOSED;
            homeControlUpdateHandler.sendMessage(M);
        } else if (msg.equals("ALERT")) {
            M.what = ALERT_BOX;
            homeControlUpdateHandler.sendMessage(M);
        }
    }
}
