/*
 * Stand-in for the gateway (ZGW) and the control units behind it, a device that is not rebuilt
 * here. It listens on 127.0.0.1 only, HSFZ over TCP 6801 and vehicle identification over UDP 6811,
 * acknowledges each diagnostic message, routes it to three simulated units (0x10, 0x12, 0x40; 0xDF
 * reaches all) and prints each connect, disconnect, request and answer.
 * Run: java stubs/zgw/StandInZgw.java
 */
package zgw;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInZgw implements AutoCloseable {

	static final int TCP_PORT = 6801;
	static final int UDP_PORT = 6811;
	static final String VIN = "WTV00000000000001";
	static final byte FUNCTIONAL = (byte) 0xDF;
	/** reset time in seconds, answered to DID 2501 */
	static final int RESET_TIME_S = 3;
	static final long RESET_BUSY_MS = 1500;

	private final ServerSocket server;
	private final DatagramSocket udp;
	private final Map<Byte, Unit> units = new LinkedHashMap<>();

	private StandInZgw() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(TCP_PORT, 5, loopback);
		udp = new DatagramSocket(UDP_PORT, loopback);
		for (int address : new int[] { 0x10, 0x12, 0x40 }) {
			units.put((byte) address, new Unit((byte) address));
		}
	}

	public static StandInZgw start() throws IOException {
		StandInZgw zgw = new StandInZgw();
		daemon(zgw::accept);
		daemon(zgw::identify);
		System.out.println("stand-in ZGW on 127.0.0.1 TCP " + TCP_PORT + ", UDP " + UDP_PORT);
		return zgw;
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void close() throws IOException {
		server.close();
		udp.close();
		units.values().forEach(u -> u.executor.shutdownNow());
	}

	private void identify() {
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(new byte[64], 64);
				udp.receive(p);
				if (p.getLength() >= 6 && ByteBuffer.wrap(p.getData()).getShort(4) == 0x0011) {
					byte[] answer = frame(0x0011, VIN.getBytes(StandardCharsets.US_ASCII));
					udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
					System.out.println("identification answered to " + p.getSocketAddress());
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				daemon(() -> serve(s));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket s) {
		String peer = s.getRemoteSocketAddress().toString();
		System.out.println("connect " + peer);
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] payload = new byte[in.readInt()];
				int control = in.readUnsignedShort();
				in.readFully(payload);
				if (control != 0x0001 || payload.length < 3) {
					continue;
				}
				System.out.println("request " + hex(payload));
				send(out, 0x0002, Arrays.copyOf(payload, Math.min(payload.length, 5)));
				byte target = payload[1];
				for (Unit u : units.values()) {
					if (target == FUNCTIONAL || target == u.address) {
						u.executor.execute(() -> u.handle(payload, out));
					}
				}
			}
		} catch (IOException e) {
			System.out.println("disconnect " + peer);
		}
	}

	static byte[] frame(int control, byte[] payload) {
		return ByteBuffer.allocate(6 + payload.length).putInt(payload.length).putShort((short) control).put(payload).array();
	}

	static void send(DataOutputStream out, int control, byte[] payload) {
		synchronized (out) {
			try {
				out.write(frame(control, payload));
				out.flush();
			} catch (IOException e) {
				// the tester has gone
			}
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", x));
		}
		return sb.toString();
	}

	/** one simulated control unit: answers one request at a time, computed from its bytes */
	static class Unit {
		final byte address;
		final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		private long busyUntil;

		Unit(byte address) {
			this.address = address;
		}

		void handle(byte[] payload, DataOutputStream out) {
			// a unit in reset answers nothing: what reaches it meanwhile is handled once it is back
			sleep(busyUntil - System.currentTimeMillis());
			byte[] req = Arrays.copyOfRange(payload, 2, payload.length);
			int sid = req[0] & 0xFF;
			boolean suppress = req.length > 1 && (req[1] & 0x80) != 0 && "10 11 19 28 31 3E 85".contains(String.format("%02X", sid));
			if (sid == 0x31 && req.length > 3 && (req[2] & 0xFF) == 0xFF && req[3] == 0x01) {
				answer(payload[0], out, new byte[] { 0x7F, 0x31, 0x78 });
				sleep(1000);
			}
			byte[] resp = respond(req);
			if (sid == 0x11 && resp[0] == 0x51) {
				busyUntil = System.currentTimeMillis() + RESET_BUSY_MS;
			}
			// Negative responses go out for the functional address 0xDF as well. Under ISO
			// 14229-1, a functionally addressed request that would get NRC 0x11, 0x12, 0x31, 0x7E
			// or 0x7F gets no answer.
			if (!suppress || resp[0] == 0x7F) {
				answer(payload[0], out, resp);
			}
		}

		private byte[] respond(byte[] req) {
			int sid = req[0] & 0xFF;
			byte sub = req.length > 1 ? req[1] : 0;
			switch (sid) {
			// Accepts any session and keeps no session state. Under ISO 14229-1, a unit enters the
			// session, and that session governs which services it accepts later.
			case 0x10:
				// P2 50 ms, P2* 5000 ms (sent in 10 ms steps)
				return new byte[] { 0x50, sub, 0x00, 0x32, 0x01, (byte) 0xF4 };
			case 0x11:
				return new byte[] { 0x51, sub };
			case 0x3E:
				return new byte[] { 0x7E, sub };
			case 0x22:
				int did = req.length > 2 ? (req[1] & 0xFF) << 8 | req[2] & 0xFF : -1;
				if (did == 0xF190) {
					return concat(new byte[] { 0x62, (byte) 0xF1, (byte) 0x90 }, VIN.getBytes(StandardCharsets.US_ASCII));
				} else if (did == 0x2501) {
					return new byte[] { 0x62, 0x25, 0x01, 0x00, RESET_TIME_S };
				}
				return new byte[] { 0x7F, 0x22, 0x31 };
			case 0x19:
				if (sub == 0x02 && req.length > 2) {
					// one stored DTC 80 xx 01 with status 09, listed when the mask selects it
					byte mask = req[2];
					return (0x09 & mask) != 0 ? new byte[] { 0x59, 0x02, (byte) 0xFF, (byte) 0x80, address, 0x01, 0x09 }
							: new byte[] { 0x59, 0x02, (byte) 0xFF };
				}
				return new byte[] { 0x7F, 0x19, 0x12 };
			case 0x31:
				return req.length > 3 ? concat(new byte[] { 0x71 }, Arrays.copyOfRange(req, 1, 4)) : new byte[] { 0x7F, 0x31, 0x13 };
			case 0x85:
				return new byte[] { (byte) 0xC5, sub };
			case 0x28:
				return new byte[] { 0x68, sub };
			case 0x37:
				return new byte[] { 0x77 };
			default:
				return new byte[] { 0x7F, req[0], 0x11 };
			}
		}

		private void answer(byte tester, DataOutputStream out, byte[] data) {
			byte[] payload = concat(new byte[] { address, tester }, data);
			System.out.println("answer  " + hex(payload));
			send(out, 0x0001, payload);
		}

		private static byte[] concat(byte[] a, byte[] b) {
			byte[] c = Arrays.copyOf(a, a.length + b.length);
			System.arraycopy(b, 0, c, a.length, b.length);
			return c;
		}

		private static void sleep(long ms) {
			try {
				Thread.sleep(Math.max(0, ms));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
