/*
 * STAND-IN for the COMFORT alarm panel, a device these machines do not have. It is not the panel's
 * software: a small loopback server that keeps a panel's state (mode, 16 zones, bypass, outputs,
 * trouble bits, alarm state) and answers the commands of shared/comfort-protocol.md from it.
 *
 * By hand:  java stubs/ComfortPanel.java PORT CODE   (then type: open 3, close 3, trouble 1 on,
 *           trouble 1 off, alarm 09 01, drop, quit)
 * In tests: new ComfortPanel(0, "1234").start(), then getPort() and the event methods.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComfortPanel {
	public static final int ZONES = 16;
	/** The alarm type each trouble bit reports: mains, battery, zone, bus comms, tamper, phone, GSM. */
	private static final int[] TROUBLE_ALARM = { 0x08, 0x07, 0x05, 0x18, 0x0B, 0x03, 0x03 };

	private final ServerSocket server;
	private final String code;
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final List<String> received = new CopyOnWriteArrayList<>();

	private int mode = 0;
	private int pendingMode = -1;
	private int alarmState = 0;
	private int lastAlarmType = 0;
	private int troubleBits = 0;
	private int troubleZone = 0;
	private int exitDelay = 30;
	private final boolean[] zoneOpen = new boolean[ZONES + 1];
	private final boolean[] bypassed = new boolean[ZONES + 1];
	private final int[] outputs = new int[256];

	public ComfortPanel(int port, String code) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.code = code;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Every command the app has sent, in order, for tests to look at. */
	public List<String> received() {
		return received;
	}

	public ComfortPanel start() {
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Client c = new Client(server.accept());
					clients.add(c);
					Thread t = new Thread(c::run, "panel-client");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "panel-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
		dropLink();
	}

	public synchronized void setExitDelay(int seconds) {
		exitDelay = seconds;
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized int getOutput(int output) {
		return outputs[output];
	}

	// ------------------------------------------------------------------
	// What a person at the panel causes
	// ------------------------------------------------------------------
	/** A zone opens or closes; an open zone while armed raises an intruder alarm. */
	public synchronized void setZone(int zone, boolean open) {
		zoneOpen[zone] = open;
		broadcast(String.format("IP%02X%02X", zone, open ? 1 : 0));
		if (open && mode > 0 && !bypassed[zone]) alarm(0x01, zone);
	}

	/** Trouble bit 0..6 starts or ends (AM or AR of its alarm type, and the a? bits). */
	public synchronized void setTrouble(int bit, boolean on, int zone) {
		if (on) {
			troubleBits |= 1 << bit;
			if (bit == 2) troubleZone = zone;
			if (alarmState == 0) alarmState = 1;
			lastAlarmType = TROUBLE_ALARM[bit];
			broadcast(String.format("AM%02X%02X", TROUBLE_ALARM[bit], zone));
		} else {
			troubleBits &= ~(1 << bit);
			if (troubleBits == 0 && alarmState == 1) alarmState = 0;
			broadcast(String.format("AR%02X%02X", TROUBLE_ALARM[bit], zone));
		}
	}

	/** An alarm report of type aa with parameter pp (a zone or a user). */
	public synchronized void alarm(int type, int parameter) {
		lastAlarmType = type;
		alarmState = 3;
		broadcast(String.format("AM%02X%02X", type, parameter));
	}

	/** The link drops: every connection is closed. */
	public void dropLink() {
		for (Client c : clients) c.close();
		clients.clear();
	}

	// ------------------------------------------------------------------
	// Commands from the app
	// ------------------------------------------------------------------
	private synchronized void handle(Client c, String msg) {
		received.add(msg);
		String cmd = msg.length() >= 2 ? msg.substring(0, 2) : msg;
		String data = msg.length() > 2 ? msg.substring(2) : "";
		if (cmd.equals("LI")) {
			c.loggedIn = data.length() > 0 && data.equals(code);
			c.send(c.loggedIn ? "LU01" : "LU00");
			return;
		}
		if (!c.loggedIn) return;
		switch (cmd) {
		case "M?":
			c.send(String.format("M?%02X", mode));
			break;
		case "M!":
			if (data.length() >= 2 && data.substring(2).equals(code)) requestMode(c, hex(data, 0));
			break;
		case "m!":
			if (data.length() >= 2) requestMode(c, hex(data, 0));
			break;
		case "KD":
			int key = data.length() >= 2 ? hex(data, 0) : -1;
			if (key == 0x0D) requestMode(c, 1);
			else if (key == 0x0E) requestMode(c, 2);
			else if (key == 0x0F) requestMode(c, 3);
			else if (key == 0x1A && pendingMode > 0) arm(pendingMode);
			else if (key == 0x0A) pendingMode = -1;
			break;
		case "I?":
			int zone = hex(data, 0);
			c.send(String.format("I?%02X%02X", zone, zone <= ZONES && zoneOpen[zone] ? 1 : 0));
			break;
		case "Z?":
			int low = 0, high = 0;
			for (int z = 1; z <= ZONES; z++) {
				if (!zoneOpen[z]) continue;
				if (z <= 8) low |= 1 << (z - 1);
				else high |= 1 << (z - 9);
			}
			c.send(String.format("Z?%02X%02X", low, high));
			break;
		case "a?":
			c.send(String.format("a?%02X%02X%02X00%02X%02X%02X%02X%02X", lastAlarmType, alarmState, troubleBits,
					(troubleBits & 0x02) != 0 ? 1 : 0, troubleZone, (troubleBits & 0x08) != 0 ? 1 : 0,
					(troubleBits & 0x10) != 0 ? 1 : 0, (troubleBits & 0x40) != 0 ? 1 : 0));
			break;
		case "O?":
			int output = hex(data, 0);
			c.send(String.format("O?%02X%02X", output, outputs[output]));
			break;
		case "R!":
			int response = hex(data, 0);
			outputs[response] = outputs[response] == 0 ? 1 : 0;
			broadcast(String.format("OP%02X%02X", response, outputs[response]));
			break;
		default:
			break;
		}
	}

	private void requestMode(Client c, int newMode) {
		if (newMode == 0) {
			mode = 0;
			pendingMode = -1;
			if (alarmState == 3) alarmState = troubleBits != 0 ? 1 : 0;
			broadcast("MD00");
			return;
		}
		for (int z = 1; z <= ZONES; z++) {
			if (zoneOpen[z] && !bypassed[z]) {
				pendingMode = newMode;
				c.send(String.format("ER%02X", z));
				return;
			}
		}
		arm(newMode);
	}

	private void arm(int newMode) {
		pendingMode = -1;
		mode = newMode;
		broadcast(String.format("MD%02X", mode));
		if (mode == 1) broadcast(String.format("EX02%02X", exitDelay));
	}

	private static int hex(String s, int at) {
		return Integer.parseInt(s.substring(at, at + 2), 16);
	}

	private void broadcast(String msg) {
		for (Client c : clients) if (c.loggedIn) c.send(msg);
	}

	private class Client {
		final Socket socket;
		volatile boolean loggedIn = false;

		Client(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				InputStream in = socket.getInputStream();
				StringBuilder msg = null;
				int b;
				while ((b = in.read()) != -1) {
					if (b == 0x03) msg = new StringBuilder();
					else if (b == 0x0D && msg != null) {
						handle(this, msg.toString());
						msg = null;
					} else if (msg != null) msg.append((char) b);
				}
			} catch (IOException e) {
				// the app went away
			}
			close();
			clients.remove(this);
		}

		synchronized void send(String msg) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(0x03);
				out.write(msg.getBytes(StandardCharsets.ISO_8859_1));
				out.write(0x0D);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ComfortPanel panel = new ComfortPanel(Integer.parseInt(args[0]), args[1]).start();
		System.out.println("Panel stand-in on 127.0.0.1:" + panel.getPort() + ", user code " + args[1]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			try {
				switch (w[0]) {
				case "open": panel.setZone(Integer.parseInt(w[1]), true); break;
				case "close": panel.setZone(Integer.parseInt(w[1]), false); break;
				case "trouble": panel.setTrouble(Integer.parseInt(w[1]), w[2].equals("on"), w.length > 3 ? Integer.parseInt(w[3]) : 0); break;
				case "alarm": panel.alarm(hex(w[1], 0), hex(w[2], 0)); break;
				case "drop": panel.dropLink(); break;
				case "quit": panel.stop(); return;
				default: System.out.println("open Z | close Z | trouble BIT on|off [ZONE] | alarm AA PP | drop | quit");
				}
			} catch (RuntimeException e) {
				System.out.println("? " + e);
			}
		}
	}
}
