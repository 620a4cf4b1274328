/*
 * 理想学堂互动助手（课堂助手程序）消息监听端的替身（stand-in），不是真正的助手程序。
 * 在 127.0.0.1:2111 监听 DsLogTool 的 "exe" 消息：每条消息一个连接，内容是一个 DataOutputStream.writeUTF 字符串，收到即打印。
 * 运行：java stubs/AssistantListener.java
 */
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class AssistantListener {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(2111, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("互动助手监听替身已在 127.0.0.1:2111 监听");
		while (true) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				System.out.println("收到消息：" + in.readUTF());
			} catch (Exception e) {
				System.out.println("读取消息失败：" + e);
			}
		}
	}
}
