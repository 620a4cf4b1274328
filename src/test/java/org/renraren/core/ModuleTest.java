/*
 * Module tests on the shared server. Each module connects to the 测试模块 scope with its own parameter
 * list and joins the persistent shared object 测试模块. Send writes a SERVER_SEND_MESSAGE
 * shared-object event on RTMP channel 3. The Demo service answers with bataFunc callbacks or with
 * lines in server.log.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.red5.server.net.rtmp.RTMPConnection;
import org.red5.server.so.ISharedObjectEvent;
import org.red5.server.so.SharedObjectEvent;
import org.red5.server.so.SharedObjectMessage;

/** 模块连接与测试模块（共享对象 测试模块 上的 Demo 服务） */
public class ModuleTest extends ServerTest {

	static Tablet Module(String ID) throws Exception {
		// The parameters start with 模块 and the module name, followed by the user fields; ID makes
		// the name and IP unique per module.
		Tablet module = new Tablet("red5Server/理想一班/测试模块", "模块", "测试模块", "m" + ID, "Student", ID, "127.0.0." + ID, "c1");
		// true asks for the persistent shared object.
		module.client.getSharedObject("测试模块", true).connect(module.client.getConnection());
		return module;
	}

	/** 像 Flash 客户端一样经共享对象 测试模块 调用服务方法 */
	static void Send(Tablet module, String method, Object... args) {
		// Version 0 and persistent, matching the object joined in Module.
		SharedObjectMessage message = new SharedObjectMessage("测试模块", 0, true);
		// The event key is Service.method, and the arguments go in a mutable list.
		message.addEvent(new SharedObjectEvent(ISharedObjectEvent.Type.SERVER_SEND_MESSAGE, method, new ArrayList<>(List.of(args))));
		((RTMPConnection) module.client.getConnection()).getChannel(3).write(message);
	}

	@Test
	void disconnectRemovesTheModuleConnection() throws Exception {
		Tablet first = Module("21");
		Tablet second = Module("22");
		// Log offset taken before the disconnect, so only lines written after it are searched.
		long mark = Files.size(ClassroomServer.Log);
		first.close();
		ClassroomServer.awaitText(ClassroomServer.Log, "模块链接列表中发现链接，开始移除链接", mark);
		// The remaining module still gets bataFunc, the closed one gets none, and no exception is
		// logged after the mark.
		Send(second, "Demo.DemoMethod1");
		second.await("bataFunc");
		assertFalse(first.received("bataFunc"));
		assertFalse(ClassroomServer.Since(ClassroomServer.Log, mark).contains("Exception"));
	}

	@Test
	void demoServiceAnswersThroughTheSharedObject() throws Exception {
		Tablet first = Module("23");
		Tablet second = Module("24");
		Send(first, "Demo.DemoMethod1");
		// Arguments 0, 1 and 2; the second module gets bataFunc too, so the callback reaches both
		// joined modules.
		assertEquals(List.of("0", "1", "2"), List.of(first.await("bataFunc")).subList(1, 4));
		second.await("bataFunc");
		Send(first, "Demo.DemoMethod2", "你好");
		ClassroomServer.awaitText(ClassroomServer.Log, "获取到的参数为：你好");
		Send(first, "Demo.DemoMethod3", "再见");
		ClassroomServer.awaitText(ClassroomServer.Log, "获取到的参数为：再见");
	}
}
