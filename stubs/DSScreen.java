/*
 * 推屏程序 DSScreen.exe 的替身（stand-in），不是真正的推屏程序：它不推送任何屏幕。
 * 在 127.0.0.1:5500 监听，每个连接先发送 "0"，之后按 DSSocket 的方式一次读取一个请求并回复一个数字：
 * 只有数字（分屏数量）回复 "1"；0.0.0.0（停止推屏）回复 "2"；其余（ip、ip#control#local、con#ip）回复 "5"。
 * 运行：java stubs/DSScreen.java
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DSScreen {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(5500, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("DSScreen 替身已在 127.0.0.1:5500 监听");
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> Serve(socket)).start();
		}
	}

	private static void Serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			out.write("0".getBytes());
			out.flush();
			byte[] buffer = new byte[256];
			int length;
			while ((length = in.read(buffer)) != -1) {
				String request = new String(buffer, 0, length);
				System.out.println("收到请求：" + request);
				out.write(Reply(request).getBytes());
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("连接结束：" + e);
		}
	}

	private static String Reply(String request) {
		if (request.matches("\\d+")) {
			return "1";
		}
		if (request.equals("0.0.0.0")) {
			return "2";
		}
		return "5";
	}
}
