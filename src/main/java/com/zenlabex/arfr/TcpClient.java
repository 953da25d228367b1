/*
 * Runs a client for a length-prefixed binary protocol over a TCP connection to a lighting console
 * on port 3031. getPacket reads one framed packet, and decodePacket uses its first byte to pick an
 * EnumPacketType; it then updates the shared parameter and cue state and returns a status string
 * for the caller. Outgoing packets are built by createPacket, filled with little-endian ints
 * through packIntInData and written by sendPacket. The flags waitingForParameters, needRangeInfo
 * and inPlaybackList are set when a request goes out and read when its reply is decoded, so each
 * reply can trigger a follow-up request.
 */
package com.zenlabex.arfr;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class TcpClient {
	/**
	 * Each constant's ordinal is the type byte on the wire: createPacket writes ordinal() and
	 * decodePacket indexes values() with the received byte, so reordering or inserting constants
	 * changes the protocol.
	 */
	public static enum EnumPacketType
	{
		PACKET_UNKNOWN,
		PACKET_HID_EVENT, 
		PACKET_CONNECT, 
		PACKET_DISCONNECT, 
		PACKET_CHANNEL_LISTEN, 
		PACKET_PARAMS_ABSOLUTE, 
		PACKET_PARAMS_DELTA, 
		PACKET_PARAM_MODE_COARSE, 
		PACKET_PARAM_MODE_FINE, 
		PACKET_CHANNEL, 
		PACKET_NEXT, 
		PACKET_LAST, 
		PACKET_FLIP, 
		PACKET_PARAMS_HOME, 
		PACKET_PARAMS_MIN, 
		PACKET_PARAMS_MAX, 
		PACKET_GET_CUES, 
		PACKET_CUE_LIST, 
		PACKET_STOP, 
		PACKET_GO, 
		PACKET_GOTO_CUE, 
		PACKET_NEXT_CUE, 
		PACKET_LAST_CUE, 
		PACKET_SELECT_CUE, 
		PACKET_FOLLOW_ACTIVE_CUE, 
		PACKET_PARAMS_RANGE,
		PACKET_HEARTBEAT
	}
	
	/**
	 * One row of a cue list decoded from a PACKET_CUE_LIST reply; placeholder rows made during
	 * calibration use remainingTime -1.
	 */
	class CueInfo {
		float cueNumber;
		int offset;
		int duration;
		int remainingTime;
		int multiPart;
		String cueLabel;
	}
	
	/**
	 * Per-parameter state kept in currentParameterInfo under its parameter number; the 0..255
	 * range is a default until a PACKET_PARAMS_RANGE reply overwrites it, and skipConsoleUpdates
	 * makes updateCurrentParameterValues leave currentValue alone.
	 */
	class ParameterInfo {
		ParameterInfo(int parameter) {
			parameterNumber=parameter;
			minValue=0;
			maxValue=255;
			currentValue = 0;
			skipConsoleUpdates = false;
		}
		int parameterNumber;
		int minValue;
		int maxValue;
		int currentValue;
		boolean skipConsoleUpdates;
	}
	
	/**
	 * Parameter numbers written into the pan/tilt and hue/saturation request payloads.
	 */
	public static final int parameterPan = 2;
	public static final int parameterTilt = 3;
	public static final int parameterHue = 7;
	public static final int parameterSaturation = 8;
	
	public boolean connected = false;
	protected Socket socket;
	protected OutputStream outputStream;
	String ipAddress;
	/**
	 * Length of the little-endian size prefix; the size it carries counts the type byte and
	 * payload but not the prefix itself.
	 */
	final int packetHeaderSize = 4;
	protected DataInputStream inputStream;
	public int currentCueList;
	/**
	 * Replaced as a whole by each PACKET_CUE_LIST reply, and set to null when an empty playback
	 * list arrives.
	 */
	public CueInfo[] currentCueInfo;
	public Map<Integer, String> parameterNames = new HashMap<Integer, String>();
	public Map<Integer, ParameterInfo> currentParameterInfo = new HashMap<Integer, ParameterInfo>();
	
	private Rfr owner;

	/**
	 * Rebuilds the map from scratch, so earlier values, ranges and skip flags are dropped and
	 * every listed number gets fresh defaults; duplicate numbers collapse into one entry. The same
	 * array reference is handed to EncoderTab.
	 */
	public void updateCurrentParameterNumbers(int[] l) {
		currentParameterInfo.clear();
		EncoderTab.parameterNumberForIndex = l;
		for (int i=0;i<l.length;i++) {
			currentParameterInfo.put(l[i], new ParameterInfo(l[i]));
		}
	}
	
	/**
	 * info holds (number, value) pairs and numInfo counts ints, so numInfo/2 pairs are read and a
	 * trailing odd int is ignored; numbers not already in the map are skipped. Example: numInfo 4,
	 * info {2,100,3,50} sets pan to 100 and tilt to 50.
	 */
	public void updateCurrentParameterValues(int numInfo, int[] info) {
		for (int i=0;i<numInfo/2;i++) {
			int parameterNumber = info[i*2];
			ParameterInfo pi = currentParameterInfo.get(parameterNumber);

			if (pi != null) {
				if (!pi.skipConsoleUpdates) {
					pi.currentValue = info[i*2+1];
					currentParameterInfo.put(parameterNumber, pi);
				} else {
					Log.d("Rfr", "Param update skipped");
				}
			}
		}
	}
	
	/**
	 * Only loads parameter names; connectToServer must succeed before any send or getPacket does
	 * anything useful.
	 */
	public TcpClient(Rfr owner, String ip) {
		this.owner = owner;
		this.ipAddress = ip;
		
		readParameterNames();
	}
	
	/**
	 * Opens a blocking socket and wraps both streams; every IOException is printed and turned into
	 * a false return.
	 */
	public boolean connectToServer() {
		boolean returnValue = false;
    	try {
			socket = new Socket(ipAddress, 3031);
			outputStream = socket.getOutputStream();
			inputStream = new DataInputStream(socket.getInputStream());
			returnValue = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}			
		return returnValue;
	}
	
	/**
	 * Needs a socket from connectToServer, since socket is dereferenced directly; closing the
	 * socket also closes its streams.
	 */
	public void disconnectFromServer() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Set on the main thread before a request goes out, read on the network thread with its answer
	private boolean needRangeInfo = false;
	/**
	 * Set by sendSelectChannel and sendChannelListenAll; the next PACKET_CHANNEL_LISTEN reply
	 * echoes its parameter list back and clears it.
	 */
	private volatile boolean waitingForParameters = false;
	/**
	 * Decides what an empty PACKET_CUE_LIST means: sendPlaybackListListen sets it and
	 * sendCueListListen clears it.
	 */
	private volatile boolean inPlaybackList = false;
	
	/**
	 * Blocks until a whole packet arrives and returns its body without the size prefix, so byte 0
	 * is the type byte; a closed stream ends in an EOFException.
	 */
	public byte[] getPacket() throws IOException {
		byte[] packetSizeBuffer = new byte[packetHeaderSize];
		inputStream.readFully(packetSizeBuffer, 0, packetHeaderSize);
		
		int packetSize = 0;
		// Walks the prefix from byte 3 down to byte 0, so byte 0 ends up least significant.
		// Example: {0x0D,0,0,0} gives 13.
		for (int i=0;i<packetHeaderSize;i++) {
			packetSize *= 256;
			packetSize += packetSizeBuffer[3-i] & 0xff;
		}

		// A last prefix byte of 0x80 or more overflows into a negative int, which is rejected
		// here.
		if (packetSize < 0) {
			throw new IOException("Invalid packet size: " + packetSize);
		}

		// Read in chunks so the buffer only grows with data actually received
		ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream(Math.min(packetSize, 8192));
		byte[] chunk = new byte[8192];
		int remaining = packetSize;
		while (remaining > 0) {
			// read may return fewer bytes than asked for, so the loop keeps going until remaining
			// reaches zero; a size of 0 gives an empty array.
			int read = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (read < 0) {
				throw new EOFException();
			}
			packetBuffer.write(chunk, 0, read);
			remaining -= read;
		}
		
		return packetBuffer.toByteArray();
	}
	
	/**
	 * Returns a status string for the caller, or null when there is nothing to report; some cases
	 * also send follow-up requests on the same socket.
	 */
	public String decodePacket(byte[] packet) {
		String returnValue = null;

		EnumPacketType packetType = null; 
		try {
			// packet[0] is a signed byte, so a negative type, a type past the last constant or an
			// empty array all throw here and are caught below.
			packetType = EnumPacketType.values()[packet[0]];
		} catch (RuntimeException e) {
			// An empty packet or an unknown type is skipped
			e.printStackTrace();
			return returnValue;
		}
		
		switch (packetType)
		{
		case PACKET_HID_EVENT: {
			// Busy-waits on this thread without sleeping until the owner reports its tabs exist,
			// because the event is handed to rfrTab's display.
			while (!owner.tabsCreated) {
				//spin
			}
			returnValue = owner.rfrTab.rfrDisplay.processHIDEvent(packet, 1);
			break;
		}
		case PACKET_CONNECT:
			try {
				Log.d("Rfr", "connect");
				{
					String consoleName = new String();
					
					// The console name starts at byte 2, with byte 1 skipped, and is read as
					// UTF-16 with the high byte first; it ends at a pair of zero bytes.
					for (int i=2;packet[i] != 0 || packet[i+1] != 0;i+=2) {
						char nc = (char)(packet[i] * 256 + packet[i+1]);
						consoleName += nc;
					}				
					if (consoleName.startsWith("Eos") || consoleName.startsWith("Ion") || consoleName.startsWith("Element")) {
						owner.setEos(true);
					}
					
					// Everything after the first '.' is taken as the version. Example: "Eos.2.0"
					// gives "2.0".
					int versionNumber = consoleName.indexOf('.');
					if (versionNumber >= 0) {
						String versionString = consoleName.substring(versionNumber + 1);
						owner.setConsoleVersion(versionString);
					}
					
					// Identity string sent back in the connect reply: the "aRfr:" prefix, the
					// device model, a dot and the app version.
					String rfrString = "aRfr:" + Build.MODEL + "." + aRfr.versionNumber;
					if (owner.eos) {
						// The stored password is sent only to consoles detected as Eos-family;
						// makeConnect also selects channel 1.
						makeConnect(owner.consolePassword, rfrString);
						owner.rfrTab.rfrDisplay.setScaleFactors(2.5f, 2.3f);
					} else {
						makeConnect("", rfrString);
					}
					connected = true;
					// Sends a full press and release of button 20 once the connect reply has been
					// sent.
					sendButton(20, true);
					sendButton(20, false);
					returnValue = "Status Connected";
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			break;
		case PACKET_DISCONNECT:
			returnValue = "Status Disconnected";
			break;
		case PACKET_CHANNEL_LISTEN: {
			// The item count includes the channel, so the parameter array holds numItems-1
			// entries. Layout: count at byte 1, channel at byte 5, parameters from byte 9.
			// Example: count 3 means channel 12, then parameters at 9 and 13.
			int numItems = unpackIntFromData(packet, 1);
			int channel = unpackIntFromData(packet, 5);
			int[] parameterInfo = new int[numItems - 1];
			for (int i=1, j=0;i<numItems;i++, j++) {
				parameterInfo[j] = unpackIntFromData(packet, 5 + i * 4);
			}
			updateCurrentParameterNumbers(parameterInfo);
			returnValue = "Update Channel " + channel;
			Log.d("Rfr", "channel listen");
			if (waitingForParameters) {
				sendChannelListenParameterList(parameterInfo);
				waitingForParameters = false;
			}
			// Defers the range request until the next PACKET_PARAMS_ABSOLUTE reply.
			needRangeInfo = true;
			break;
		}
		case PACKET_PARAMS_ABSOLUTE: {
			// numItems counts ints (two per parameter), which matches what
			// updateCurrentParameterValues expects.
			int numItems = unpackIntFromData(packet, 1);
			int[] parameterInfo = new int[numItems];
			for (int i=0;i<numItems;i++) {
				parameterInfo[i] = unpackIntFromData(packet, 5 + i * 4);
			}
			updateCurrentParameterValues(numItems, parameterInfo);
			Log.d("Rfr", "params absolute");
			returnValue = "Update Parameters";
			if (needRangeInfo) {
				sendParamsRange();
				needRangeInfo = false;
			}
			break;
		}
		case PACKET_CUE_LIST: {
			
			// A one-byte packet carries only its type. In playback mode it switches the console to
			// follow the active cue and clears the list; otherwise it asks for the next cue.
			if (packet.length == 1) { //Empty packet
				if (inPlaybackList) {
					sendFollowActiveCue(true);
					currentCueInfo = null;
					returnValue = "Update CueList";
				} else {
					sendCueListNext();
				}
			} else {			
				int cueList = unpackIntFromData(packet, 1);
				currentCueList = cueList;
				// -1 means the display rows have not been measured yet, so 30 placeholder rows are
				// shown and only the cue list number is read from the packet.
				if (owner.maxItemInCueList == -1) {
					int numberOfCalibrationRows = 30;
					currentCueInfo = new CueInfo[numberOfCalibrationRows];
					for (int i=0;i<numberOfCalibrationRows;i++) {
						currentCueInfo[i] = new CueInfo();
						currentCueInfo[i].cueNumber = 0f;
						currentCueInfo[i].offset = 0;
						currentCueInfo[i].duration = 0;
						currentCueInfo[i].remainingTime = -1;
						currentCueInfo[i].multiPart = 0;
						currentCueInfo[i].cueLabel = "";
						if (i==0) {
							currentCueInfo[i].cueLabel = "Calibrating...";
						}
					}
				} else {
					// Each record has 17 fixed bytes (float cue, int offset, duration,
					// remainingTime, one multiPart byte), then a UTF-16LE label with a 2-byte
					// terminator. Example: label "A1" makes the record 17+4+2 = 23 bytes.
					int numberOfItems = unpackIntFromData(packet, 5);
					int packetLocation = 9;
					currentCueInfo = new CueInfo[numberOfItems];
					for (int i=0;i<numberOfItems;i++) {
						currentCueInfo[i] = new CueInfo();
						currentCueInfo[i].cueNumber = unpackFloatFromData(packet, packetLocation);
						packetLocation+=4;
						currentCueInfo[i].offset = unpackIntFromData(packet, packetLocation);
						packetLocation+=4;
						currentCueInfo[i].duration = unpackIntFromData(packet, packetLocation);
						packetLocation+=4;
						currentCueInfo[i].remainingTime = unpackIntFromData(packet, packetLocation);		
						packetLocation+=4;
						currentCueInfo[i].multiPart = unpackByteFromData(packet, packetLocation);
						packetLocation+=1;
						currentCueInfo[i].cueLabel = unpackStringFromData(packet, packetLocation);
						// The step is worked out from the decoded label's length, which must equal
						// the number of 2-byte units read before the terminator.
						packetLocation+=currentCueInfo[i].cueLabel.length()*2+2;
					}
				}
				Log.d("Rfr", "cue list");
				returnValue = "Update CueList";
			}
			break;
		}
		case PACKET_PARAMS_RANGE:{
			// numItems counts ints in (number, min, max) triples, and leftover ints are ignored.
			// Unlike updateCurrentParameterValues, unknown numbers are added as new entries here.
			int numItems = unpackIntFromData(packet, 1);
			int j = 5;
			for (int i=0;i<numItems/3;i++) {
				int parameterNumber = unpackIntFromData(packet, j);
				j+=4;
				int minValue = unpackIntFromData(packet, j);
				j+=4;
				int maxValue = unpackIntFromData(packet, j);
				j+=4;
				
				ParameterInfo pi;
				if (currentParameterInfo.containsKey(parameterNumber)) {
					pi = currentParameterInfo.get(parameterNumber);					
				} else {
					pi = new ParameterInfo(parameterNumber);
				}
				pi.parameterNumber = parameterNumber;
				pi.minValue = minValue;
				pi.maxValue = maxValue;
				currentParameterInfo.put(parameterNumber, pi);				
			}
			Log.d("Rfr", "params range");
			returnValue = "Update Parameters";
			break;
		}
		case PACKET_HEARTBEAT:
			//Ignore
			break;
		default:
			Log.d("Rfr", "Packet received: " + packetType);
			break;
		}
		return returnValue;				
	}
	
	/**
	 * Writes n little-endian at an absolute offset; used for the size prefix.
	 */
	public void packIntInHeader(int n, byte[] data, int offset) {
		data[0 + offset] = (byte)(n & 0xff);
		data[1 + offset] = (byte)((n & 0xff00) >> 8);
		data[2 + offset] = (byte)((n & 0xff0000) >> 16);
		// The right shift sign-extends, but the cast to byte keeps only the low 8 bits, so the top
		// byte is still correct.
		data[3 + offset] = (byte)((n & 0xff000000) >> 24);		
	}

	/**
	 * offset is relative to byte 5, just past the prefix and type byte, so offset 0 is the first
	 * payload int.
	 */
	public void packIntInData(int n, byte[] data, int offset) {
		int dataOffset = 5;
		data[dataOffset + 0 + offset] = (byte)(n & 0xff);
		data[dataOffset + 1 + offset] = (byte)((n & 0xff00) >> 8);
		data[dataOffset + 2 + offset] = (byte)((n & 0xff0000) >> 16);
		data[dataOffset + 3 + offset] = (byte)((n & 0xff000000) >> 24);
	}

	public int unpackByteFromData(byte[] data, int offset) {
		return data[offset] & 0xff;
	}

	/**
	 * Reads a little-endian signed int; an overrun is only logged, and the array access still
	 * throws once any of the four bytes lies past the end.
	 */
	public int unpackIntFromData(byte[] data, int offset) {
		if (offset >= data.length) {
			Log.d("Rfr", "Overrun");
		}
		return ((data[offset+0] & 0xff) + ((data[offset+1] & 0xff) << 8) + ((data[offset+2] & 0xff) << 16) + ((data[offset+3] & 0xff) << 24));
	}

	/**
	 * Rebuilds the IEEE bits in little-endian order, matching how the senders pack
	 * Float.floatToRawIntBits through packIntInData.
	 */
	public float unpackFloatFromData(byte[] data, int offset) {
		int intBits = 0;
		int i = 0;
		for (int shift=0;shift<32;shift+=8) {
			intBits |= (data[offset + i] & 0xff) << shift;
			i+=1;
		}
		return Float.intBitsToFloat(intBits);
	}

	/**
	 * Decodes UTF-16LE in 2-byte steps until a zero pair; if no terminator comes before the end of
	 * the array, the loop throws.
	 */
	public String unpackStringFromData(byte[] data, int offset) {
		String string = new String();
		for (int i=offset;data[i] != 0 || data[i+1] != 0; i += 2) {
			char nc = (char)((data[i+1] & 0xff) * 256 + (data[i] & 0xff));
			string += nc;
		}
		
		return string;
	}
	
	/**
	 * paddedSize is the payload size after the type byte. Example: paddedSize 8 gives a 13-byte
	 * array whose prefix holds 9.
	 */
	public byte[] createPacket(EnumPacketType packetType, int paddedSize) {
		int packetSize = packetHeaderSize + paddedSize + 1 /*for packet type*/;
		byte[] data = new byte[packetSize];
		packIntInHeader(packetSize - packetHeaderSize, data, 0);
		data[packetHeaderSize + 0] = (byte)packetType.ordinal();
		for (int i = packetHeaderSize + 1;i < packetSize; i++) {
			data[i] = (byte)0;
		}
		return data;
	}

	/**
	 * Does nothing before a connection exists; write errors are printed rather than thrown, so
	 * callers cannot tell that a send failed.
	 */
	public void sendPacket(byte[] data) {
		if (outputStream != null) {
			try {
				outputStream.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Payload is a count of 1 followed by the channel; the flag is set before sending so the reply
	 * always finds it set.
	 */
	public void sendSelectChannel(int channel) {
		byte[] data = createPacket(EnumPacketType.PACKET_CHANNEL, 8);
		packIntInData(1, data, 0);
		packIntInData(channel, data, 4);
		
		waitingForParameters = true;
		sendPacket(data);
	}
	
	/**
	 * Same shape as sendSelectChannel, but with value 0 and type PACKET_CHANNEL_LISTEN.
	 */
	public void sendChannelListenAll() {
		byte[] data = createPacket(EnumPacketType.PACKET_CHANNEL_LISTEN, 8);
		packIntInData(1, data, 0);
		packIntInData(0, data, 4);
		waitingForParameters = true;
		sendPacket(data);
	}
	
	/**
	 * A count of 3 covers a leading 0 followed by two parameter numbers, the same layout as the
	 * PACKET_CHANNEL_LISTEN reply, whose first item is the channel.
	 */
	public void sendChannelListenPanTilt() {
		byte[] data = createPacket(EnumPacketType.PACKET_CHANNEL_LISTEN, 16);
		packIntInData(3, data, 0);
		packIntInData(0, data, 4);
		packIntInData(parameterPan, data, 8);
		packIntInData(parameterTilt, data, 12);
		sendPacket(data);
	}

	public void sendChannelListenHueSat() {
		byte[] data = createPacket(EnumPacketType.PACKET_CHANNEL_LISTEN, 16);
		packIntInData(3, data, 0);
		packIntInData(0, data, 4);
		packIntInData(parameterHue, data, 8);
		packIntInData(parameterSaturation, data, 12);
		sendPacket(data);
	}
	
	/**
	 * The count is parameters plus the leading 0 slot. Example: {2,3} gives a 16-byte payload
	 * {3,0,2,3}.
	 */
	public void sendChannelListenParameterList(int parameterList[]) {
		int parameterCount = parameterList.length;
		byte[] data = createPacket(EnumPacketType.PACKET_CHANNEL_LISTEN, (parameterCount + 2) * 4);
		packIntInData(parameterCount + 1, data, 0);
		packIntInData(0, data, 4);
		for (int i=0;i<parameterCount;i++) {
			packIntInData(parameterList[i], data, i*4+8);
		}
		sendPacket(data);
	}

	public void sendFollowActiveCue(boolean active) {
		byte[] data = createPacket(EnumPacketType.PACKET_FOLLOW_ACTIVE_CUE, 8);
		packIntInData(1, data, 0);
		packIntInData(active?1:0, data, 4);
		sendPacket(data);		
	}
	
	/**
	 * A PACKET_GET_CUES request with a count of 0.
	 */
	public void sendStopListenToCues() {
		byte[] data = createPacket(EnumPacketType.PACKET_GET_CUES, 4);
		packIntInData(0, data, 0);
		sendPacket(data);
	}
	
	/**
	 * Asks for numberOfItems cues starting at relative index -2. Example: maxItemInCueList 15 asks
	 * for 12.
	 */
	public void sendPlaybackListListen() {
		int numberOfItems = 0;
		int cue0 = -2;

		if (owner.maxItemInCueList == -1) {
			//Defaulting to 20 initially as we don't know where 'here' is;
			//but will get calibrated afterwards.
			numberOfItems = 20;
		} else {
			numberOfItems = owner.maxItemInCueList - 3;
		}
		
		byte[] data = createPacket(EnumPacketType.PACKET_GET_CUES, 12);
		packIntInData(2, data, 0);
		packIntInData(cue0, data, 4);
		packIntInData(numberOfItems, data, 8);
		inPlaybackList = true;
		sendPacket(data);
	}

	public void sendCueListListen() {
		int numberOfItems = 0;
		int cue0 = -2;

		if (owner.maxItemInCueList == -1) {
			//Defaulting to 20 initially as we don't know where 'here' is;
			//but will get calibrated afterwards.
			numberOfItems = 20;
		} else {
			numberOfItems = owner.maxItemInCueList - 3;
		}
		
		// On Eos-family consoles with a measured size, the window is split evenly around the
		// current cue. Example: maxItemInCueList 11 gives 5 items starting at -5.
		if (owner.eos && owner.maxItemInCueList != -1 && owner.maxItemInCueList > 1) {
			numberOfItems = (owner.maxItemInCueList - 1) / 2;
			cue0 = -numberOfItems;
		}
		
		byte[] data = createPacket(EnumPacketType.PACKET_GET_CUES, 12);
		packIntInData(2, data, 0);
		packIntInData(cue0, data, 4);
		packIntInData(numberOfItems, data, 8);
		inPlaybackList = false;
		sendPacket(data);
	}
	
	public void sendSelectCue(int cueList, float cueNumber) {
		byte[] data = createPacket(EnumPacketType.PACKET_SELECT_CUE, 12);
		packIntInData(2, data, 0);
		packIntInData(cueList, data, 4);
		// The cue number goes out as its raw float bits, which unpackFloatFromData decodes the
		// same way.
		packIntInData(Float.floatToRawIntBits(cueNumber), data, 8);
		sendPacket(data);
		
	}
	public void sendCueListNext() {
		byte[] data = createPacket(EnumPacketType.PACKET_NEXT_CUE, 0);
		sendPacket(data);
	}

	public void sendCueListLast() {
		byte[] data = createPacket(EnumPacketType.PACKET_LAST_CUE, 0);
		sendPacket(data);
	}

	public void sendPanTiltParamsAbsolute(int panValue, int tiltValue) {
		// The 20-byte payload holds a count of 4 and then two (parameter, value) pairs; the delta
		// and hue/saturation senders below use the same layout.
		byte[] data = createPacket(EnumPacketType.PACKET_PARAMS_ABSOLUTE, 8 + 4 + 8);
		packIntInData(4, data, 0);
		packIntInData(parameterPan, data, 4);
		packIntInData(panValue, data, 8);
		packIntInData(parameterTilt, data, 12);
		packIntInData(tiltValue, data, 16);
		sendPacket(data);
	}
	
	public void sendPanTiltParamsDelta(int panValue, int tiltValue) {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAMS_DELTA, 8 + 4 + 8);
		packIntInData(4, data, 0);
		packIntInData(parameterPan, data, 4);
		packIntInData(panValue, data, 8);
		packIntInData(parameterTilt, data, 12);
		packIntInData(tiltValue, data, 16);
		sendPacket(data);
		Log.d("Rfr", "P/T Change: " +panValue + " "+tiltValue);
	}

	public void sendHueSatParamsAbsolute(int hueValue, int saturationValue) {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAMS_ABSOLUTE, 8 + 4 + 8);
		packIntInData(4, data, 0);
		packIntInData(parameterHue, data, 4);
		packIntInData(hueValue, data, 8);
		packIntInData(parameterSaturation, data, 12);
		packIntInData(saturationValue, data, 16);
		sendPacket(data);
	}
	
	public void sendParamAbsolute(int parameterNumber, int parameterValue) {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAMS_ABSOLUTE, 8 + 4);
		packIntInData(2, data, 0);
		packIntInData(parameterNumber, data, 4);
		packIntInData(parameterValue, data, 8);
		sendPacket(data);
	}

	public void sendParamDelta(int parameterNumber, int parameterValue) {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAMS_DELTA, 8 + 4);
		packIntInData(2, data, 0);
		packIntInData(parameterNumber, data, 4);
		packIntInData(parameterValue, data, 8);
		sendPacket(data);
	}

	public void sendParamHome(int parameterNumber) {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAMS_HOME, 4 + 4);
		packIntInData(1, data, 0);
		packIntInData(parameterNumber, data, 4);
		sendPacket(data);
	}

	public void sendParamsRange() {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAMS_RANGE, 0);
		sendPacket(data);		
	}

	public void sendCoarseMode() {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAM_MODE_COARSE, 0);
		sendPacket(data);
	}
	
	public void sendFineMode() {
		byte[] data = createPacket(EnumPacketType.PACKET_PARAM_MODE_FINE, 0);
		sendPacket(data);
	}
	
	/**
	 * The ordinals are written as the first payload int of PACKET_HID_EVENT packets by sendButton
	 * and sendWheel, so their order is part of the protocol.
	 */
	public enum HID_EVENT_TYPE {
		HIDE_NOEVENT,
		HIDE_ONLINE,
		HIDE_OFFLINE,
		HIDE_DRAW_BOX,
		HIDE_DRAW_LINE,
		HIDE_BITMAP,
		HIDE_BUTTON_DOWN,
		HIDE_BUTTON_UP,
		HIDE_WHEEL_MOVE,
		HIDE_SCREEN_UPDATE,
		HIDE_SETUP_VIEWPORT,
		HIDE_SELECT_VIEWPORT,
		HIDE_SET_COLOR,
		HIDE_BATTERY_STATUS,
		HIDE_CONNECT,
		HIDE_DISCONNECT,
		HIDE_IO_BUTTON_PRESS,
		HIDE_MIDI_INPUT,
		HIDE_APN_INPUT,
		HIDE_DMX_OUTPUT,
		HIDE_MIDI_OUTPUT,
		HIDE_APN_OUTPUT,
		HIDE_PORT_SPEED,
		HIDE_ICON,
		HIDE_DRAW_BATTERY,
		HIDE_DRAW_SOFTKEY_GRID,
		HIDE_UNICODE,
		HIDE_SETUP_SOFTKEYS,
		HIDE_SOFTKEY_TEXT,
		HIDE_SET_FONT,
		HIDE_FLUSH
	}
	
	/**
	 * Payload is the event type, the button number and a fixed 1.
	 */
	public void sendButton(int button, boolean buttonDown) {
		byte[] data = createPacket(EnumPacketType.PACKET_HID_EVENT, 4 + 4 + 4);
		packIntInData(buttonDown?HID_EVENT_TYPE.HIDE_BUTTON_DOWN.ordinal():HID_EVENT_TYPE.HIDE_BUTTON_UP.ordinal(), data, 0);
		packIntInData(button, data, 4);
		packIntInData(1, data, 8);
		sendPacket(data);
	}
	
	public void sendWheel(int knob, int value) {
		byte[] data = createPacket(EnumPacketType.PACKET_HID_EVENT, 4 + 4 + 4);
		packIntInData(HID_EVENT_TYPE.HIDE_WHEEL_MOVE.ordinal(), data, 0);
		packIntInData(knob, data, 4);
		packIntInData(value, data, 8);
		sendPacket(data);
	}

	public void sendGo() {
		byte[] data = createPacket(EnumPacketType.PACKET_GO, 0);
		sendPacket(data);
	}
	public void sendStop() {
		byte[] data = createPacket(EnumPacketType.PACKET_STOP, 0);
		sendPacket(data);
	}
	
	public void sendGoto(int cuelist, float cue) {
		byte[] data = createPacket(EnumPacketType.PACKET_GOTO_CUE, 12);
		packIntInData(2, data, 0);
		packIntInData(cuelist, data, 4);
		packIntInData(Float.floatToRawIntBits(cue), data, 8);
		sendPacket(data);		
	}
	
	/**
	 * The payload holds both strings with their terminators, at two bytes per char. Example:
	 * password "" and version "ab" give (0+1)*2+(2+1)*2 = 8 bytes. Writing starts at j = 5, after
	 * the prefix and type byte.
	 */
	public void makeConnect(String password, String version) {
		int passwordLength = password.length();
		int versionLength = version.length();
		byte[] data = createPacket(EnumPacketType.PACKET_CONNECT, (passwordLength + 1) * 2 + (versionLength + 1) * 2);
		int i = 0;
		int j = 5;
		if (data.length > 0){
			// Both strings are sent as null-terminated UTF-16LE
			for (i=0;i<passwordLength;i++) {
				data[j++] = (byte)(password.charAt(i) & 0xff);
				data[j++] = (byte)((password.charAt(i) & 0xff00) >> 8);
			}
			data[j++] = 0;
			data[j++] = 0;
			for (i=0;i<versionLength;i++) {
				data[j++] = (byte)(version.charAt(i) & 0xff);
				data[j++] = (byte)((version.charAt(i) & 0xff00) >> 8);
			}
			data[j++] = 0;
			data[j++] = 0;
		}
		sendPacket(data);
		// Selecting channel 1 sets waitingForParameters, so the console's channel-listen reply is
		// echoed back.
		sendSelectChannel(1);
	}
	
	/**
	 * Splits each line on single spaces and maps field 1, parsed as an int, to field 3; the first
	 * bad line stops the loop, and entries read before it are kept.
	 */
	public void readParameterNames() {
		try {
			InputStream fstream = owner.getResources().openRawResource(R.raw.parameters);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
		while ((strLine = br.readLine()) != null)   {
		    String[] items =  strLine.split(" ");
		    parameterNames.put(Integer.parseInt(items[1]), items[3]);
		}
		in.close();
    }catch (Exception e){
	      System.err.println("Error: " + e.getMessage());
	    }
	}
			
}
