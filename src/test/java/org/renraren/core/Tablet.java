/*
 * RTMPClient wrapper acting as a tablet, control client or module. The constructor connects and
 * blocks until the connect result arrives. The client is its own service provider, so the public
 * methods named after server callbacks are invoked by the server and recorded. await removes
 * recorded calls in arrival order. A static list tracks the open instances so closeAll can
 * disconnect them after each test.
 */
package org.renraren.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.red5.client.net.rtmp.RTMPClient;

/**
 * 测试辅助：用 red5-client 的 RTMPClient 扮演平板、互动助手或模块，记录服务器对它的调用。
 */
public class Tablet {
	/**
	 * Each Tablet is added before connecting, so closeAll also covers one whose connect timed out.
	 */
	private static final List<Tablet> Open = new CopyOnWriteArrayList<>();
	final RTMPClient client = new RTMPClient();
	/**
	 * Each entry holds the callback name followed by its arguments.
	 */
	private final List<Object[]> calls = new CopyOnWriteArrayList<>();
	/**
	 * Connect result map; code and description carry the success or the refusal.
	 */
	final Map<?, ?> result;
	/** IsRoot 的回答 */
	volatile Boolean root = true;

	Tablet(String path, Object... params) throws Exception {
		Open.add(this);
		// Calls from the server are dispatched to this object's public methods.
		client.setServiceProvider(this);
		CompletableFuture<Object> done = new CompletableFuture<>();
		client.connect("127.0.0.1", 1935, client.makeDefaultConnectionParams("127.0.0.1", 1935, path),
				call -> done.complete(call.getResult()), params);
		// Waits up to 20 s; a refused login still gives a map.
		result = (Map<?, ?>) done.get(20, TimeUnit.SECONDS);
	}

	/** 以连接参数 {userName, identity, ID, IP, className, bCanShow} 登录理想一班 */
	static Tablet login(String userName, String identity, String ID, String IP) throws Exception {
		return new Tablet("red5Server/理想一班", userName, identity, ID, IP, "c1", "false");
	}

	Object call(String method, Object... args) throws Exception {
		CompletableFuture<Object> done = new CompletableFuture<>();
		// Waits up to 20 s for the server's result.
		client.invoke(method, args, call -> done.complete(call.getResult()));
		return done.get(20, TimeUnit.SECONDS);
	}

	/** 等到服务器调用了 name，返回它的参数 */
	Object[] await(String name) throws Exception {
		// Up to 200 rounds 100 ms apart, about 20 s; the first matching call is removed, so
		// repeated awaits take successive calls.
		for (int i = 0; i < 200; i++) {
			for (Object[] call : calls) {
				if (call[0].equals(name)) {
					calls.remove(call);
					return call;
				}
			}
			Thread.sleep(100);
		}
		return fail("没有收到服务器的调用：" + name);
	}

	boolean received(String name) {
		// Checks without waiting or removing anything.
		return calls.stream().anyMatch(call -> call[0].equals(name));
	}

	void close() {
		client.disconnect();
		Open.remove(this);
	}

	static void closeAll() throws Exception {
		// Removal during forEach is allowed on CopyOnWriteArrayList; the pause gives the server
		// time to handle the disconnects.
		Open.forEach(Tablet::close);
		Thread.sleep(1000);
	}

	private void record(Object... call) {
		calls.add(call);
	}

	// 服务器在客户端上调用的方法
	public void PleaseRefreshUserList(Object op, Object ID, Object name, Object students) {
		record("PleaseRefreshUserList", op, ID, name, students);
	}

	public void RefreshUserList(Object op, Object ID, Object students) {
		record("RefreshUserList", op, ID, students);
	}

	public void ShowScreenErrorMessage(Object code) {
		record("ShowScreenErrorMessage", code);
	}

	public void ShowMutScreenMessage(Object msg) {
		record("ShowMutScreenMessage", msg);
	}

	public void GetScreenCloseIP(Object IP) {
		record("GetScreenCloseIP", IP);
	}

	public void GetMsgFromControl(Object msg) {
		record("GetMsgFromControl", msg);
	}

	public void GetMsgFromTeacher(Object msg) {
		record("GetMsgFromTeacher", msg);
	}

	public void BreakAwayFromTeacherControl() {
		record("BreakAwayFromTeacherControl");
	}

	public void RestartShowScreenService() {
		record("RestartShowScreenService");
	}

	public Boolean IsRoot() {
		record("IsRoot");
		// The current root value is the answer the server receives.
		return root;
	}

	public void PleaseInstallShowScreenEXE() {
		record("PleaseInstallShowScreenEXE");
	}

	public void bataFunc(Object a, Object b, Object c) {
		record("bataFunc", a, b, c);
	}
}
