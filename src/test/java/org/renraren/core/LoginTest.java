/*
 * Login, logout and user-list tests on the shared server. Tablet.login passes userName, identity,
 * ID and IP, with class c1 and bCanShow false. The tests read connect results, the teacher's
 * PleaseRefreshUserList callbacks, ReturnUsers and the messages on port 2111. The
 * sixty-third-login and teacher-logout tests stop the server afterwards, so the next test gets a
 * fresh one.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.Peldetro.Tool.MessageOfControl;
import com.Peldetro.Tool.UserData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** 登录、登出与用户列表 */
public class LoginTest extends ServerTest {

	/**
	 * Joins the _ID of each UserData in list order; teacher 1 and student 2 give "12".
	 */
	static String ids(Object users) {
		return ((List<?>) users).stream().map(user -> ((UserData) user).get_ID()).reduce("", String::concat);
	}

	@Test
	void studentLoginReachesTeacherAndAssistant() throws Exception {
		Tablet teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		// Takes the callback from the teacher's own login, so the next await gets the one for the
		// student.
		teacher.await("PleaseRefreshUserList");
		Tablet.login("Li", "Student", "2", "127.0.0.5");
		Object[] call = teacher.await("PleaseRefreshUserList");
		// Recorded values are op, ID, name and list: "+", "2", "Li", and a list holding only ID 2.
		assertEquals("+2Li2", "" + call[1] + call[2] + call[3] + ids(call[4]));
		// The server also sends the student as JSON with _ID and _userName to port 2111.
		ClassroomServer.awaitExe("[{\"_ID\":\"2\",\"_userName\":\"Li\"}]");
	}

	@Test
	void returnUsersGivesEveryLoggedInUser() throws Exception {
		Tablet teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		Tablet.login("Li", "Student", "2", "127.0.0.5");
		List<?> users = (List<?>) teacher.call("ReturnUsers");
		// The list is in login order here, so index 1 is Li.
		UserData li = (UserData) users.get(1);
		assertEquals("12", ids(users));
		// className c1 and bCanShow false come from the fixed parameters in Tablet.login.
		assertEquals("2 Li Student c1 127.0.0.5 false", li.get_ID() + " " + li.get_userName() + " " + li.get_inDentity() + " "
				+ li.get_className() + " " + li.get_IP() + " " + li.get_bCanShow());
	}

	@Test
	void studentLogoutLeavesTheListsAndReachesTeacher() throws Exception {
		Tablet teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		Tablet.login("Li", "Student", "2", "127.0.0.5").close();
		Object[] call = teacher.await("PleaseRefreshUserList");
		// Skips the "+" callbacks from Li's login until the "-" one arrives.
		while (!call[1].equals("-")) {
			call = teacher.await("PleaseRefreshUserList");
		}
		// Ends with an empty ids string, so the list sent on logout holds no one.
		assertEquals("-2Li", "" + call[1] + call[2] + call[3] + ids(call[4]));
		assertEquals("1", ids(teacher.call("ReturnUsers")));
	}

	@Test
	void refusesWithTheReason() throws Exception {
		Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		Tablet.login("Li", "Student", "2", "127.0.0.5");
		// A refusal comes back in the description field of the connect result.
		assertEquals("用户名不能为空", Tablet.login("", "Student", "3", "127.0.0.6").result.get("description"));
		assertEquals("教师Zhang已经登陆，正在上课，请耐心等待其下课后您再登陆",
				Tablet.login("Wang", "Teacher", "9", "10.1.1.3").result.get("description"));
		// The same ID 2 from another IP is refused; with the same IP the old login is replaced
		// instead.
		assertEquals("学生Li已经在连接中，请使用其他用户名连接", Tablet.login("Li", "Student", "2", "127.0.0.7").result.get("description"));
	}

	@Test
	void refusesTheSixtyThirdLogin() throws Exception {
		try {
			// 62 students fill the room, so the teacher's login is the 63rd.
			for (int i = 0; i < 62; i++) {
				Tablet.login("S" + i, "Student", "s" + i, "127.0.1." + i);
			}
			assertEquals("登录人数已达上限", Tablet.login("Zhang", "Teacher", "1", "10.1.1.2").result.get("description"));
		} finally {
			// 62 个连接同时断开时，服务器各线程共用的用户列表会互相干扰；下一个测试用新的服务器
			ClassroomServer.stop();
		}
	}

	@Test
	void sameIdAndIpReplacesTheOldLogin() throws Exception {
		Tablet teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		Tablet old = Tablet.login("Li", "Student", "2", "127.0.0.5");
		// The same ID and IP succeed, the old connection is dropped, and the list keeps one entry
		// for ID 2.
		assertEquals("NetConnection.Connect.Success", Tablet.login("Li", "Student", "2", "127.0.0.5").result.get("code"));
		assertFalse(old.client.getConnection().isConnected());
		assertEquals("12", ids(teacher.call("ReturnUsers")));
	}

	@Test
	void teacherLogoutEndsTheClass() throws Exception {
		// A fresh server with the screen program on port 5500.
		ClassroomServer.restart();
		ClassroomServer.startScreenProgram();
		try {
			File uploads = new File(new File(".").getCanonicalPath() + "\\webapps\\red5Server\\uploads");
			File upload = new File(uploads, "x.txt");
			Files.writeString(upload.toPath(), "x");
			Tablet control = new Tablet("red5Server/理想一班", "控制器登录", "控制器登录", "控制器登录", "控制器登录", "控制器登录", "控制器登录");
			Tablet student = Tablet.login("Li", "Student", "2", "127.0.0.5");
			Tablet.login("Zhang", "Teacher", "1", "10.1.1.2").close();
			// The control client gets a MessageOfControl of type CloseScreenForm.
			assertEquals("CloseScreenForm", ((MessageOfControl) control.await("GetMsgFromTeacher")[1]).getType());
			student.await("BreakAwayFromTeacherControl");
			// The teacher's logout sends request 4 to the screen program.
			ClassroomServer.awaitText(ClassroomServer.ScreenLog, "收到请求：4");
			// Logout deletes the uploaded file.
			assertFalse(upload.exists());
			// Only the student remains in the list.
			assertEquals("2", ids(student.call("ReturnUsers")));
		} finally {
			Tablet.closeAll();
			ClassroomServer.stop();
		}
	}
}
