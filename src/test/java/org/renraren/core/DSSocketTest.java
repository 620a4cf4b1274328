package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Peldetro.Tool.DSSocket;

import org.junit.jupiter.api.Test;

/** DSSocket 读到的推屏程序回复码（任务 5 至 8 的基础） */
public class DSSocketTest {

	@Test
	void threeMeansASecondReplyFollowsOnNewAndKeptConnections() throws Exception {
		try (FakeScreenProgram program = new FakeScreenProgram("3,1", "3,6", "5")) {
			DSSocket socket = new DSSocket();
			assertEquals(1, socket.sendIPToServer("127.0.0.5"));
			assertEquals(6, socket.sendIPToServer("127.0.0.5"));
			assertEquals(5, socket.sendIPToServer("127.0.0.5"));
		}
	}

	@Test
	void screenNumIsAcceptedOnlyWithOne() throws Exception {
		try (FakeScreenProgram program = new FakeScreenProgram("1", "2")) {
			DSSocket socket = new DSSocket();
			assertTrue(socket.sendScreenNum("4"));
			assertFalse(socket.sendScreenNum("4"));
		}
	}

	@Test
	void noProgramGives7() {
		DSSocket socket = new DSSocket();
		assertEquals(7, socket.sendIPToServer("127.0.0.5"));
		assertFalse(socket.sendScreenNum("4"));
	}
}
