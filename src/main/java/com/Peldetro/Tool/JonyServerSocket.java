/*
 * Opens a ServerSocket on the given port at construction. Once startListenThread is called, a
 * background thread accepts clients and hands each socket to its own CommunicateRunnable thread.
 * If building one client's handler fails, the error is printed and the loop keeps accepting. An
 * IOException from accept ends the listener thread.
 */
package com.Peldetro.Tool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**宣告JonyServerSocket类*/
public class JonyServerSocket
{
	// 宣告ServerSocket对象
	private ServerSocket mServerSocket = null;

	// 构造函数,用来启动服务socket
	// @param	目的端口
	// @throws	IOException
	public JonyServerSocket(int listenPort) throws IOException
	{	
		// 按照监听端口启动服务socket
		mServerSocket = new ServerSocket(listenPort);
	}

	// 启动监听线程
	public void startListenThread()
	{
		// 创建一个匿名类继承Runnable实现监听线程
		Runnable listenRunnable = new Runnable()
		{
			// Calling startListenThread twice starts two threads accepting on the same
			// ServerSocket.
			public void run()
			{
				try
				{
					while(true)
					{
						// 进入循环等待客户链接
						Socket clientSocket = mServerSocket.accept();

						// 异常状况,客户端连进来后创建CommunicateRunnable对象出错
						try
						{
							// 建立数据通信线程
							CommunicateRunnable communicationRunnable = new CommunicateRunnable(clientSocket);
							// new一个数据通信线程对象
							Thread communicationThread = new Thread(communicationRunnable);
							// 启动数据通信线程
							communicationThread.start();
						}
						// 错误处理,只输出异常信息
						catch (IOException e)
						{
							System.out.println("startListenThread()出现异常:" + e.toString() + ",未启动通信线程!");
						}
					}
				}
				// 错误处理,监听线程结束
				catch (IOException e)
				{
					System.out.println("startListenThread()出现异常:" + e.toString() + ",监听线程已结束运行!");
				}
			}	
		};

		// new一个监听线程对象
		Thread listenThread = new Thread(listenRunnable);
		// 启动监听线程
		listenThread.start();
	}
}
