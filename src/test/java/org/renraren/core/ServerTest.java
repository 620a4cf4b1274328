/*
 * Base for the shared-server tests: it starts the server before each test if none runs, and closes
 * all tablets afterwards.
 */
package org.renraren.core;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** 测试辅助：在同一个服务器上运行的测试，之后断开它们的全部连接 */
abstract class ServerTest {

	@BeforeEach
	void startServer() throws Exception {
		ClassroomServer.start();
	}

	@AfterEach
	void closeAll() throws Exception {
		Tablet.closeAll();
	}
}
