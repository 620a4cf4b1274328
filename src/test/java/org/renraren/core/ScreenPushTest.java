package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 经推屏程序的替身推屏、分屏与控制屏幕；以及推屏对象网段的检查 */
public class ScreenPushTest {
	Tablet teacher;

	@BeforeAll
	static void startWithScreenProgram() throws Exception {
		ClassroomServer.restart();
		ClassroomServer.startScreenProgram();
	}

	@AfterAll
	static void stop() throws Exception {
		ClassroomServer.stop();
	}

	@BeforeEach
	void login() throws Exception {
		teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		Tablet.login("Li", "Student", "2", "127.0.0.5");
	}

	@AfterEach
	void closeAll() throws Exception {
		Tablet.closeAll();
	}

	@Test
	void selectOneToShowPushesAndStops() throws Exception {
		// The push to the student relays reply 5 to the teacher and sends 屏幕推送成功 to port 2111.
		teacher.call("selectOneToShow", "127.0.0.5");
		assertEquals("5", teacher.await("ShowScreenErrorMessage")[1]);
		ClassroomServer.awaitExe("屏幕推送成功");
		teacher.call("selectOneToShow", "0.0.0.0");
		assertEquals("2", teacher.await("ShowScreenErrorMessage")[1]);
	}

	@Test
	void sendNumOfScreenSplitsTheScreen() throws Exception {
		// Split count 4 is a bare number, answered 1; the test checks the server log.
		teacher.call("SendNumOfScreen", "4");
		ClassroomServer.awaitText(ClassroomServer.Log, "开始进行分屏，分屏数量：4");
	}

	@Test
	void sendScreensPushesToOnePartOfTheScreen() throws Exception {
		teacher.call("SendScreens", "3", "127.0.0.5", "c");
		// Format is reply/IP/part.
		assertEquals("5/127.0.0.5/3", teacher.await("ShowMutScreenMessage")[1]);
		// The screen program receives ip#c#part.
		ClassroomServer.awaitText(ClassroomServer.ScreenLog, "收到请求：127.0.0.5#c#3");
	}

	@Test
	void zoomScreenSendsTheControl() throws Exception {
		teacher.call("ZoomScreen", "127.0.0.5", "big");
		// The control request is control#ip.
		ClassroomServer.awaitText(ClassroomServer.ScreenLog, "收到请求：big#127.0.0.5");
	}

	@Test
	void otherSubnetWithoutMatchingServerAddressGives9() throws Exception {
		// The test expects 9 for an address in another subnet, from both push calls.
		teacher.call("selectOneToShow", "10.2.2.5");
		assertEquals("9", teacher.await("ShowScreenErrorMessage")[1]);
		teacher.call("SendScreens", "0", "10.2.2.5", "c");
		assertEquals("9/10.2.2.5/0", teacher.await("ShowMutScreenMessage")[1]);
	}
}
