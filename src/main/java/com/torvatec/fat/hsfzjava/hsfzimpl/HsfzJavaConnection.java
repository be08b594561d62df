/*
 * One HSFZ connection to the gateway: a TCP socket and a reader thread. Every message is a 4-byte
 * big-endian payload length, a 2-byte control word and the payload. The reader answers alive
 * checks, drops acknowledges, logs the gateway's error codes and hands diagnostic responses to the
 * waiting sender.
 */
package com.torvatec.fat.hsfzjava.hsfzimpl;

import com.torvatec.fat.hsfz.IHSFZ;
import com.torvatec.fat.hsfz.IUDSTelegram;
import com.torvatec.fat.hsfz.UDSTelegram;
import com.torvatec.fat.hsfz.UDSTelegramList;
import com.torvatec.fat.hsfz.ZGWNotFoundException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HsfzJavaConnection implements IHSFZ {

	private static final Log LOG = LogFactory.getLog(HsfzJavaConnection.class);

	/**
	 * These are the control words of the framing. Words 0x40 through 0x45 inclusive are the
	 * gateway's error codes, which are logged rather than thrown.
	 */
	static final int DIAGNOSTIC_MESSAGE = 0x0001;
	static final int ACKNOWLEDGE = 0x0002;
	static final int ALIVE_CHECK = 0x0012;
	static final int FIRST_ERROR = 0x0040;
	static final int LAST_ERROR = 0x0045;

	private static final byte FUNCTIONAL_ADDRESS = (byte) 0xDF;
	private static final int CONNECT_TIMEOUT_MS = 3000;
	/** how long a functional request collects its responses */
	private static final int FUNCTIONAL_WINDOW_MS = 1000;

	private final String ip;
	private final String identification;
	/**
	 * The socket is created unconnected so that connect can be given a timeout.
	 */
	private final Socket socket = new Socket();
	private final DataOutputStream out;
	/**
	 * The reader thread fills this queue and the one request holding requestLock drains it. It is
	 * cleared before each send, so leftovers from an earlier request can't answer a new one.
	 */
	private final BlockingQueue<IUDSTelegram> responses = new LinkedBlockingQueue<>();
	/** the tester address that alive checks are answered with: the one last sent from */
	private volatile byte testerAddress = (byte) 0xF4;
	private volatile Thread testerPresentThread;
	/** one request and its responses at a time */
	private final Object requestLock = new Object();

	HsfzJavaConnection(String ip, int port, String identification) {
		this.ip = ip;
		this.identification = identification;
		try {
			// A refused or timed-out connect becomes ZGWNotFoundException. The reader is a daemon
			// thread, so it does not keep the program running, and it ends when the socket closes.
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
			out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> read(in), "HSFZ reader " + ip);
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			throw new ZGWNotFoundException("ZGW not reachable at " + ip + ":" + port + " (" + e.getMessage() + ")", e);
		}
	}

	private void read(DataInputStream in) {
		try {
			while (true) {
				// The payload length comes first, then the control word, then the payload.
				byte[] payload = new byte[in.readInt()];
				int control = in.readUnsignedShort();
				in.readFully(payload);
				// A diagnostic payload is source, target, then at least one UDS byte. A shorter
				// diagnostic message falls through to the debug log as an ignored control word.
				if (control == DIAGNOSTIC_MESSAGE && payload.length >= 3) {
					responses.add(new UDSTelegram(payload[0], payload[1], Arrays.copyOfRange(payload, 2, payload.length)));
				} else if (control == ALIVE_CHECK) {
					// Alive checks are answered from the reader thread with the current tester
					// address as a one-byte payload.
					write(ALIVE_CHECK, new byte[] { testerAddress });
				} else if (control >= FIRST_ERROR && control <= LAST_ERROR) {
					LOG.warn(String.format("ZGW error code 0x%04X for %s", control, Arrays.toString(payload)));
				} else if (control != ACKNOWLEDGE) {
					LOG.debug(String.format("HSFZ control word 0x%04X ignored", control));
				}
			}
		} catch (IOException e) {
			// End of stream or a closed socket ends the reader. A request still waiting then
			// simply runs into its timeout.
			LOG.debug("HSFZ connection to " + ip + " ended: " + e);
		}
	}

	private void write(int control, byte[] payload) throws IOException {
		// Locking on out keeps one message's length, control word and payload together. Otherwise
		// they could interleave, because the reader, the tester present thread and a request may
		// all write at once.
		synchronized (out) {
			out.writeInt(payload.length);
			out.writeShort(control);
			out.write(payload);
			out.flush();
		}
	}

	private void send(UDSTelegram request) {
		// Both requests and the tester present thread pass through here, so either one sets the
		// address used to answer alive checks.
		testerAddress = request.getSourceAddress();
		byte[] data = request.getData();
		// For example, F4 to 10 with data 22 F1 90 becomes the payload F4 10 22 F1 90, with length
		// 5.
		byte[] payload = new byte[data.length + 2];
		payload[0] = request.getSourceAddress();
		payload[1] = request.getTargetAddress();
		System.arraycopy(data, 0, payload, 2, data.length);
		try {
			write(DIAGNOSTIC_MESSAGE, payload);
		} catch (IOException e) {
			throw new ZGWNotFoundException("Sending to the ZGW at " + ip + " failed (" + e.getMessage() + ")", e);
		}
	}

	@Override
	public String getIPString() {
		return identification == null ? ip : ip + " (" + identification + ")";
	}

	@Override
	public IUDSTelegram sendPhysUDSBlocking(UDSTelegram request, int timeoutMs) {
		// Requests are serialized so that one request's responses are never taken by another.
		synchronized (requestLock) {
			return awaitResponse(request, timeoutMs);
		}
	}

	private IUDSTelegram awaitResponse(UDSTelegram request, int timeoutMs) {
		responses.clear();
		send(request);
		// The request must have at least one data byte, its service id, which is matched in
		// response pending.
		byte sid = request.getData()[0];
		long deadline = System.currentTimeMillis() + timeoutMs;
		try {
			// The time left is recomputed from the deadline each round, so skipped responses don't
			// stretch the wait. A null from poll means the time ran out.
			for (long left = timeoutMs; left > 0; left = deadline - System.currentTimeMillis()) {
				IUDSTelegram response = responses.poll(left, TimeUnit.MILLISECONDS);
				if (response == null) {
					break;
				}
				// Only the addressed unit counts; for a request to 10, a response from 12 is
				// dropped.
				if (response.getSourceAddress() != request.getTargetAddress()) {
					continue;
				}
				byte[] data = response.getData();
				// A 7F sid 78 response moves the deadline to a full timeoutMs from now. With 5000
				// ms and a pending response at 4000 ms, the wait lasts until 9000 ms.
				if (data.length == 3 && data[0] == 0x7F && data[1] == sid && data[2] == 0x78) {
					deadline = System.currentTimeMillis() + timeoutMs;
					continue;
				}
				return response;
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the caller gets null just as on a timeout.
			Thread.currentThread().interrupt();
		}
		return null;
	}

	@Override
	public UDSTelegramList<IUDSTelegram> sendFuncUDSBlocking(UDSTelegram request) {
		synchronized (requestLock) {
			return collectResponses(request);
		}
	}

	private UDSTelegramList<IUDSTelegram> collectResponses(UDSTelegram request) {
		responses.clear();
		send(request);
		UDSTelegramList<IUDSTelegram> list = new UDSTelegramList<>();
		long deadline = System.currentTimeMillis() + FUNCTIONAL_WINDOW_MS;
		try {
			// The full window is always waited out. Responses from every source are kept, response
			// pending ones included, and none gives an empty list.
			for (long left = FUNCTIONAL_WINDOW_MS; left > 0; left = deadline - System.currentTimeMillis()) {
				IUDSTelegram response = responses.poll(left, TimeUnit.MILLISECONDS);
				if (response != null) {
					list.add(response);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return list;
	}

	@Override
	public void startUDSTP(byte testerAddress, int periodMs) {
		// A second start replaces the earlier sender instead of running beside it.
		stopUDSTP();
		UDSTelegram testerPresent = new UDSTelegram(testerAddress, FUNCTIONAL_ADDRESS, new byte[] { 0x3E, (byte) 0x80 });
		testerPresentThread = new Thread(() -> {
			try {
				// The thread sends first and then sleeps periodMs. An interrupt during sleep or a
				// failing send ends it with a debug log.
				while (!Thread.currentThread().isInterrupted()) {
					send(testerPresent);
					Thread.sleep(periodMs);
				}
			} catch (InterruptedException | ZGWNotFoundException e) {
				LOG.debug("tester present stopped: " + e);
			}
		}, "HSFZ tester present");
		testerPresentThread.setDaemon(true);
		testerPresentThread.start();
	}

	@Override
	public void stopUDSTP() {
		// The volatile field is read once, so the null check and the interrupt act on the same
		// thread.
		Thread thread = testerPresentThread;
		if (thread != null) {
			thread.interrupt();
			testerPresentThread = null;
		}
	}

	@Override
	public void close() {
		stopUDSTP();
		try {
			// Closing the socket makes the reader's blocking read throw, which ends the reader
			// thread.
			socket.close();
		} catch (IOException e) {
			LOG.debug("closing the HSFZ socket failed", e);
		}
	}
}
