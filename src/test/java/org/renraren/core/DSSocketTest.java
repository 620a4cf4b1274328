/*
 * Unit tests of DSSocket, run in the test JVM, against a listener on port 5500. FakeScreenProgram
 * gives scripted replies, and a bare ServerSocket lets a test cut the connection. The tests pin
 * the integer DSSocket returns for each reply, and they expect 7 when nothing listens or the
 * greeting is wrong.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Peldetro.Tool.DSSocket;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** DSSocket 读到的推屏程序回复码（推屏、分屏与控制屏幕的基础） */
public class DSSocketTest {

	@Test
	void threeMeansASecondReplyFollowsOnNewAndKeptConnections() throws Exception {
		// "3,1" sends 3 and then 1 after 300 ms, and the test expects the second number; the third
		// request is answered with 5.
		try (FakeScreenProgram program = new FakeScreenProgram("3,1", "3,6", "5")) {
			DSSocket socket = new DSSocket();
			// The first call opens the connection, and the next two reuse it.
			assertEquals(1, socket.sendIPToServer("127.0.0.5"));
			assertEquals(6, socket.sendIPToServer("127.0.0.5"));
			assertEquals(5, socket.sendIPToServer("127.0.0.5"));
		}
	}

	@Test
	void screenNumIsAcceptedOnlyWithOne() throws Exception {
		try (FakeScreenProgram program = new FakeScreenProgram("1", "2")) {
			DSSocket socket = new DSSocket();
			// Reply 1 gives true, and reply 2 gives false.
			assertTrue(socket.sendScreenNum("4"));
			assertFalse(socket.sendScreenNum("4"));
		}
	}

	@Test
	void aConnectionClosedOrResetBeforeTheReplyGives8() throws Exception {
		// false closes normally with FIN, and true resets with RST; both must give 8.
		for (boolean reset : new boolean[] { false, true }) {
			try (ServerSocket program = new ServerSocket(5500)) {
				DSSocket socket = new DSSocket();
				// Runs asynchronously, because the call blocks until this thread answers.
				CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() -> socket.sendIPToServer("127.0.0.5"));
				try (Socket connection = program.accept()) {
					// Greeting 0, then the request is read and the connection closed with no
					// reply.
					connection.getOutputStream().write("0".getBytes());
					connection.getInputStream().read(new byte[256]);
					connection.setSoLinger(reset, 0);
				}
				assertEquals(8, result.get(5, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	void aWrongGreetingGives7AndClosesTheConnection() throws Exception {
		try (ServerSocket program = new ServerSocket(5500)) {
			CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() -> new DSSocket().sendIPToServer("127.0.0.5"));
			try (Socket connection = program.accept()) {
				// Greeting 9 instead of 0.
				connection.getOutputStream().write("9".getBytes());
				assertEquals(7, result.get(5, TimeUnit.SECONDS));
				// read gives -1 only once DSSocket has closed its end; the 2 s timeout makes a
				// missing close fail instead of hang.
				connection.setSoTimeout(2000);
				assertEquals(-1, connection.getInputStream().read());
			}
		}
	}

	@Test
	void noProgramGives7() {
		// Nothing listens on 5500, so the refused connection gives 7 and sendScreenNum gives
		// false.
		DSSocket socket = new DSSocket();
		assertEquals(7, socket.sendIPToServer("127.0.0.5"));
		assertFalse(socket.sendScreenNum("4"));
	}
}
