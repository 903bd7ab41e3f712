package com.ixrelin.hicommapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrelin.hicommapp.service.ADatcom;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.UnitStandIn;

/** Puts the unit stand-in behind a loopback TCP port for tests. */
public class TestUnit {

	/** A stand-in that serves the first connection to 127.0.0.1 on its port(). */
	public static UnitStandIn serve() throws IOException {
		// Port 0 lets the system pick a free port, and the socket binds to loopback alone with a
		// backlog of one pending connection.
		return new UnitStandIn(new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))).start();
	}

	/** A stand-in with the app's link connected to it, as IPConnectActivity connects. */
	public static UnitStandIn connect() throws IOException {
		UnitStandIn unit = serve();
		// The socket connects here on the test thread, so the link is connected by the time
		// connect() returns.
		ADatcom.connect(null, null, new Socket("127.0.0.1", unit.port()));
		return unit;
	}

	/**
	 * Runs the main looper, its clock moving with the real one so that layout passes and delayed
	 * posts come when they would on a device, until condition holds; fails after timeoutMillis.
	 */
	public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Each pass moves the looper clock 20 ms and runs whatever falls due within it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			// The condition is checked before the time, so a timeout of 0 gives exactly one pass
			// when the condition is already true.
			if (System.currentTimeMillis() > end)
				fail("Timed out after " + timeoutMillis + " ms");
			// The 20 ms real sleep lets the link's background threads move on and keeps the looper
			// clock near wall time.
			LockSupport.parkNanos(20_000_000);
		}
	}
}
