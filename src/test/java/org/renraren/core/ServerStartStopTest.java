/*
 * Tests that each restart the server. One checks the start and stop log lines, the extra ports
 * 1234 and 2015, and that publishing a stream named class is refused. The other checks where the
 * log tool writes each kind of message.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.red5.server.net.rtmp.event.Notify;

/** Red5 启动与停止应用；日志工具 */
public class ServerStartStopTest {

	@Test
	void red5StartsAndStopsTheApp() throws Exception {
		ClassroomServer.restart();
		// server.log is fresh from the restart, so these lines come from this start.
		ClassroomServer.awaitText(ClassroomServer.Log, "----星河课堂互动服务器启动----");
		ClassroomServer.awaitText(ClassroomServer.Log, "检测到没有基础共享对象");
		ClassroomServer.AwaitPort(1234);
		ClassroomServer.AwaitPort(2015);
		Tablet teacher = Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		CompletableFuture<Object> stream = new CompletableFuture<>();
		// The createStream result is the stream id passed to publish.
		teacher.client.createStream(call -> stream.complete(call.getResult()));
		CompletableFuture<Notify> status = new CompletableFuture<>();
		teacher.client.publish((Number) stream.get(10, TimeUnit.SECONDS), "class", "live", status::complete);
		assertTrue(status.get(10, TimeUnit.SECONDS).toString().contains("NetStream.Publish.BadName"));
		Tablet.closeAll();
		ClassroomServer.stop();
		// After stop, server.log holds the shutdown line.
		assertTrue(Files.readString(ClassroomServer.Log).contains("----星河课堂互动服务器关闭----"));
	}

	@Test
	void logToolWritesEachKindWhereItBelongs() throws Exception {
		ClassroomServer.restart();
		Tablet.login("Zhang", "Teacher", "1", "10.1.1.2");
		// The login message goes to port 2111.
		assertEquals("教师：Zhang 登录成功", ClassroomServer.awaitExe("教师：Zhang 登录成功"));
		// DsLogTool 的文件名是 user.dir + "\DSLog\" + 时间，在 Linux 上落在工作目录的上一级
		Path prefix = Paths.get(System.getProperty("user.dir") + "\\DSLog\\");
		// Takes the greatest path; get throws if no file matches.
		Path file = Files.list(prefix.getParent()).filter(path -> path.toString().startsWith(prefix.toString()) && path.toString().endsWith(".log"))
				.max(Path::compareTo).get();
		String text = Files.readString(file);
		// File lines end with CRLF.
		assertTrue(text.contains("【消息】：userName:Zhang\r\n"));
		assertFalse(text.contains("【debug调试消息】"));
		// Debug lines go to server.log instead of the file.
		assertTrue(Files.readString(ClassroomServer.Log).contains("【debug调试消息】：----启动次数：1226次----"));
		Tablet.closeAll();
	}
}
