/*
 * Red5 application adapter that logs lifecycle events and hands the real work to one
 * ClassroomInteraction created in the constructor. On start it registers stream checks, starts the
 * classroom and ensures the main shared object exists. On connect, a first parameter equal to the
 * module literal leads to per-scope shared object setup and module registration, while other
 * connections in the named room scope are saved as users; disconnect splits the same way by the
 * ModuleName attribute.
 */
package org.renraren.core;

import com.Peldetro.ElecSchoolbag.ClassroomInteraction;
import com.Peldetro.Tool.DsLogTool;
import com.Peldetro.Tool.UserData;

import java.util.ArrayList;

import org.red5.server.adapter.MultiThreadedApplicationAdapter;
import org.red5.server.api.IClient;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.service.IPendingServiceCall;
import org.red5.server.api.service.IPendingServiceCallback;
import org.red5.server.api.service.IServiceCapableConnection;
import org.red5.server.api.so.ISharedObject;

public class Application extends MultiThreadedApplicationAdapter implements IPendingServiceCallback {
	/**
	 * Public static flag, false unless set elsewhere; while false, CheckAndCreateSO also fetches
	 * the shared object again and logs its name.
	 */
	public static boolean Red5Release = false;
	/**
	 * Created once per Application and used by every delegating method below.
	 */
	private ClassroomInteraction MainFunctions;
	private ISharedObject MainSO;

	public Application() {
		super();
		MainFunctions = new ClassroomInteraction();
	}

	@Override
	public boolean appStart(IScope app) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----启动次数：1226次----");
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "----星河课堂互动服务器启动----");
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "交互服务器启动成功！");
		// Stream checks are registered and the classroom started before the main shared object is
		// ensured; the adapter's own appStart runs last and its result is returned.
		RegisterStreamSecurity();
		MainFunctions.StartClassroom();
		CheckAndCreateMainSO(app);

		return super.appStart(app);
	}

	@Override
	public void appStop(IScope app) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "----星河课堂互动服务器关闭----");
		try {
			// Stops the external screen process by image name with the Windows taskkill command;
			// exec does not wait for it, and an exec failure is only logged, so super.appStop
			// still runs.
			Runtime.getRuntime().exec("Taskkill /IM DSScreen.exe");
		} catch (Exception e) {
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "自动删除DSScreen.exe进程失败，请手动停止进程");
		}
		super.appStop(app);
	}

	/**
	 * This and the other join, leave, connect and stop hooks down to roomDisconnect only log and
	 * return whatever the adapter base does.
	 */
	@Override
	public boolean appJoin(IClient client, IScope scope) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----appJoin----");
		return super.appJoin(client, scope);
	}

	@Override
	public void appLeave(IClient client, IScope scope) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----appLeave----");
		super.appLeave(client, scope);
	}

	@Override
	public boolean appConnect(IConnection conn, Object[] params) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----appConnect----");
		return super.appConnect(conn, params);
	}

	@Override
	public void appDisconnect(IConnection conn) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----appDisconnect----");
		super.appDisconnect(conn);
	}

	@Override
	public boolean roomStart(IScope room) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----roomStart----");
		return super.roomStart(room);
	}

	@Override
	public void roomStop(IScope room) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----roomStop----");
		super.roomStop(room);
	}

	@Override
	public boolean roomJoin(IClient client, IScope room) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----roomJoin----");
		return super.roomJoin(client, room);
	}

	@Override
	public void roomLeave(IClient client, IScope room) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----roomLeave----");
		super.roomLeave(client, room);
	}

	@Override
	public boolean roomConnect(IConnection conn, Object[] params) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----roomConnect----");
		return super.roomConnect(conn, params);
	}

	@Override
	public void roomDisconnect(IConnection conn) {
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "----roomDisconnect----");
		super.roomDisconnect(conn);
	}

	public boolean connect(IConnection conn, IScope scope, Object[] params) {//客户端连接到该服务器时发生
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "【connect消息】----客户端开始连接----");
		// Needs at least one connect parameter; its string form picks module or user handling, and
		// connect returns true on every path it completes.
		String Conf = params[0].toString();
		if(Conf.equals("模块")){
			//如果是模块尝试连接服务器
			CheckAndCreateSO(conn, scope, params);
		}else{
			String ContextPath = scope.getContextPath();
			// The last path segment names the room; "/app/room" splits into "", "app", "room",
			// giving "room".
			String[] SONames = ContextPath.split("/");
			String SOName = SONames[SONames.length-1];
			if(SOName.equals("理想一班")){//进入理想一班SO
				// Only a reason equal to the success text lets the user in; any other reason
				// string is passed to rejectClient.
				String reson = MainFunctions.SaveUserConnAndData(conn, params, scope);
				if(!reson.equals("登录成功")){
					rejectClient(reson);
				}
			}else{
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "冗余用户登录消息");
			}
		}
		return true;
	}

	@Override
	public void disconnect(IConnection conn, IScope scope) {//当客户端与服务器的连接断开时
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "客户端断开连接");
		if(scope.getContextPath().endsWith("/理想一班")){//与connect一样只看最后一段，不依赖部署的应用名
			// A connection without a ModuleName attribute is treated as a user; any value marks it
			// as a module connection.
			if(conn.getAttribute("ModuleName") == null){
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "断开的是用户链接");
				MainFunctions.DeleteUserConnAndData(conn, scope);
			}else{
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "断开的是模块链接");
				MainFunctions.DeleteModuleConn(conn);
			}
		}
		super.disconnect(conn, scope);
	}

	private void RegisterStreamSecurity(){
		// Publishing is then refused and playback allowed for every stream, per the two checker
		// classes.
		registerStreamPublishSecurity(new PublishStreamSecurity());
		registerStreamPlaybackSecurity(new PlayBackSecurity());
	}
	
	private void CheckAndCreateMainSO(IScope scope){
		//检测是否存在基础共享对象,如果不存在就创建一个
		MainSO = getSharedObject(scope, "DsClassMainSO");
		// Created persistent (third argument true) only when absent, so an existing object is left
		// as it is.
		if(MainSO == null){
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_SHAREOBJECT, "----检测到没有基础共享对象，现在开始建立新的基础共享对象----");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "【网络空间消息】" + scope);
			createSharedObject(scope, "DsClassMainSO", true);
			//在创建完成后，我们再获取一次
			MainSO = getSharedObject(scope, "DsClassMainSO");
		}
	}
	
	private void CheckAndCreateSO(IConnection conn , IScope scope, Object[] params){
		String ContextPath = scope.getContextPath();
		String[] SONames = ContextPath.split("/");
		// Same last-segment rule as connect, so "/app/moduleA" gives the shared object name
		// "moduleA".
		String SOName = SONames[SONames.length-1];
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到的网络空间路径为：" + ContextPath);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到的网络空间名称为：" + SOName);
		ISharedObject so = getSharedObject(scope, SOName);
		// Services are created and registered only when the shared object is first made for this
		// name; later modules in the same scope reuse it and skip registration.
		if(so == null){
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "未检测到模块网络空间共享对象，开始新建");
			createSharedObject(scope, SOName, true);
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "开始注册模块方法");
			ISharedObject SO = getSharedObject(scope, SOName);
			MainFunctions.CreateAndRegisterService(SO);
		}else{
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_SHAREOBJECT, "检测到模块网络空间共享对象");
		}
		// Runs on both branches, so every module connection is recorded even when the shared
		// object already existed.
		MainFunctions.SaveModuleConn(conn, params);
		
		if(!Red5Release){
			//非发布模式下输出共享对象的名称
			ISharedObject bataSO = getSharedObject(scope, SOName);
			String name = bataSO.getName();
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "穿越该网络层之后获取到的空间属性名：" + name);
		}
	}
	
	/**
	 * The public methods from here on forward each call unchanged to ClassroomInteraction and
	 * return its result where there is one.
	 */
	public ArrayList<UserData> ReturnUsers(){
		return MainFunctions.ReturnUsers();
	}
	
	public void ShutDownAction(){
		MainFunctions.ShutDownAction();
	}
	
	/*
	 * ■网络发送区域■
	 */
	public String ConnectSocket(){
		return MainFunctions.ConnectSocket();
	}
	
	public void selectOneToShow(String _IP){
		MainFunctions.selectOneToShow(_IP);
	}
	
	public void SendNumOfScreen(String num){
		MainFunctions.SendNumOfScreen(num);
	}
	
	public void SendScreens(String no, String ip, String con){
		MainFunctions.SendScreens(no, ip, con);
	}
	
	public void ZoomScreen(String ip, String con){
		MainFunctions.ZoomScreen(ip, con);
	}
	
	public void SetWhichCanShow(String _ID){
		MainFunctions.SetWhichCanShow(_ID);
	}
	
	/*
	 * ■网络发送区域■
	 */
	public void SendMsgToTeacher(Object msg){
		MainFunctions.SendMsgToTeacher(msg);
	}
	
	public void SendMsgToControl(Object msg){
		MainFunctions.SendMsgToControl(msg);
	}
	
	public void SendMsgToThePerson(Object msg){
		MainFunctions.SendMsgToThePerson(msg);
	}
	
	public void SaveMsg(Object msg){
		MainFunctions.SaveMsg(msg);
	}
	
	public Object GetMsgForStu(){
		return MainFunctions.GetMsgForStu();
	}
	
	public Object GetMsgForTea(){
		return MainFunctions.GetMsgForTea();
	}
	
	public Object GetVersion(String ver){
		return MainFunctions.GetVersion(ver);
	}
	
	/*
	 * ■远程调用客户端方法■
	 */
	public void UseClientFunction(IServiceCapableConnection sc){
		MainFunctions.UseClientFunction(sc);
	}
	
	/**
	 * Callback for calls invoked with this object as handler; the pending call is handed to
	 * ClassroomInteraction.
	 */
	public void resultReceived(IPendingServiceCall call) {
		MainFunctions.resultReceived(call);
	}
}
