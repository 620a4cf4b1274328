package com.Peldetro.Tool;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renraren.core.Application;

/**
 * 
 * [类说明]：本类为日志类，也用于控制程序中的输出
 * 输出前以【消息】【共享对象消息】【错误信息】等前缀
 * 进行了输出区分
 */
public class DsLogTool {
	//输出类型
	//调试用输出，在正式部署时关闭
	public static String USE_IN_DEBUG = "debug";
	//用于消息正式部署时用户可见
	public static String USE_IN_NORMAL = "normal";
	//共享对象相关操作时使用
	public static String USE_IN_SHAREOBJECT = "SO";
	//Red5遇到的无法解决的错误，使用于catch或是较严重但无法解决的错误
	public static String USE_IN_ERROR = "error";
	
	/**
	 * Messages of this type go to a local listener on port 2111 and not to the log file.
	 */
	public static String USE_IN_EXE = "exe";
	
	// 静态共享实例
	public static DsLogTool LogTool = new DsLogTool();
	
	public Logger log;
	
	public DsLogTool()
	{
		// 获取Logger对象实例
		log = Logger.getLogger("DsLogTool");
		// 设置Logger输出级别
		log.setLevel(Level.INFO);
		FileHandler fileHandler;
		try {
			//定义日志输出部分
    		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
    		// The name has one-second resolution, so two instances created in the same second
    		// target the same file.
    		String logfile = df.format(new Date())+".log";//log文件名
			// The DSLog directory under user.dir must already exist. If it does not, FileHandler
			// throws and the exception is swallowed. setUseParentHandlers(false) is then skipped,
			// so log.info output still reaches the console through the parent handlers.
			fileHandler = new FileHandler(System.getProperty("user.dir")+"\\DSLog\\"+logfile);
			fileHandler.setLevel(Level.INFO);
			//自定义的日志格式
			MyLogHander myLogHander = new MyLogHander();
			fileHandler.setFormatter(myLogHander);
			log.setUseParentHandlers(false);	//防止输出到Console	
    		log.addHandler(fileHandler);
		} catch (Exception e) {
		}		
	}
	
	/**
	 * 函数功能简述：输出调试信息
	 * 参数type：调试信息种类
	 * 参数text：表示调试信息内容
	 */
	public void Log(String type,String text){	
		// Matches the literal strings, not the constant fields, so reassigning a USE_IN_* field
		// breaks matching. An unknown type logs nothing, and a null type throws
		// NullPointerException.
		switch(type){
		case("debug"):
		{
			// Debug text is only printed, never written to the log file.
			if(!Application.Red5Release){
				System.out.println("【debug调试消息】："+text);
			}
			break;
		}
		case("normal"):
		{
			System.out.println("【消息】："+text);
			log.info("【消息】："+text+"\r\n");
			break;
		}	
		case("SO"):
		{
			System.out.println("【共享对象消息】："+text);
			log.info("【共享对象消息】："+text+"\r\n");
			break;
		}
		case("error"):
		{
			System.out.println("【错误信息】："+text);
			log.info("【错误信息】："+text+"\r\n");
			break;
		}
		case("exe"):
		{
			//将exe消息发送到本地端口
			try (Socket socket = new Socket("127.0.0.1", 2111))
			{
				// Opens a new connection for every message, closed even when writing fails. writeUTF
				// sends a two-byte length prefix first, so the listener must read that format. Text
				// longer than 65535 encoded bytes throws UTFDataFormatException, which is caught here.
				OutputStream os = socket.getOutputStream();

				DataOutputStream bos = new DataOutputStream(os);
				bos.writeUTF(text);
				bos.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			break;
		}
		}
	}

}
