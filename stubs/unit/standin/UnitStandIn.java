// Stand-in for the roadside unit, a device we can't have: it plays the unit's side of the serial
// protocol in service/connectionThread.java so the app's own code runs. It holds no data of its
// own; each test declares the codes it needs and gives the replies. It serves one
// InputStream/OutputStream pair on its own daemon thread: a loopback TCP socket (the IP connect)
// or Robolectric's Bluetooth socket streams (ShadowBluetoothSocket's getOutputStreamSink() as in,
// getInputStreamFeeder() as out).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

public class UnitStandIn {

	private static final int READ = 0, WRITE = 1, EXCHANGE = 2, RTV = 3, INSTRUCTION = 4;

	private static class Code {
		final int kind;
		final int length;
		final Queue<byte[]> replies = new ConcurrentLinkedQueue<>();

		Code(int kind, int length, byte[]... replies) {
			this.kind = kind;
			this.length = length;
			this.replies.addAll(List.of(replies));
		}
	}

	private final Map<Integer, Code> codes = new ConcurrentHashMap<>();
	private final Map<Integer, List<byte[]>> written = new ConcurrentHashMap<>();
	private final Set<Integer> wrongSum = ConcurrentHashMap.newKeySet();
	private final Set<Integer> nak = ConcurrentHashMap.newKeySet();
	private final Set<Integer> held = ConcurrentHashMap.newKeySet();
	private volatile int holding = -1;
	private ServerSocket server;
	private InputStream in;
	private OutputStream out;

	public UnitStandIn(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	/** Serves the first socket that connects to server, then closes server. */
	public UnitStandIn(ServerSocket server) {
		this.server = server;
	}

	public int port() {
		return server.getLocalPort();
	}

	public UnitStandIn start() {
		Thread thread = new Thread(this::serve, "unit stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** After the 0xFF, each command of code gets the next reply and its sum; the last repeats. */
	public UnitStandIn read(int code, byte[]... replies) {
		codes.put(code & 0xFF, new Code(READ, 0, replies));
		return this;
	}

	/** The command is followed by length bytes and their sum, answered 0x06 (0x15 on a wrong sum). */
	public UnitStandIn write(int code, int length) {
		codes.put(code & 0xFF, new Code(WRITE, length));
		return this;
	}

	/** A write, then a read (ADatcom.aGetData2). */
	public UnitStandIn exchange(int code, int length, byte[]... replies) {
		codes.put(code & 0xFF, new Code(EXCHANGE, length, replies));
		return this;
	}

	/** Each command gets 0x06 and the next record with its sum, or 0x15 once none is left. */
	public UnitStandIn rtv(int code, byte[]... records) {
		codes.put(code & 0xFF, new Code(RTV, 0, records));
		return this;
	}

	/** The command gets no answer at all; each one is kept as an empty payload. */
	public UnitStandIn instruction(int code) {
		codes.put(code & 0xFF, new Code(INSTRUCTION, 0));
		return this;
	}

	/** From now on the replies of code carry a wrong sum. */
	public UnitStandIn wrongSum(int code) {
		wrongSum.add(code & 0xFF);
		return this;
	}

	/** From now on the writes of code are answered 0x15. */
	public UnitStandIn nak(int code) {
		nak.add(code & 0xFF);
		return this;
	}

	/** From now on a command of code, once it has come, waits unanswered until release(code). */
	public UnitStandIn hold(int code) {
		held.add(code & 0xFF);
		return this;
	}

	/** Whether a command of code has come and waits. */
	public boolean holding(int code) {
		return holding == (code & 0xFF);
	}

	/** The waiting command of code and those after it are answered. */
	public UnitStandIn release(int code) {
		held.remove(code & 0xFF);
		return this;
	}

	/** The last payload taken for code, or null. */
	public byte[] written(int code) {
		List<byte[]> all = allWritten(code);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Every payload taken for code, in order. */
	public List<byte[]> allWritten(int code) {
		return written.computeIfAbsent(code & 0xFF, c -> new CopyOnWriteArrayList<>());
	}

	private void serve() {
		try {
			if (server != null) {
				Socket socket = server.accept();
				server.close();
				in = socket.getInputStream();
				out = socket.getOutputStream();
			}
			int code;
			while ((code = next()) >= 0) {
				while (held.contains(code)) {
					holding = code;
					LockSupport.parkNanos(10_000_000);
				}
				holding = -1;
				Code c = codes.get(code);
				if (c == null) {
					send(new byte[] {0x00});
					continue;
				}
				if (c.kind == INSTRUCTION) {
					allWritten(code).add(new byte[0]);
					continue;
				}
				send(new byte[] {(byte) 0xFF});
				if (c.kind == WRITE || c.kind == EXCHANGE) {
					byte[] payload = new byte[c.length];
					for (int i = 0; i < payload.length; i++)
						payload[i] = (byte) next();
					int sum = next() | next() << 8;
					boolean good = sum == sum(payload) && !nak.contains(code);
					if (good)
						allWritten(code).add(payload);
					send(new byte[] {(byte) (good ? 0x06 : 0x15)});
					if (c.kind == WRITE || !good)
						continue;
				}
				byte[] reply = c.replies.size() > 1 || c.kind == RTV ? c.replies.poll() : c.replies.peek();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (c.kind == RTV)
					bytes.write(reply == null ? 0x15 : 0x06);
				if (reply != null) {
					int sum = sum(reply) + (wrongSum.contains(code) ? 1 : 0);
					bytes.write(reply);
					bytes.write(sum);
					bytes.write(sum >> 8);
				}
				send(bytes.toByteArray());
			}
		} catch (IOException e) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	private static int sum(byte[] bytes) {
		int sum = 0;
		for (byte b : bytes)
			sum += b & 0xFF;
		return sum & 0xFFFF;
	}

	// Robolectric's Bluetooth streams are pipes, which fail while the app thread that last used
	// them has ended and the next has not yet come: a pipe is tried again, a socket's failure ends
	// the stand-in.
	private int next() throws IOException {
		while (true) {
			try {
				return in.read();
			} catch (IOException e) {
				if (!(in instanceof PipedInputStream))
					throw e;
				LockSupport.parkNanos(10_000_000);
			}
		}
	}

	private void send(byte[] bytes) throws IOException {
		while (true) {
			try {
				out.write(bytes);
				out.flush();
				return;
			} catch (IOException e) {
				if (!(out instanceof PipedOutputStream))
					throw e;
				LockSupport.parkNanos(10_000_000);
			}
		}
	}
}
