/*
 * Scripted listener on port 5500. Each accepted connection gets greeting 0, and then each read of
 * up to 256 bytes counts as one request. A request takes the next reply from a queue shared by all
 * connections, or 5 once the queue is empty. close stops accepting and closes the open
 * connections, which ends their handler threads.
 */
package org.renraren.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 测试辅助：在 5500 端口扮演推屏程序，按测试给出的顺序回复（"3,1" 表示先回 3，稍后再回 1；给完之后回 5），
 * 用来走到推屏替身不会回复的分支。
 */
final class FakeScreenProgram implements AutoCloseable {
	/**
	 * Bound in the field initializer, so a busy port makes the constructor throw.
	 */
	private final ServerSocket server = new ServerSocket(5500);
	private final BlockingQueue<String> replies;
	private final List<Socket> sockets = new CopyOnWriteArrayList<>();

	FakeScreenProgram(String... replies) throws Exception {
		this.replies = new LinkedBlockingQueue<>(Arrays.asList(replies));
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					sockets.add(socket);
					// One thread per connection, so a blocked reader does not stop the accept
					// loop.
					new Thread(() -> Serve(socket)).start();
				}
			} catch (Exception e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void Serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			out.write("0".getBytes());
			while (in.read(new byte[256]) != -1) {
				String reply = replies.isEmpty() ? "5" : replies.poll();
				// The comma-separated parts are written separately with a 300 ms pause after each,
				// so "3,1" reaches the reader as two replies.
				for (String part : reply.split(",")) {
					out.write(part.getBytes());
					out.flush();
					Thread.sleep(300);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void close() throws Exception {
		// Closing the server socket makes accept throw, which ends the accept thread.
		server.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}
}
