/*
 * Tests on one shared server, each starting with teacher Zhang logged in from 10.1.1.2. Tablet
 * records the callbacks the server makes, and the tests wait on them. The tests cover the
 * screen-window-closed report on port 2015, the show permission, control messages, the shutdown
 * window on port 1234, the version check and small service calls.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Peldetro.Tool.UserData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 推屏窗口关闭、允许展示、消息、关机、版本与连接检查 */
public class ClassroomTest extends ServerTest {
	Tablet teacher;

	@BeforeEach
	void login() throws Exception {
		teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
	}

	@Test
	void closedScreenWindowReachesTeacherAfterABrokenConnection() throws Exception {
		// The first connection sends an address and then resets, and the server must still relay
		// the address from the next connection.
		try (Socket broken = new Socket("127.0.0.1", 2015)) {
			broken.getOutputStream().write("127.0.0.8".getBytes());
			Thread.sleep(300);
			// SO_LINGER on with a zero timeout makes close send RST instead of FIN.
			broken.setSoLinger(true, 0);
		}
		try (Socket program = new Socket("127.0.0.1", 2015)) {
			program.getOutputStream().write("127.0.0.9".getBytes());
		}
		// Index 0 of a recorded call is the callback name, and the arguments start at 1.
		assertEquals("127.0.0.9", teacher.await("GetScreenCloseIP")[1]);
	}

	@Test
	void setWhichCanShowAllowsTheStudent() throws Exception {
		Tablet.login("Li", "Student", "2", "127.0.0.5");
		// User 2 logged in with bCanShow false.
		teacher.call("SetWhichCanShow", "2");
		Object[] call = teacher.await("RefreshUserList");
		// Expects op z, ID 2, and bCanShow true on the first entry of the list that was sent.
		assertEquals("z2true", "" + call[1] + call[2] + ((UserData) ((List<?>) call[3]).get(0)).get_bCanShow());
	}

	@Test
	void messagesBetweenTeacherAndAssistant() throws Exception {
		// The six 控制器登录 parameters log in the control connection that exchanges messages with the
		// teacher.
		Tablet control = new Tablet("red5Server/理想一班", "控制器登录", "控制器登录", "控制器登录", "控制器登录", "控制器登录", "控制器登录");
		control.call("SendMsgToTeacher", "上课");
		assertEquals("上课", teacher.await("GetMsgFromControl")[1]);
		// A Map sent by the teacher arrives at the control client as an equal Map.
		teacher.call("SendMsgToControl", Map.of("type", "下课"));
		assertEquals(Map.of("type", "下课"), control.await("GetMsgFromTeacher")[1]);
	}

	@Test
	void tabletsShutDownOnlyWithinSixteenSecondsOfShutDownAction() throws Exception {
		// Before any ShutDownAction the server answers NO.
		assertEquals("NO", AskShouldShutDown());
		teacher.call("ShutDownAction");
		assertEquals("YES", AskShouldShutDown());
		// The 16.5 s wait passes the sixteen-second window named by the test, so the answer falls
		// back to NO.
		Thread.sleep(16500);
		assertEquals("NO", AskShouldShutDown());
	}

	/**
	 * One line of request and one line of reply, over a new connection for each question.
	 */
	static String AskShouldShutDown() throws Exception {
		try (Socket tablet = new Socket("127.0.0.1", 1234)) {
			new PrintWriter(tablet.getOutputStream(), true).println("ShouldShutDown");
			return new BufferedReader(new InputStreamReader(tablet.getInputStream())).readLine();
		}
	}

	@Test
	void getVersionComparesTheVersion() throws Exception {
		// Version 0 gives ["0","0"], as in MessageOfCompareTest.
		assertEquals(List.of("0", "0"), teacher.call("GetVersion", "0"));
	}

	@Test
	void connectionCheckAndMessageStubs() throws Exception {
		assertEquals("success", teacher.call("ConnectSocket"));
		assertEquals("GetMsgForStu", teacher.call("GetMsgForStu"));
		assertEquals("GetMsgForTea", teacher.call("GetMsgForTea"));
		teacher.call("SaveMsg", "x");
		teacher.call("SendMsgToThePerson", "x");
		// The search starts at byte 0, so a matching line from an earlier test on the same server
		// run would also pass.
		ClassroomServer.awaitText(ClassroomServer.Log, "调用保存互动信息的接口");
		ClassroomServer.awaitText(ClassroomServer.Log, "调用向指定人员发送消息的接口");
	}
}
