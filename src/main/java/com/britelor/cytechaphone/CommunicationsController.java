/*
 * Keeps one TCP connection to the COMFORT panel, turns the framed messages it receives into public
 * status fields, and tells each registered MessageThumper screen through passMessage on the main
 * thread. open() creates a Link and queues its connect on the Link's single writer thread. On
 * success that thread starts a reader thread, and later commands queue behind the connect, so they
 * are written in call order. Each Link compares the shared link field with itself before
 * reporting, so results from a replaced or closed link are dropped. initWithWebAndLocal must run
 * before open(), and startLoginSequence and login follow once CONNECTION_STATUS reports connected.
 */
package com.britelor.cytechaphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.britelor.cytechaphone.data.Authorisation;
import com.britelor.cytechaphone.data.AuthorisedUser;
import com.britelor.cytechaphone.data.ComfortArrayList;
import com.britelor.cytechaphone.data.Configuration;
import com.britelor.cytechaphone.data.HomeControlAppliance;
import com.britelor.cytechaphone.data.HomeControlApplianceCmd;
import com.britelor.cytechaphone.data.HomeControlGroup;
import com.britelor.cytechaphone.data.NonDetectorAlarm;
import com.britelor.cytechaphone.data.StringPair;
import com.britelor.cytechaphone.data.Zone;
import com.britelor.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * The link to the COMFORT panel: a TCP connection framed as 0x03, command, data, 0x0D. The socket
 * is only used on the link's own threads; what the panel reports is kept here and told to every
 * registered screen through passMessage.
 */
public class CommunicationsController {
	private static final String CLASS_NAME = CommunicationsController.class.getName();
	/**
	 * Milliseconds given to Socket.connect; after 5 seconds without an answer the
	 * SocketTimeoutException becomes the "Connection Timeout" alert.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	public ComfortApp main;

	/**
	 * These flags are volatile because the link threads write them and the screens read them on
	 * the main thread.
	 */
	public volatile boolean loggedIn = false;
	public volatile boolean connectionOpen = false;
	public boolean useLocal = false;
	/**
	 * Taken from the first byte of an MD or M? reply; 0 also clears the timers and alarm banner in
	 * onMode, and any value above 0 lights LED 3.
	 */
	public volatile int securityMode = 0;
	/**
	 * Rebuilt by updateLEDs: alarm, ready, trouble, armed, where 3 means flashing.
	 */
	public int[] LED = new int[4];

	public String db_AlarmString = "";
	public int db_AlarmVisible = 0;
	/**
	 * -1 means no timer value is known; onMode with mode 0 and startLoginSequence put all three
	 * back to -1.
	 */
	public volatile int db_exit_timeout_value = -1;
	public volatile int db_entry_timeout_value = -1;
	public volatile int db_exit_timer_value = -1;

	/**
	 * Each ta_ text reads "Clear" until onAlarmSummary finds its trouble bit set.
	 */
	public String ta_CommsDetailLabelText = "Clear";
	public String ta_BatteryDetailLabelText = "Clear";
	public String ta_PhoneDetailLabelText = "Clear";
	public String ta_GSMDetailLabelText = "Clear";
	public String ta_ACFailureDetailLabelText = "Clear";
	public String ta_ZoneTroubleDetailLabelText = "Clear";
	public String ta_ZoneTamperDetailLabelText = "Clear";
	public String ta_LastAlarmDetailLabelText = "Clear";
	public String ta_InternalMsgDetailLabelText = "Clear";
	public String ta_ExternalMsgDetailLabelText = "Clear";

	/**
	 * Newest alarm first, because onAlarm inserts at index 0; it is never cleared here.
	 */
	public ArrayList<StringPair> am_alarmStuff = new ArrayList<StringPair>();
	/**
	 * Display names of the zones reported by ER messages; an ER with zone 0 or a new login empties
	 * it.
	 */
	public ArrayList<String> openZonesList = new ArrayList<String>();

	private String localAddress, webAddress;
	private Configuration currentCfg = null;
	private ComfortArrayList<Zone> zones = new ComfortArrayList<Zone>();
	private ComfortArrayList<HomeControlGroup> homeControlGroups = new ComfortArrayList<HomeControlGroup>();
	private ComfortArrayList<AuthorisedUser> authorisedUsers = new ComfortArrayList<AuthorisedUser>();
	private ComfortArrayList<Authorisation> authorisations = new ComfortArrayList<Authorisation>();
	private ComfortArrayList<NonDetectorAlarm> nonDetectorAlarms = new ComfortArrayList<NonDetectorAlarm>();

	/**
	 * Copy-on-write lets tellAll iterate on the main thread while screens add or remove
	 * themselves, with no ConcurrentModificationException.
	 */
	private final List<MessageThumper> activities = new CopyOnWriteArrayList<MessageThumper>();
	/**
	 * Posting to the main looper gives screens their messages on the UI thread, in posting order.
	 */
	private final Handler screens = new Handler(Looper.getMainLooper());
	/**
	 * The current connection or null. A Link that no longer finds itself here has been replaced or
	 * closed, and it stays silent.
	 */
	private volatile Link link = null;
	/**
	 * True from login() until the LU reply, so only an LU answering our own login counts as a
	 * failed login.
	 */
	private volatile boolean loginSent = false;
	/**
	 * Both come from the a? summary and feed LEDs 0 and 2.
	 */
	private int alarmState = 0, troubleBits = 0;

	// Lifecycle states the screens report: 0 start, 1 resume, 2 pause, 4 stop.
	int cytechAPhoneActivityState, configState, configDetailState, dashboardState, zoneActivityState,
			alarmActivityState, troubleState, infoState, homeControlGroupState, homeControlAppState,
			homeControlCmdState;

	/**
	 * One connection: the socket, the thread that connects and writes in order, and the reader.
	 */
	private class Link {
		/**
		 * One thread runs the connect and then every queued write, so commands sent before the
		 * connect finishes wait for it. The thread is a daemon, so it does not keep the process
		 * alive.
		 */
		final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "comfort-link");
				t.setDaemon(true);
				return t;
			}
		});
		/**
		 * socket and out are set under this Link's lock, the same lock close() takes, so a close
		 * from another thread sees the new socket.
		 */
		Socket socket;
		OutputStream out;

		void connect(String address) {
			try {
				// The port follows the last colon: "panel.local:1002" gives host "panel.local" and
				// port 1002. open() has already checked that a colon exists.
				int colon = address.lastIndexOf(':');
				String host = address.substring(0, colon);
				int port = Integer.parseInt(address.substring(colon + 1).trim());
				Socket s = new Socket();
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				synchronized (this) {
					socket = s;
					out = s.getOutputStream();
				}
				// If closeConnection or a newer open() replaced this link while connecting, the
				// fresh socket is closed and nothing is reported.
				if (link != this) {
					s.close();
					return;
				}
				connectionOpen = true;
				tellAll("TRYING_TO_CONNECT", "FALSE", "");
				tellAll("CONNECTION_STATUS", "connected", address);
				// Reading gets its own thread because in.read() blocks, and the writer thread must
				// stay free for send().
				Thread reader = new Thread(new Runnable() {
					public void run() {
						read();
					}
				}, "comfort-reader");
				reader.setDaemon(true);
				reader.start();
			} catch (Exception e) {
				// A superseded link fails silently. The current one clears link, so sendCommand
				// drops new commands, and stops its writer before alerting.
				if (link != this) return;
				link = null;
				writer.shutdown();
				// An UnknownHostException gives "Unknown Host", a SocketTimeoutException gives
				// "Connection Timeout", and any other failure (a bad port number as well) gives
				// "Cannot Connect".
				String caption = (e instanceof UnknownHostException) ? "Unknown Host"
						: (e instanceof SocketTimeoutException) ? "Connection Timeout" : "Cannot Connect";
				tellAll("CONNECTION_STATUS", "disconnected", address);
				tellAll("ALERT", caption, "Unable to reach your COMFORT at " + address);
			}
		}

		void read() {
			// message is null outside a frame, so bytes before a 0x03 are dropped. For example, 03
			// 'L' 'U' '0' '1' 0D delivers "LU01" to handleMessage.
			StringBuilder message = null;
			try {
				InputStream in = socket.getInputStream();
				int b;
				while ((b = in.read()) != -1) {
					if (b == 0x03) {
						message = new StringBuilder();
					} else if (b == 0x0D) {
						// A 0x0D with no open frame is ignored.
						if (message != null) handleMessage(message.toString());
						message = null;
					} else if (message != null) {
						// Each byte maps to the char with the same code, which matches the
						// ISO-8859-1 encoding send() uses.
						message.append((char) b);
					}
				}
			} catch (IOException ioe) {
				Logger.debug(CLASS_NAME, "read ended", ioe);
			}
			// Reached on end of stream or on a read error, so the socket is closed either way.
			close();
			// Only the current link reports the loss. A link ended by closeConnection already has
			// link != this and stays quiet.
			if (link == this) {
				link = null;
				connectionOpen = false;
				// A session that was logged in gets the logout messages; one that never logged in
				// gets only a plain alert.
				if (loggedIn) {
					loggedIn = false;
					tellAll("Online", "FALSE", "");
					tellAll("CONNECTION_CLOSED", "", "");
					tellAll("ALERT", "LOGOUT", "Connection was lost. Please log in again.");
				} else tellAll("ALERT", "Connection Closed", "The connection to your COMFORT was closed.");
			}
		}

		void send(final String command) {
			run(new Runnable() {
				public void run() {
					try {
						// out is still null if the connect failed before this queued write ran.
						if (out == null) return;
						out.write(0x03);
						// ISO-8859-1 writes one byte per char, matching how read() decodes.
						out.write(command.getBytes("ISO-8859-1"));
						out.write(0x0D);
						out.flush();
					} catch (IOException e) {
						Logger.debug(CLASS_NAME, "write failed", e);
					}
				}
			});
		}

		/** Closes once every command queued before this call has been written. */
		void shutdown() {
			// The close is queued behind pending writes, so a logout "LI" sent just before still
			// goes out. writer.shutdown() runs what is queued but refuses anything later.
			run(new Runnable() {
				public void run() {
					close();
				}
			});
			writer.shutdown();
		}

		/** Queues work on the link's thread; a link that has already ended takes no more. */
		void run(Runnable work) {
			// After shutdown, execute throws RejectedExecutionException; it is logged and the work
			// is dropped.
			try {
				writer.execute(work);
			} catch (RejectedExecutionException ended) {
				Logger.debug(CLASS_NAME, "link ended", ended);
			}
		}

		/**
		 * This lock is shared with the assignment in connect(), so close() never sees socket half
		 * set.
		 */
		synchronized void close() {
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {
				Logger.debug(CLASS_NAME, "close failed", e);
			}
		}
	}

	/**
	 * Must be called before open(); open() uses the address this selects.
	 */
	public void initWithWebAndLocal(String _localAddress, String _webAddress, boolean _useLocal) {
		localAddress = _localAddress;
		webAddress = _webAddress;
		useLocal = _useLocal;
	}

	public String getAddressToUse() {
		// Returns null when the chosen address was never set, and open() then returns false.
		return useLocal ? localAddress : webAddress;
	}

	/**
	 * Starts connecting to the address in use, dropping any earlier link. The result comes later
	 * through CONNECTION_STATUS or ALERT; false means there is no address to try.
	 */
	public boolean open() {
		final String address = getAddressToUse();
		// An address without a colon, for example "panel" with no port, cannot be split in
		// connect(), so nothing is started.
		if (address == null || address.indexOf(':') < 0) return false;
		// The old link is shut first, so its late results are ignored.
		closeConnection();
		final Link newLink = new Link();
		// link is set before the connect is queued, so the link == this check inside connect()
		// passes.
		link = newLink;
		// Posted before any result of the connect, because tellAll posts in order on the main
		// thread.
		tellAll("TRYING_TO_CONNECT", "TRUE", address);
		newLink.run(new Runnable() {
			public void run() {
				newLink.connect(address);
			}
		});
		return true;
	}

	public void closeConnection() {
		Link old = link;
		link = null;
		connectionOpen = false;
		loggedIn = false;
		loginSent = false;
		// The old link closes its socket only after its queued writes, and its reader then sees
		// link != this and stays silent.
		if (old != null) old.shutdown();
	}

	/**
	 * A profile is usable once one has been picked in this run or saved by the classic login
	 * screen.
	 */
	public boolean shouldWeGoToConfig() {
		// True only when no profile is held in this run and the classic login screen's preferences
		// have no cfg_name.
		return currentCfg == null && !main.getSharedPreferences(CytechAPhoneActivity.class.getSimpleName(),
				Context.MODE_PRIVATE).contains("cfg_name");
	}

	/** Forgets the state of the earlier session before a new login. */
	public void startLoginSequence() {
		// Call before login() so values from the earlier session do not show. LED gets a new array
		// rather than being zeroed.
		loggedIn = false;
		loginSent = false;
		securityMode = 0;
		alarmState = 0;
		LED = new int[4];
		openZonesList.clear();
		db_exit_timeout_value = -1;
		db_entry_timeout_value = -1;
		db_exit_timer_value = -1;
		db_AlarmString = "";
		db_AlarmVisible = 0;
	}

	public void login(String code) {
		// Set before sending, so an LU00 reply is treated as a rejected passcode.
		loginSent = true;
		sendCommand("LI" + code);
	}

	public void logout(boolean close) {
		// "LI" with no code logs out. loggedIn is cleared at once, without waiting for the panel.
		sendCommand("LI");
		loggedIn = false;
		if (close) closeConnection();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void sendCommand(String command) {
		// The volatile field is read once, so it cannot turn null between the check and the send.
		// Commands sent while unconnected are dropped.
		Link l = link;
		if (l != null) l.send(command);
	}

	public void requestAllCommandStatus() {
		for (HomeControlGroup group : homeControlGroups) {
			for (HomeControlAppliance appliance : group.getHomeControlAppliances()) {
				// Each appliance's reply flag is reset; an O? or OP reply sets it again in
				// onOutput. Appliances with an empty feedback command are skipped.
				appliance.zeroReply();
				if (appliance.getHcaFeedback().length() > 0) sendCommand(appliance.getHcaFeedback());
			}
		}
	}

	public void sendHCACommand(int group, int appliance, int command) {
		HomeControlGroup g = homeControlGroups.get(homeControlGroups.indexOf(group));
		HomeControlAppliance a = g.getHomeControlAppliances().get(g.getHomeControlAppliances().indexOf(appliance));
		// The command number goes out as two hex digits: 10 is sent as "R!0A". The feedback query
		// then follows, so the panel reports the new state.
		sendCommand(String.format("R!%02X", command));
		a.zeroReply();
		sendCommand(a.getHcaFeedback());
	}

	/** The value of the two hex digits at byte position index of s. */
	public int getByteVal(String s, int index) {
		// Byte index 1 of "0A1F" is "1F", which is 31. Short or non-hex input throws, and
		// handleMessage catches that.
		return Integer.parseInt(s.substring(index * 2, index * 2 + 2), 16);
	}

	public void soundBell() {
		main.soundBell();
	}

	public void addActivity(MessageThumper activity) {
		// The contains check keeps a screen that registers twice from getting each message twice.
		if (!activities.contains(activity)) activities.add(activity);
	}

	public void removeActivity(MessageThumper activity) {
		activities.remove(activity);
	}

	/**
	 * Screens are told on the main thread, in order, so that a screen still being created hears
	 * what its own open() started.
	 */
	private void tellAll(final String msg, final String p1, final String p2) {
		// Any thread may call this. Each screen registered when the runnable runs gets the
		// message.
		screens.post(new Runnable() {
			public void run() {
				for (MessageThumper activity : activities) activity.passMessage(msg, p1, p2);
			}
		});
	}

	// ------------------------------------------------------------------
	// What the panel says
	// ------------------------------------------------------------------
	void handleMessage(String message) {
		Logger.debug(CLASS_NAME, "received " + message);
		// The first two chars are the command and the rest is hex data.
		if (message.length() < 2) return;
		String command = message.substring(0, 2);
		String data = message.substring(2);
		// Data that is too short or not hex makes getByteVal throw. The message is then logged and
		// dropped without stopping the reader.
		try {
			if (command.equals("LU")) {
				onLogin(getByteVal(data, 0));
			} else if (command.equals("MD") || command.equals("M?")) {
				onMode(data.substring(0, 2));
			} else if (command.equals("IP") || command.equals("I?")) {
				// Byte 0 is the zone number and byte 1 its state; 0 means OFF and anything else
				// ON.
				setZoneState(getByteVal(data, 0), getByteVal(data, 1) == 0 ? "OFF" : "ON");
				updateLEDs();
			} else if (command.equals("Z?")) {
				// Bit b of byte i is zone i*8+b+1: data "05" sets zones 1 and 3 ON and zones 2 and
				// 4 to 8 OFF. A trailing odd char is not read.
				for (int i = 0; i * 2 + 2 <= data.length(); i++) {
					int bits = getByteVal(data, i);
					for (int b = 0; b < 8; b++) setZoneState(i * 8 + b + 1, ((bits >> b) & 1) == 0 ? "OFF" : "ON");
				}
				updateLEDs();
			} else if (command.equals("BY")) {
				onBypass(data);
			} else if (command.equals("ER")) {
				onOpenZone(getByteVal(data, 0));
			} else if (command.equals("EX")) {
				onDelay(getByteVal(data, 0), getByteVal(data, 1));
			} else if (command.equals("AM")) {
				onAlarm(getByteVal(data, 0), getByteVal(data, 1));
			} else if (command.equals("AR")) {
				// AR only triggers an a? request; the summary reply updates the trouble texts.
				sendCommand("a?");
			} else if (command.equals("a?")) {
				onAlarmSummary(data);
			} else if (command.equals("OP") || command.equals("O?")) {
				// Chars 0 to 1 are the output number, and byte 1 its value.
				onOutput(data.substring(0, 2), getByteVal(data, 1));
			}
		} catch (RuntimeException e) {
			Logger.debug(CLASS_NAME, "bad message " + message, e);
		}
	}

	private void onLogin(int user) {
		// User numbers above 0 mean success, and the session then asks for mode, alarm summary and
		// zone states.
		if (user > 0) {
			loggedIn = true;
			loginSent = false;
			sendCommand("M?");
			sendCommand("a?");
			sendCommand("Z?");
			tellAll("Online", "TRUE", "");
		} else {
			loggedIn = false;
			// A zero user closes the connection and alerts only when it answers our login.
			if (loginSent) {
				loginSent = false;
				closeConnection();
				tellAll("ALERT", "Login failed", "Unable to login, please check that you have entered correct passcode.");
			}
		}
	}

	private void onMode(String mode) {
		securityMode = getByteVal(mode, 0);
		if (securityMode == 0) {
			db_exit_timeout_value = -1;
			db_entry_timeout_value = -1;
			db_exit_timer_value = -1;
			db_AlarmString = "";
			db_AlarmVisible = 0;
			// After mode 0 the alarm summary is fetched again so that the trouble texts refresh.
			sendCommand("a?");
		}
		tellAll("MODE_BUTTON", mode, "");
		// STOP_TIMER follows MODE_BUTTON, so screens see the new mode first.
		if (securityMode == 0) tellAll("STOP_TIMER", "", "");
		updateLEDs();
	}

	private String zoneName(int number) {
		int i = zones.indexOf(number);
		// Zones missing from the list get a name such as "Zone 7".
		return i >= 0 ? zones.get(i).getName() : "Zone " + number;
	}

	private void setZoneState(int number, String state) {
		int i = zones.indexOf(number);
		// Zones missing from the list are ignored and no ZONE_STATE is sent.
		if (i < 0) return;
		zones.get(i).setState(state);
		tellAll("ZONE_STATE", String.valueOf(number), state);
	}

	private void onBypass(String data) {
		int number = getByteVal(data, 0);
		int i = zones.indexOf(number);
		if (i < 0) return;
		// Byte 1 set to 1 means bypassed. Otherwise the zone shows OFF until the I? reply gives
		// its real state.
		if (getByteVal(data, 1) == 1) {
			zones.get(i).setState("BYPASS");
		} else {
			zones.get(i).setState("OFF");
			sendCommand("I?" + data.substring(0, 2));
		}
		tellAll("ZONE_BYPASS", String.valueOf(number), zones.get(i).getState());
	}

	private void onOpenZone(int number) {
		if (number == 0) {
			openZonesList.clear();
		} else if (!openZonesList.contains(zoneName(number))) {
			openZonesList.add(zoneName(number));
		}
		tellAll("OPEN_ZONES", String.valueOf(number), "");
		updateLEDs();
	}

	private void onDelay(int type, int seconds) {
		// Type 1 is the entry delay and type 2 the exit delay; other types only refresh the LEDs.
		if (type == 1) {
			db_entry_timeout_value = seconds;
			tellAll("ENTRY_TIMER", String.valueOf(seconds), "");
		} else if (type == 2) {
			db_exit_timeout_value = seconds;
			tellAll("EXIT_TIMER", String.valueOf(seconds), "");
		}
		updateLEDs();
	}

	/**
	 * A non-detector alarm (listed in NDA_ARR) names a user; any other alarm names a zone.
	 */
	private void onAlarm(int type, int parameter) {
		String typeName, place;
		// A type listed in nonDetectorAlarms is checked first. Its parameter names a user, with
		// "User 5" as the fallback.
		int nda = nonDetectorAlarms.indexOf(type);
		if (nda >= 0) {
			typeName = nonDetectorAlarms.get(nda).getName();
			int user = authorisedUsers.indexOf(parameter);
			place = user >= 0 ? authorisedUsers.get(user).getName() : "User " + parameter;
		} else {
			int at = authorisations.indexOf(type);
			typeName = at >= 0 ? authorisations.get(at).getName() : "Alarm type " + type;
			place = zoneName(parameter);
		}
		// The entry holds the place first and the type name second.
		am_alarmStuff.add(0, new StringPair(place, typeName));
		db_AlarmString = "Alarm: " + typeName + " " + place;
		db_AlarmVisible = 1;
		ta_LastAlarmDetailLabelText = typeName + " " + place;
		// Type 0x1D also sets the internal message text.
		if (type == 0x1D) ta_InternalMsgDetailLabelText = typeName;
		main.soundBuzz();
		// A new summary is requested so that the trouble texts and alarm LED follow the alarm.
		sendCommand("a?");
		tellAll("NEW_ALARM", typeName, place);
		tellAll("LAST_ALARM", typeName, place);
	}

	private void onAlarmSummary(String data) {
		// Byte 1 is the alarm state and byte 2 the trouble bits. Bytes 4 to 8 give the detail for
		// the bits that are set.
		alarmState = getByteVal(data, 1);
		troubleBits = getByteVal(data, 2);
		String oldZoneTrouble = ta_ZoneTroubleDetailLabelText;
		// Each bit sets its own text: troubleBits 0x05 gives "Mains power failure" and the zone
		// trouble text, and all other texts read "Clear".
		ta_ACFailureDetailLabelText = (troubleBits & 0x01) != 0 ? "Mains power failure" : "Clear";
		ta_BatteryDetailLabelText = (troubleBits & 0x02) != 0 ? "Low battery " + getByteVal(data, 4) : "Clear";
		ta_ZoneTroubleDetailLabelText = (troubleBits & 0x04) != 0 ? "Trouble at " + zoneName(getByteVal(data, 5)) : "Clear";
		ta_CommsDetailLabelText = (troubleBits & 0x08) != 0 ? "Bus comms failure " + getByteVal(data, 6) : "Clear";
		ta_ZoneTamperDetailLabelText = (troubleBits & 0x10) != 0 ? "Tamper " + getByteVal(data, 7) : "Clear";
		ta_PhoneDetailLabelText = (troubleBits & 0x20) != 0 ? "Phone line trouble" : "Clear";
		ta_GSMDetailLabelText = (troubleBits & 0x40) != 0 ? "GSM failure " + getByteVal(data, 8) : "Clear";
		// ZONE_TROUBLE is sent only when the text changed.
		if (!oldZoneTrouble.equals(ta_ZoneTroubleDetailLabelText)) tellAll("ZONE_TROUBLE", ta_ZoneTroubleDetailLabelText, "");
		// Chars 4 to 5 are byte 2, the trouble bits, as hex.
		tellAll(troubleBits != 0 ? "SET_TROUBLE" : "CLEAR_TROUBLE", data.substring(4, 6), "");
		tellAll("TROUBLE", data.substring(4, 6), "");
		updateLEDs();
	}

	private void onOutput(String output, int value) {
		// Value 1 gives ON, 0 gives OFF, and other values are shown as the number, for example
		// "128".
		String state = value == 1 ? "ON" : value == 0 ? "OFF" : String.valueOf(value);
		for (HomeControlGroup group : homeControlGroups) {
			for (HomeControlAppliance appliance : group.getHomeControlAppliances()) {
				// Appliances match when their feedback command equals "O?" plus the output number,
				// ignoring case.
				if (appliance.getHcaFeedback().equalsIgnoreCase("O?" + output)) {
					appliance.setState(state);
					appliance.setReply();
				}
			}
		}
		tellAll("HC_STATE", output, state);
	}

	/** LEDs: alarm, ready (no zone open now), trouble, armed (3 = flashing). */
	void updateLEDs() {
		boolean zoneOpen = false;
		// Ready means no zone is ON; bypassed zones do not count.
		for (Zone zone : zones) zoneOpen |= "ON".equals(zone.getState());
		LED[0] = alarmState == 3 ? 3 : 0;
		LED[1] = zoneOpen ? 0 : 1;
		LED[2] = troubleBits != 0 ? 1 : 0;
		// A running exit delay flashes the armed LED (3); otherwise it is 1 when the mode is above
		// 0. LEDs {3,1,0,1} are sent as "03010001".
		LED[3] = db_exit_timeout_value > 0 ? 3 : securityMode > 0 ? 1 : 0;
		tellAll("LED", String.format("%02X%02X%02X%02X", LED[0], LED[1], LED[2], LED[3]), "");
	}

	// ------------------------------------------------------------------
	// Profile and access lists
	// ------------------------------------------------------------------
	public Configuration getCurrentCfg() {
		return currentCfg;
	}

	public void setCurrentCfg(Configuration cfg) {
		currentCfg = cfg;
	}

	public ComfortArrayList<Zone> getZones() {
		return zones;
	}

	public void setZones(ComfortArrayList<Zone> _zones) {
		zones = _zones;
	}

	public ComfortArrayList<HomeControlGroup> getHomeControlGroups() {
		return homeControlGroups;
	}

	public void setHomeControlGroups(ComfortArrayList<HomeControlGroup> groups) {
		homeControlGroups = groups;
	}

	public void setAuthorisedUsers(ComfortArrayList<AuthorisedUser> users) {
		authorisedUsers = users;
	}

	public void setAuthorisations(ComfortArrayList<Authorisation> _authorisations) {
		authorisations = _authorisations;
	}

	public void setNonDetectorAlarms(ComfortArrayList<NonDetectorAlarm> alarms) {
		nonDetectorAlarms = alarms;
	}

	// ------------------------------------------------------------------
	// Screen lifecycle states
	// ------------------------------------------------------------------
	public void setCytechAPhoneActivityState(int state) {
		cytechAPhoneActivityState = state;
	}

	public void setConfigState(int state) {
		configState = state;
	}

	public void setConfigDetailState(int state) {
		configDetailState = state;
	}

	public void setDashboardState(int state) {
		dashboardState = state;
	}

	public void setZoneActivityState(int state) {
		zoneActivityState = state;
	}

	public void setAlarmActivityState(int state) {
		alarmActivityState = state;
	}

	public void setTroubleState(int state) {
		troubleState = state;
	}

	public void setInfoState(int state) {
		infoState = state;
	}

	public void setHomeControlGroupState(int state) {
		homeControlGroupState = state;
	}

	public void setHomeControlAppState(int state) {
		homeControlAppState = state;
	}

	public void setHomeControlCmdState(int state) {
		homeControlCmdState = state;
	}
}
