/*
 * Stand-in for zcore.utilities.ScribeServiceClient, the client of the Scribe log server, which
 * can't be had here. It sends each record as one line "category<TAB>message" over TCP, so any
 * TCP listener receives it. The pool settings are part of the instance's key only.
 */
package zcore.utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScribeServiceClient {
	private static final Map<String, ScribeServiceClient> _instance = new ConcurrentHashMap<>();

	private final String mHost;
	private final int mPort;
	private final String sHost;
	private final int sPort;
	private final int timeout;

	private ScribeServiceClient(String mHost, int mPort, String sHost, int sPort, int timeout) {
		this.mHost = mHost;
		this.mPort = mPort;
		this.sHost = sHost;
		this.sPort = sPort;
		this.timeout = timeout;
	}

	// one client per setting set
	public static ScribeServiceClient getInstance(String mHost, int mPort, String sHost, int sPort, int maxCons, int maxConsPerHost, int initCons, int timeout) {
		String key = mHost + ":" + mPort + "|" + sHost + ":" + sPort + "|" + maxCons + "|" + maxConsPerHost + "|" + initCons + "|" + timeout;
		return _instance.computeIfAbsent(key, k -> new ScribeServiceClient(mHost, mPort, sHost, sPort, timeout));
	}

	// to the master, or to the slave when the master can't be reached; throws when neither can
	public void writeLog2(String category, String message) throws IOException {
		byte[] line = (category + "\t" + message + "\n").getBytes(StandardCharsets.UTF_8);
		try {
			send(mHost, mPort, line);
		} catch (IOException ex) {
			send(sHost, sPort, line);
		}
	}

	private void send(String host, int port, byte[] line) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeout);
			OutputStream output = socket.getOutputStream();
			output.write(line);
			output.flush();
		}
	}
}
