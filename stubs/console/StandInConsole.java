/*
 * Stand-in for the lighting console, a device that is not rebuilt here. It speaks the remote's
 * TCP protocol (see TcpClient) on 127.0.0.1 so that the app can be started and tested: a channel's
 * pan, tilt, hue and saturation, one cue list with Go/Stop and a small remote display with six
 * softkeys. Every answer is worked out from its own state and the app's packets.
 *
 * Run alone: java stubs/console/StandInConsole.java [name] [password]
 */
package console;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInConsole {
	static final int HID_EVENT = 1, CONNECT = 2, DISCONNECT = 3, CHANNEL_LISTEN = 4, PARAMS_ABSOLUTE = 5, PARAMS_DELTA = 6,
			PARAM_MODE_COARSE = 7, PARAM_MODE_FINE = 8, CHANNEL = 9, PARAMS_HOME = 13, GET_CUES = 16, CUE_LIST = 17, STOP = 18,
			GO = 19, GOTO_CUE = 20, NEXT_CUE = 21, LAST_CUE = 22, SELECT_CUE = 23, FOLLOW_ACTIVE_CUE = 24, PARAMS_RANGE = 25;
	static final int BUTTON_DOWN = 6, BUTTON_UP = 7, WHEEL = 8;

	/** Pan, tilt, hue and saturation, each with its range and home value. */
	static final int[] PARAMETERS = { 2, 3, 7, 8 }, MIN = { 0, 0, 0, 0 }, MAX = { 540, 270, 360, 100 }, HOME = { 270, 135, 0, 0 };
	static final float[] CUES = { 1, 2, 2.5f, 3, 4 };
	static final String[] LABELS = { "Preset", "Wash", "Point cue", "Chase", "Blackout" };
	static final int[] DURATIONS = { 3000, 3000, 2000, 5000, 1000 };
	static final int MULTI_PART_CUE = 3;
	static final String[] SOFTKEYS = { "Level", "Focus", "Color", "Beam", "Image", "Shutter" };

	final String name, password;
	final ServerSocket server;
	final Thread accepter;
	final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

	// Console state, guarded by this
	final Map<Integer, int[]> values = new HashMap<Integer, int[]>();
	public volatile int channel = 1;
	public volatile String mode = "coarse", lastEvent = "";
	int activeCue = -1, viewedCue = -1;
	boolean following = true;
	long fadeEnd = 0;
	int lastSoftKey = 0;

	public static void main(String[] args) throws IOException {
		StandInConsole console = new StandInConsole(args.length > 0 ? args[0] : "Eos Stand-in.1.0", args.length > 1 ? args[1] : "", 3031);
		System.out.println(console.name + " listening on 127.0.0.1:" + console.server.getLocalPort());
	}

	/** A name starting with "Eos" turns the app's eos mode on; the text after the first '.' is the version. */
	public StandInConsole(String name, String password, int port) throws IOException {
		this.name = name;
		this.password = password;
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		accepter = new Thread(this::accept);
		accepter.start();
		Thread ticker = new Thread(this::tick);
		ticker.setDaemon(true);
		ticker.start();
	}

	/** Closes the port and every connection; returns once the port is free again. */
	public void stop() throws IOException, InterruptedException {
		server.close();
		accepter.join();
		for (Connection connection : connections)
			connection.socket.close();
	}

	void accept() {
		try {
			while (true) {
				Connection connection = new Connection(server.accept());
				connections.add(connection);
				new Thread(connection::serve).start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** About once a second while a fade runs, and once when it ends, listening apps get the list again. */
	void tick() {
		while (!server.isClosed()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (fadeEnd == 0)
					continue;
				if (System.currentTimeMillis() >= fadeEnd)
					fadeEnd = 0;
			}
			sendCueLists();
		}
	}

	synchronized int[] channelValues() {
		return values.computeIfAbsent(channel, c -> HOME.clone());
	}

	public synchronized int value(int parameter) {
		return channelValues()[index(parameter)];
	}

	static int index(int parameter) {
		for (int i = 0; i < PARAMETERS.length; i++)
			if (PARAMETERS[i] == parameter)
				return i;
		return -1;
	}

	static int cueIndex(float cue) {
		for (int i = 0; i < CUES.length; i++)
			if (CUES[i] == cue)
				return i;
		return -1;
	}

	synchronized void go(int cue) {
		if (cue < 0 || cue >= CUES.length)
			return;
		activeCue = cue;
		fadeEnd = System.currentTimeMillis() + DURATIONS[cue];
	}

	void sendCueLists() {
		for (Connection connection : connections)
			if (connection.listening)
				connection.sendCueList();
	}

	/** A packet being built: type byte, then little-endian payload. */
	static class Packet {
		final ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

		Packet(int type) {
			buffer.put((byte) type);
		}

		Packet putInt(int value) {
			buffer.putInt(value);
			return this;
		}

		Packet put(byte... bytes) {
			buffer.put(bytes);
			return this;
		}

		/** UTF-16LE ended by two zero bytes. */
		Packet putLabel(String label) {
			return put(label.getBytes(StandardCharsets.UTF_16LE)).put((byte) 0, (byte) 0);
		}
	}

	class Connection {
		final Socket socket;
		final OutputStream out;
		volatile boolean listening;
		int firstOffset, lastOffset;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		void serve() {
			try {
				// Byte 1 unused; the name as big-endian UTF-16 ended by 0,0
				send(new Packet(CONNECT).put((byte) 0).put(name.getBytes(StandardCharsets.UTF_16BE)).put((byte) 0, (byte) 0));
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[Integer.reverseBytes(in.readInt())];
					in.readFully(frame);
					ByteBuffer packet = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
					if (!handle(packet.get(), packet))
						break;
				}
			} catch (IOException e) {
				// the app went away
			} finally {
				connections.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		synchronized void send(Packet packet) throws IOException {
			byte[] frame = new byte[4 + packet.buffer.position()];
			ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).putInt(packet.buffer.position()).put(packet.buffer.array(), 0, packet.buffer.position());
			out.write(frame);
		}

		/** Handles one packet from the app; false ends the connection. */
		boolean handle(int type, ByteBuffer data) throws IOException {
			synchronized (StandInConsole.this) {
				switch (type) {
				case CONNECT: {
					String appPassword = readLabel(data);
					System.out.println("Stand-in console: connected " + readLabel(data));
					if (!password.isEmpty() && !password.equals(appPassword)) {
						send(new Packet(DISCONNECT));
						return false;
					}
					break;
				}
				case CHANNEL:
					data.getInt();
					channel = data.getInt();
					sendChannel();
					break;
				case CHANNEL_LISTEN: {
					int count = data.getInt() - 1;
					data.getInt();
					if (count == 0) {
						sendChannel();
					} else {
						int[] parameters = new int[count];
						for (int i = 0; i < count; i++)
							parameters[i] = data.getInt();
						sendValues(parameters);
					}
					break;
				}
				case PARAMS_RANGE: {
					Packet packet = new Packet(PARAMS_RANGE).putInt(PARAMETERS.length * 3);
					for (int i = 0; i < PARAMETERS.length; i++)
						packet.putInt(PARAMETERS[i]).putInt(MIN[i]).putInt(MAX[i]);
					send(packet);
					break;
				}
				case PARAMS_ABSOLUTE:
				case PARAMS_DELTA:
				case PARAMS_HOME: {
					int count = type == PARAMS_HOME ? data.getInt() : data.getInt() / 2;
					int[] parameters = new int[count];
					for (int i = 0; i < count; i++) {
						parameters[i] = data.getInt();
						int p = index(parameters[i]);
						int value = type == PARAMS_HOME ? 0 : data.getInt();
						if (p >= 0) {
							int[] current = channelValues();
							value = type == PARAMS_HOME ? HOME[p] : type == PARAMS_DELTA ? current[p] + value : value;
							current[p] = Math.max(MIN[p], Math.min(MAX[p], value));
						}
					}
					sendValues(parameters);
					break;
				}
				case PARAM_MODE_COARSE:
					mode = "coarse";
					break;
				case PARAM_MODE_FINE:
					mode = "fine";
					break;
				case GET_CUES:
					listening = data.getInt() == 2;
					if (listening) {
						firstOffset = data.getInt();
						lastOffset = data.getInt();
						sendCueList();
					}
					break;
				case FOLLOW_ACTIVE_CUE:
					data.getInt();
					boolean follow = data.getInt() == 1;
					if (follow == following)
						return true;
					following = follow;
					sendCueLists();
					break;
				case GO:
					go(activeCue + 1);
					sendCueLists();
					break;
				case STOP:
					fadeEnd = 0;
					sendCueLists();
					break;
				case GOTO_CUE:
				case SELECT_CUE: {
					// With one list the list number is not checked
					data.getInt();
					data.getInt();
					int cue = cueIndex(data.getFloat());
					if (cue < 0)
						break;
					if (type == GOTO_CUE) {
						go(cue);
					} else {
						viewedCue = cue;
						following = false;
					}
					sendCueLists();
					break;
				}
				case NEXT_CUE:
				case LAST_CUE: {
					int base = following ? activeCue : viewedCue;
					viewedCue = Math.max(0, Math.min(CUES.length - 1, base + (type == NEXT_CUE ? 1 : -1)));
					following = false;
					sendCueLists();
					break;
				}
				case HID_EVENT: {
					int event = data.getInt(), id = data.getInt(), value = data.getInt();
					if (event == WHEEL) {
						lastEvent = "Wheel " + id + " " + value;
					} else {
						lastEvent = "Key " + id + (event == BUTTON_DOWN ? " down" : " up");
						if (event == BUTTON_DOWN && id >= 1 && id <= SOFTKEYS.length)
							lastSoftKey = id;
					}
					sendDisplay();
					break;
				}
				}
				return true;
			}
		}

		String readLabel(ByteBuffer data) {
			StringBuilder label = new StringBuilder();
			for (char c = data.getChar(); c != 0; c = data.getChar())
				label.append(c);
			return label.toString();
		}

		void sendChannel() throws IOException {
			Packet packet = new Packet(CHANNEL_LISTEN).putInt(PARAMETERS.length + 1).putInt(channel);
			for (int parameter : PARAMETERS)
				packet.putInt(parameter);
			send(packet);
		}

		void sendValues(int[] parameters) throws IOException {
			Packet packet = new Packet(PARAMS_ABSOLUTE).putInt(parameters.length * 2);
			for (int parameter : parameters) {
				int p = index(parameter);
				packet.putInt(parameter).putInt(p >= 0 ? channelValues()[p] : 0);
			}
			send(packet);
		}

		/**
		 * The cues at offsets firstOffset to lastOffset (both included) from the active cue, or
		 * from the viewed cue when not following; the type byte alone when following and no cue
		 * is active.
		 */
		void sendCueList() {
			synchronized (StandInConsole.this) {
				Packet packet = new Packet(CUE_LIST);
				if (!following || activeCue >= 0) {
					int base = following ? activeCue : viewedCue;
					long now = System.currentTimeMillis();
					Packet cues = new Packet(CUE_LIST);
					int count = 0;
					for (int offset = firstOffset; offset <= lastOffset; offset++) {
						int cue = base + offset;
						if (cue < 0 || cue >= CUES.length)
							continue;
						int remaining = cue != activeCue ? -1 : fadeEnd > now ? (int) (fadeEnd - now) : 0;
						cues.putInt(Float.floatToIntBits(CUES[cue])).putInt(offset).putInt(DURATIONS[cue]).putInt(remaining)
								.put((byte) (cue == MULTI_PART_CUE ? 1 : 0)).putLabel(LABELS[cue]);
						count++;
					}
					packet.putInt(1).putInt(count).buffer.put(cues.buffer.array(), 1, cues.buffer.position() - 1);
				}
				try {
					send(packet);
				} catch (IOException e) {
					listening = false;
				}
			}
		}

		/** Redraws the remote display: channel, mode and last event, then the softkey labels. */
		void sendDisplay() throws IOException {
			Packet packet = new Packet(HID_EVENT)
					.put((byte) 9, (byte) 0x90, (byte) 0, (byte) 0, (byte) 0, (byte) 127, (byte) 40, (byte) 0, (byte) 15, (byte) 0)
					.put((byte) 0xa1, (byte) 0, (byte) 0, (byte) 0xa4, (byte) 0, (byte) 0, (byte) 0xa2, (byte) 15, (byte) 0);
			String[] lines = { "Chan " + channel + " " + mode, lastEvent };
			for (int i = 0; i < lines.length; i++)
				putText(packet.put((byte) 0xa5, (byte) 2, (byte) (12 + 14 * i)), 0, lines[i]);
			for (int i = 0; i < SOFTKEYS.length; i++)
				putText(packet, i + 1, (i + 1 == lastSoftKey ? ">" : "") + SOFTKEYS[i]);
			send(packet.put((byte) 0xa9, (byte) 0, (byte) 0, (byte) 0xa7, (byte) 0, (byte) 0));
		}

		/** A put-unicode-string command: its length, 0x94, the target (0 display, 1-6 softkey), UTF-16LE text. */
		void putText(Packet packet, int target, String text) {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
			packet.put((byte) (2 + bytes.length), (byte) 0x94, (byte) target).put(bytes);
		}
	}
}
