/*
 * Sends one screen-push request for a tablet to the push server through DSSocket and turns the
 * numeric reply into a "code/ip/no" tip shown by ClassroomInteraction, plus log lines. run does
 * nothing, so the work happens only when a caller sets ip, control, no, local, socket and the app,
 * then invokes SendScreenIP. Codes 4 and 7 add recovery: restarting the tablet's push service, or
 * restarting the push program under a shared retry counter.
 */
package com.Peldetro.Tool;

import com.Peldetro.ElecSchoolbag.ClassroomInteraction;

import java.util.Iterator;

import org.red5.server.api.IConnection;
import org.red5.server.api.service.IServiceCapableConnection;

//扩展Thread类
public class MutliScreenThread extends Thread implements Runnable{

	private String _ip;
	private String _control;
	private String _no;
	private String _local;
	
	private DSSocket _socket;

	private ClassroomInteraction _Red5App;
	
	public MutliScreenThread(String name){
		super(name);
	}
	
	public void run(){
	}

	public void SendScreenIP(){
		//连接推屏服务器
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "推屏线程："+get_ip()+"#"+get_control()+"启动："+get_local());
		// The request is ip#control#local, e.g. "A#1#0". Reply codes other than 1, 2, 4, 5, 6, 7
		// and 8 fall through the switch with no tip or log.
		int result = get_socket().sendIPToServer(get_ip()+"#"+get_control()+"#"+get_local());
		//推屏线程结果
		switch(result){
			case 1:{
				get_Red5App().showMutiScreenTipsInfo("1/"+get_ip()+"/"+get_no());
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "推屏服务繁忙，请稍后再试");
				break;
			}
			
			case 2:{
				get_Red5App().showMutiScreenTipsInfo("2/"+get_ip()+"/"+get_no());
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "关闭推屏成功");
				break;
			}
			
			case 4:{
				get_Red5App().showMutiScreenTipsInfo("4/"+get_ip()+"/"+get_no());
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "准备进行分屏操作的平板功能异常，正在重启平板的推屏服务");
				//先找到这个平板用户，发送通知重启安卓服务
				Iterator<IConnection> iter = get_Red5App().userList.iterator(); 
				while (iter.hasNext()) {
					IConnection element = iter.next();
					if(get_ip().equals(element.getAttribute("IP").toString())){
						get_Red5App().CurShowScreenConn = element;
						get_Red5App().restartAndroidServer();
						break;
					}
				}
				
				// Checks whatever CurShowScreenConn holds, which keeps its earlier value if no
				// connection matched. The service is restarted and the request re-sent at most
				// twice, without the local part, and reply 5 counts as success.
				if(get_Red5App().CurShowScreenConn != null && get_Red5App().CurShowScreenConn instanceof IServiceCapableConnection){
					((IServiceCapableConnection) get_Red5App().CurShowScreenConn).invoke("RestartShowScreenService");
					get_Red5App().ConnectShowScreen = 0;
					if(get_socket().sendIPToServer(get_ip()+"#"+get_control()) != 5){
						((IServiceCapableConnection) get_Red5App().CurShowScreenConn).invoke("RestartShowScreenService");
						if(get_socket().sendIPToServer(get_ip()+"#"+get_control()) != 5){
							get_Red5App().showMutiScreenTipsInfo("11/"+get_ip()+"/"+get_no());
							DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "推屏服务异常，请检查推屏服务是否获得root权限");
							break;
						}else{
							get_Red5App().showMutiScreenTipsInfo("5/"+get_ip()+"/"+get_no());
						}
					}else{
						get_Red5App().showMutiScreenTipsInfo("5/"+get_ip()+"/"+get_no());
					}
				}
				
				break;
			}
			
			case 5:{
				get_Red5App().showMutiScreenTipsInfo("5/"+get_ip()+"/"+get_no());
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "屏幕推送成功");
				break;
			}
			
			case 6:{
				get_Red5App().showMutiScreenTipsInfo("6/"+get_ip()+"/"+get_no());
				break;
			}
			
			//推屏Exe发生异常，则重启exe，最多重试3次
			case 7:{
				// mRetryTiming lives on the shared app object, so it counts restarts across calls,
				// and a failed RestartDSScreen still uses up an attempt. The first reply other
				// than 7 is shown as its own code and resets the counter.
				while(get_Red5App().mRetryTiming < get_Red5App().mRetryTimes){
					get_Red5App().mRetryTiming++;
					if(get_Red5App().RestartDSScreen()){
						int CurResult = get_socket().sendIPToServer(get_ip()+"#"+get_control());
						if(CurResult != 7){
							get_Red5App().mRetryTiming = 0;
							get_Red5App().showMutiScreenTipsInfo(CurResult+"/"+get_ip()+"/"+get_no());
							return;
						}else{
							continue;
						}
					}
				}
				//重试结束后清零，下次推屏可以重新重试
				get_Red5App().mRetryTiming = 0;
				break;
			}
			case 8:{
				get_Red5App().showMutiScreenTipsInfo("8/"+get_ip()+"/"+get_no());
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "未知错误导致的推屏失败");
				break;
			}
		}
	}
	
	public String get_ip() {
		return _ip;
	}
	public void set_ip(String _ip) {
		this._ip = _ip;
	}
	public String get_control() {
		return _control;
	}
	public void set_control(String _control) {
		this._control = _control;
	}
	public DSSocket get_socket(){
		return _socket;
	}
	public void set_socket(DSSocket socket){
		_socket = socket;
	}
	public ClassroomInteraction get_Red5App() {
		return _Red5App;
	}
	public void set_Red5App(ClassroomInteraction _Red5App) {
		this._Red5App = _Red5App;
	}
	public String get_no() {
		return _no;
	}
	public void set_no(String _no) {
		this._no = _no;
	}

	public String get_local() {
		return _local;
	}

	public void set_local(String _local) {
		this._local = _local;
	}
}
