/*
 * A sample module over a shared object: one method pushes a client call to each service-capable
 * module connection, and the other two only log their text argument, one also returning a fixed
 * string.
 */
package com.Obvara.Demo;

import com.Peldetro.ModuleTemplate.ModuleTemplate;
import com.Peldetro.Tool.DsLogTool;

import java.util.Iterator;

import org.red5.server.api.IConnection;
import org.red5.server.api.service.IServiceCapableConnection;
import org.red5.server.api.so.ISharedObject;

public class Demo extends ModuleTemplate{

	public Demo(ISharedObject SO) {
		super(SO);
	}
	
	public void DemoMethod1(){
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "成功调用无返回值、无参数方法");
		// ModuleConns comes from ModuleTemplate; connections that cannot take service calls are
		// skipped, and the null callback means no reply is collected.
		Iterator<IConnection> iter = ModuleConns.iterator();
		while (iter.hasNext()) {  
			IConnection element = iter.next();  
			if (element instanceof IServiceCapableConnection) {
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到需要进行调用客户端方法的链接");
				IServiceCapableConnection sc = (IServiceCapableConnection) element;
				sc.invoke("bataFunc",new Object[] { "0", "1", "2" }, null);  
			}
		} 
	}
	
	public void DemoMethod2(String text){
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "成功调用无返回值、有参数方法");
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到的参数为：" + text);
	}
	
	public String DemoMethod3(String text){
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "成功调用有返回值、有参数方法");
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到的参数为：" + text);
		return "返回值";
	}
}
