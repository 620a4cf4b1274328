/*
 * Runs a blocking TCP listener on port 2015 that reads, per connection, the IP text sent when a
 * screen-push window closes, logs it and forwards it to the ClassroomInteraction through
 * SendScreenCloseIP. Connections are served one at a time on this thread, so set_Red5App must be
 * called before the first client connects. If the port cannot be opened, the thread logs the
 * failure and ends.
 */
package com.Peldetro.Tool;

import com.Peldetro.ElecSchoolbag.ClassroomInteraction;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;

//扩展Thread类
public class ErrorThread extends Thread implements Runnable{

	private ClassroomInteraction _Red5App;
	
	public ErrorThread(String name){
		super(name);
	}
	
	public void run(){
		
		try {
			//推屏exe某个窗口发送出错码
			ServerSocket Tserver = new ServerSocket(2015);
			
			while(true){
				Socket socket = Tserver.accept();

				//关闭in时也关闭这个连接；一个连接读取出错时只关闭这个连接，继续接收下一个
				try (Reader in = new InputStreamReader(socket.getInputStream())) {
					char[] buffer = new char[64];
					int length = 0;
					StringBuilder builder = new StringBuilder();
					// Reads until the peer closes its output, so a message of any length is
					// collected in 64-char chunks before it is forwarded.
					while ((length = (in.read(buffer))) != -1) {
						builder.append(new String(buffer, 0, length));
					}
					// 从服务端获得客户端返回来的数据
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "推屏窗口关闭，关闭的用户IP为：" + builder);
					get_Red5App().SendScreenCloseIP(builder.toString());
				} catch (IOException e) {
					e.printStackTrace();
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "与推屏EXE进行socket通信出现异常");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "与推屏EXE进行socket通信出现异常");
		}
	}
	
	public ClassroomInteraction get_Red5App() {
		return _Red5App;
	}

	public void set_Red5App(ClassroomInteraction _Red5App) {
		this._Red5App = _Red5App;
	}
}
