/*
 * Test-wide singleton that runs the Red5 server as a child JVM with its output in server.log. It
 * listens on port 2111 for the strings the server sends there, and on request starts DSScreen.java
 * on port 5500 with its output in screen.log. start does nothing while a server runs, and it opens
 * the 2111 listener only once per test JVM. stop ends the screen program and then the server, so
 * the next start launches a fresh one. The await methods poll for up to ten seconds and fail the
 * test on timeout.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 测试辅助：按 README 的方式启动服务器（Red5 的 Bootstrap 与 red5/ 目录），在 2111 端口充当互动助手的消息监听，
 * 需要时启动推屏程序的替身 stubs/DSScreen.java。
 */
final class ClassroomServer {
	/**
	 * The java launcher of the running JVM, so child processes use the same runtime.
	 */
	static final String Java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	/**
	 * red5.root must be set on the test JVM; when it is missing, getProperty gives null and
	 * Paths.get throws.
	 */
	static final Path Root = Paths.get(System.getProperty("red5.root"));
	static final Path Log = Paths.get("server.log").toAbsolutePath();
	static final Path ScreenLog = Paths.get("screen.log").toAbsolutePath();
	/**
	 * Strings from port 2111 in arrival order; awaitExe consumes them, and it discards a message
	 * it skipped while searching, so a message can be matched at most once.
	 */
	private static final BlockingQueue<String> ExeMessages = new LinkedBlockingQueue<>();
	private static Process server;
	private static Process screen;
	/**
	 * Created once and never closed, so port 2111 stays bound for the rest of the test JVM.
	 */
	private static ServerSocket assistant;

	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		if (assistant == null) {
			ListenAsAssistant();
		}
		// Uses the test JVM's server.classpath property; stdout and stderr both go to server.log,
		// which is truncated on each start, so log offsets only hold within one server run.
		server = new ProcessBuilder(Java, "-Dred5.root=" + Root, "-Dlogback.configurationFile=" + Root.resolve("conf/logback.xml"),
				"-classpath", System.getProperty("server.classpath"), "org.red5.server.Bootstrap")
				.redirectErrorStream(true).redirectOutput(Log.toFile()).start();
		// Destroys the server if the test JVM exits without stop; each start adds another hook.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Returns once the RTMP port accepts a connection.
		AwaitPort(1935);
	}

	/** 停止服务器与推屏替身；用过推屏程序的测试之后要停止，下一个测试会启动新的服务器 */
	static synchronized void stop() throws Exception {
		// Screen program first, then server; each gets up to 30 seconds to exit, and its field is
		// cleared either way.
		if (screen != null) {
			screen.destroy();
			screen.waitFor(30, TimeUnit.SECONDS);
			screen = null;
		}
		if (server != null) {
			server.destroy();
			server.waitFor(30, TimeUnit.SECONDS);
			server = null;
		}
	}

	/** 新的服务器进程：它的 DSSocket 还没有连接推屏程序 */
	static void restart() throws Exception {
		stop();
		start();
	}

	static void startScreenProgram() throws Exception {
		// Runs DSScreen.java with the single-file source launcher, from the stubs folder beside
		// the red5 root.
		screen = new ProcessBuilder(Java, Root.resolveSibling("stubs/DSScreen.java").toString())
				.redirectErrorStream(true).redirectOutput(ScreenLog.toFile()).start();
		AwaitPort(5500);
	}

	/** 等到互动助手收到含有 part 的 exe 消息 */
	static String awaitExe(String part) throws Exception {
		// Ten-second deadline; each poll waits up to 100 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String msg = ExeMessages.poll(100, TimeUnit.MILLISECONDS);
			if (msg != null && msg.contains(part)) {
				return msg;
			}
		}
		// fail always throws; its generic return type lets it stand as the returned value.
		return fail("互动助手没有收到：" + part);
	}

	/** 等到文件（服务器或推屏替身的输出）从第 from 个字节起含有 part */
	static void awaitText(Path file, String part) throws Exception {
		awaitText(file, part, 0);
	}

	static void awaitText(Path file, String part, long from) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Rereads the whole file every 100 ms and searches only from byte offset from onward.
		while (!Since(file, from).contains(part)) {
			if (System.currentTimeMillis() > end) {
				fail(file.getFileName() + " 中没有：" + part);
			}
			Thread.sleep(100);
		}
	}

	static String Since(Path file, long from) throws Exception {
		byte[] text = Files.readAllBytes(file);
		// Decodes the bytes from offset from to the end as UTF-8; with from = 0 this is the whole
		// file, and with a Files.size mark it is only what was written after the mark.
		return new String(text, (int) from, text.length - (int) from, StandardCharsets.UTF_8);
	}

	private static void ListenAsAssistant() throws Exception {
		assistant = new ServerSocket(2111);
		// Each connection carries one writeUTF string, read once and then closed; errors are
		// swallowed, so the loop keeps accepting.
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = assistant.accept()) {
					ExeMessages.add(new DataInputStream(socket.getInputStream()).readUTF());
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so the endless loop does not keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	static void AwaitPort(int port) throws Exception {
		// Up to 600 tries 100 ms apart, about a minute; each successful connection is closed at
		// once.
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("端口 " + port + " 没有打开");
	}
}
