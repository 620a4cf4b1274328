/*
 * Adds module handling on top of Classroom: nearly every override here only forwards to Classroom,
 * while SetBasicFun also starts the screen and error threads before Classroom's setup.
 * CreateAndRegisterService matches shared objects by name and creates the single Demo handler kept
 * in bata. SaveModuleConn and DeleteModuleConn then route module connections by module name to
 * that same object. CreateAndRegisterService must run for the "测试模块" shared object before
 * connections to it are saved or removed, because bata stays null until then and both routing
 * methods only log an error while it is null.
 */
package com.Peldetro.ElecSchoolbag;

import com.Peldetro.Tool.DsLogTool;
import com.Peldetro.Tool.ErrorThread;
import com.Peldetro.Tool.MutliScreenThread;
import com.Peldetro.Tool.UserData;
import com.Obvara.Demo.Demo;

import java.util.ArrayList;

import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.service.IPendingServiceCall;
import org.red5.server.api.service.IPendingServiceCallback;
import org.red5.server.api.service.IServiceCapableConnection;
import org.red5.server.api.so.ISharedObject;

/**
 * 
 * @Description:在Classroom基础之上，增加了其他功能的类。
 */
public class ClassroomInteraction extends Classroom implements IPendingServiceCallback{

	// 模块
	// 测试模块
	private Demo bata;

	// 覆写函数
	@Override
	public void StartClassroom() {
		// Like the other single-line overrides in this class, this passes straight to Classroom
		// with the same arguments and result, so behaviour can be changed here by adding code
		// around the super call.
		super.StartClassroom();
	}

	/*
	 * 連線管理部分
	 */
	@Override
	public String SaveUserConnAndData(IConnection conn, Object[] params,
			IScope scope) {
		return super.SaveUserConnAndData(conn, params, scope);
	}

	@Override
	public void DeleteUserConnAndData(IConnection conn, IScope scope) {
		super.DeleteUserConnAndData(conn, scope);
	}

	/*
	 *IpTre部分
	 */
	// 网络IP相关
	@Override
	public Boolean ChooseRightIP() {
		return super.ChooseRightIP();
	}

	@Override
	public void ShutDownAction() {
		super.ShutDownAction();
	}

	@Override
	public String ConnectSocket() {
		return super.ConnectSocket();
	}

	@Override
	public ArrayList<UserData> ReturnUsers() {
		return super.ReturnUsers();
	}

	@Override
	public int[] ChooseImpIPAre(String IPstring) {
		return super.ChooseImpIPAre(IPstring);
	}

	@Override
	public void showTipsInfo(String strTipsInfo) {
		super.showTipsInfo(strTipsInfo);
	}

	/*
	 * 多屏部分
	 */
	// 多屏新增
	@Override
	public void showMutiScreenTipsInfo(String strTipsInfo){
		super.showMutiScreenTipsInfo(strTipsInfo);
	}
	
	@Override
	public void SendScreenCloseIP(String IP) {
		super.SendScreenCloseIP(IP);
	}
	
	@Override
	public void SendNumOfScreen(String num){
		super.SendNumOfScreen(num);
	}
	
	@Override
	public void selectOneToShow(String _IP){
		super.selectOneToShow(_IP);
	}
	
	@Override
	public int startExE_AndSetID() {
		return super.startExE_AndSetID();
	}

	@Override
	public void restartAndroidServer() {
		super.restartAndroidServer();
	}

	@Override
	public void SetWhichCanShow(String _ID) {
		super.SetWhichCanShow(_ID);
	}

	/*
	 * 消息传递部分
	 */

	@Override
	public void SendMsgToTeacher(Object msg) {
		super.SendMsgToTeacher(msg);
	}
	
	@Override
	public void SendMsgToControl(Object msg) {
		super.SendMsgToControl(msg);
	}
	
	@Override
	public void SendMsgToThePerson(Object msg) {
		super.SendMsgToThePerson(msg);
	}

	@Override
	public void SaveMsg(Object msg) {
		super.SaveMsg(msg);
	}
	
	@Override
	public Object GetMsgForStu() {
		return super.GetMsgForStu();
	}
	
	@Override
	public Object GetMsgForTea() {
		return super.GetMsgForTea();
	}
	
	@Override
	public Object GetVersion(String ver){
		return super.GetVersion(ver);
	}
	
	@Override
	public void resultReceived(IPendingServiceCall result) {
		// Implements IPendingServiceCallback; results of pending service calls that use this
		// object as callback are handled entirely by Classroom.
		super.resultReceived(result);
	}

	/*
	 * 通用（需要连接子类覆写）部分
	 */
	@Override
	public void UseClientFunction(IServiceCapableConnection sc) {
		super.UseClientFunction(sc);
	}

	@Override
	public void connectionThread(int nub) {
		super.connectionThread(nub);
	}
	// 多屏新增
	@Override
	public void SendScreens(String no,String ip,String con){
		super.SendScreens(no, ip, con);
	}
	
	@Override
	public void ZoomScreen(String ip,String con){
		super.ZoomScreen(ip, con);
	}
	
		@Override
		public void SetBasicFun(){
			
			// 开启多屏控制线程
			ScreenTread1 = new MutliScreenThread("Screen1");
			// Six screen threads are built the same way, each sharing the one DsSocket field and
			// this object; set_socket and set_Red5App come before start so both values are in
			// place when the thread begins running.
			ScreenTread1.set_socket(DsSocket);
			ScreenTread1.set_Red5App(this);
			ScreenTread1.start();
			ScreenTread2 = new MutliScreenThread("Screen2");
			ScreenTread2.set_socket(DsSocket);
			ScreenTread2.set_Red5App(this);
			ScreenTread2.start();
			
			ScreenTread3 = new MutliScreenThread("Screen3");
			ScreenTread3.set_socket(DsSocket);
			ScreenTread3.set_Red5App(this);
			ScreenTread3.start();
			
			ScreenTread4 = new MutliScreenThread("Screen4");
			ScreenTread4.set_socket(DsSocket);
			ScreenTread4.set_Red5App(this);
			ScreenTread4.start();
			
			ScreenTread5 = new MutliScreenThread("Screen5");
			ScreenTread5.set_socket(DsSocket);
			ScreenTread5.set_Red5App(this);
			ScreenTread5.start();
			
			ScreenTread6 = new MutliScreenThread("Screen6");
			ScreenTread6.set_socket(DsSocket);
			ScreenTread6.set_Red5App(this);
			ScreenTread6.start();
					
			// Unlike the screen threads, the error thread is given only this object, not the
			// socket, and its reference is kept only in this local variable.
			ErrorThread PushScreenInfoTread = new ErrorThread("GetExeInfoTread");
			PushScreenInfoTread.set_Red5App(this);
			PushScreenInfoTread.start();
			
			// Classroom's own setup runs only after all seven threads have been started, so the
			// threads are already running while it executes.
			super.SetBasicFun();
			
		}
	
	/*
	 * 注册新增共享对象部分
	 */
	public void CreateAndRegisterService(ISharedObject SO){
		String SOName = SO.getName();
		// Only the shared object named "测试模块" gets a handler; any other name matches no case and
		// nothing is registered.
		switch(SOName){
			case("测试模块"):
			{
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG,"检测到测试模块共享对象，开始进行方法注册");
				// Each call for that name replaces bata with a new Demo, so connections saved into
				// an earlier Demo are no longer reachable from SaveModuleConn or DeleteModuleConn.
				bata = new Demo(SO);
				SO.registerServiceHandler("Demo",bata);
				break;
			}
		}
	}

	// 具体模块连接信息返回部分
	public void SaveModuleConn(IConnection conn, Object[] params) {
		
		// params[1] holds the module name, the same slot ModuleTemplate.SaveConnAndData reads as
		// ModuleName; params needs at least two entries and a non-null params[1], or this throws.
		String name = params[1].toString().trim();
		switch(name){
			case("测试模块"):		
			{
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "开始储存链接到"+name+"共享对象的链接");
				// A connection arriving before CreateAndRegisterService has built bata is logged
				// and dropped, not kept for later.
				if(bata == null){
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_ERROR,name+"的远程回调类创建失败【链接新建】");
					break;
				}
				bata.SaveConnAndData(conn, params);
				break;
			}
		}
	}

	// 具体模块连接断开部分
	public void DeleteModuleConn(IConnection conn) {
		
		// 获取断开连接所属的模块名
		String name = conn.getAttribute("ModuleName").toString().trim();
		// Reads the connection attribute "ModuleName" that ModuleTemplate.SaveConnAndData sets,
		// the same attribute Application.disconnect uses to tell module connections apart.
		switch(name){
			case("测试模块"):		
			{
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "开始储存链接到"+name+"共享对象的链接【链接移除】");
				// As in SaveModuleConn, a null bata means nothing was stored, so the disconnect is
				// only logged.
				if(bata == null){
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_ERROR,name+"的远程回调类创建失败");
					break;
				}
				bata.DeleteConnAndData(conn);
				break;
			}
		}
	}

}
