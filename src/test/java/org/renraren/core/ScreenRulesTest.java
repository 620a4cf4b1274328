/*
 * Each test restarts the server, so its DSSocket starts unconnected, and then logs in the teacher
 * and student 127.0.0.5. FakeScreenProgram, or nothing at all, sits on port 5500 to set the screen
 * program's replies. Afterwards the tablets close and the server stops.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 推屏时推屏程序回复其他代码或无法连接时的分支；每个测试用新的服务器，它的 DSSocket 还没有连接 */
public class ScreenRulesTest {
	Tablet teacher;
	Tablet student;

	@BeforeEach
	void login() throws Exception {
		ClassroomServer.restart();
		teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		student = Tablet.login("Li", "Student", "2", "127.0.0.5");
	}

	@AfterEach
	void stop() throws Exception {
		Tablet.closeAll();
		ClassroomServer.stop();
	}

	@Test
	void busyAndRestartOfTheTabletsPushService() throws Exception {
		// Reply 1 reaches the teacher unchanged; reply 4 makes the server tell the student to
		// restart its push service and ask IsRoot.
		try (FakeScreenProgram program = new FakeScreenProgram("1", "4")) {
			teacher.call("selectOneToShow", "127.0.0.5");
			assertEquals("1", teacher.await("ShowScreenErrorMessage")[1]);
			teacher.call("selectOneToShow", "127.0.0.5");
			student.await("RestartShowScreenService");
			student.await("IsRoot");
		}
	}

	@Test
	void pushServiceIsSentAgainOnlyAfterTheTabletAnswersRoot() throws Exception {
		try (FakeScreenProgram program = new FakeScreenProgram("4", "4", "1")) {
			// The student answers IsRoot with false.
			student.root = false;
			teacher.call("selectOneToShow", "127.0.0.5");
			student.await("IsRoot");
			Thread.sleep(2000);
			// With root false, no error reaches the teacher within 2 s.
			assertFalse(teacher.received("ShowScreenErrorMessage"));
			student.root = true;
			teacher.call("selectOneToShow", "127.0.0.5");
			// With root true, the next push gives 10.
			assertEquals("10", teacher.await("ShowScreenErrorMessage")[1]);
		}
	}

	@Test
	void unreachableProgramIsLookedForOnEveryPushWithoutHanging() throws Exception {
		// No program listens on 5500: each push brings three PleaseInstallShowScreenEXE calls, a
		// second push tries again, and ConnectSocket still answers afterwards.
		for (int push = 0; push < 2; push++) {
			teacher.call("selectOneToShow", "127.0.0.5");
			for (int retry = 0; retry < 3; retry++) {
				teacher.await("PleaseInstallShowScreenEXE");
			}
		}
		assertEquals("success", teacher.call("ConnectSocket"));
	}
}
