/*
 * Keeps the server-side state of one classroom on Red5 and exposes the methods that clients call:
 * the connection list, three parallel user-info lists, the single teacher's connection and
 * identity, the controller connection and the current screen-push target. Login
 * (SaveUserConnAndData) and logout (DeleteUserConnAndData) keep these lists in step and push list
 * changes to the teacher client through invoke. Screen pushing sends an IP through
 * DsSocket.sendIPToServer. The integer result then selects one of three paths: a tip to the
 * teacher, restarts of the local push executable with bounded retries, or a restart of the
 * tablet's push service. The tablet restart is followed by an asynchronous IsRoot query, whose
 * answer arrives in resultReceived and is awaited through a CountDownLatch. The constructor must
 * finish first, because SetBasicFun creates the lists that every other method reads.
 */
package com.Peldetro.ElecSchoolbag;

import com.Peldetro.Tool.DSSocket;
import com.Peldetro.Tool.DsLogTool;
import com.Peldetro.Tool.JonyServerSocket;
import com.Peldetro.Tool.MessageOfCompare;
import com.Peldetro.Tool.MessageOfControl;
import com.Peldetro.Tool.MutliScreenThread;
import com.Peldetro.Tool.UserData;
import com.Peldetro.Tool.UserDataForExe;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;

import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.service.IPendingServiceCall;
import org.red5.server.api.service.IPendingServiceCallback;
import org.red5.server.api.service.IServiceCapableConnection;

public class Classroom implements IPendingServiceCallback{

	//全局标识
	public String LocalIPAddress="0.0.0.0";			//本机服务器地址
	/**
	 * Checked against userList.size(), which counts the teacher as well as students, so at most 62
	 * connections are held; the controller connection is never added and does not count.
	 */
	public final int MAX_ONLINE = 62;
	/**
	 * Compared both with the identity sent at login and with each connection's stored "identity"
	 * attribute to tell the teacher apart from students.
	 */
	public String TeacherIdentity="Teacher";
	public String TeacherUserName="";				//教师的用户名
	public String TeacherID = "";				//教师用户的ID
	public String TeacherIP = "";				//教师用户的IP
	/**
	 * Counts the extra push rounds in connectionThread; restartAndroidServer sets it to 0 before
	 * each restart, and connectionThread resets it after the third failed round.
	 */
	public int ConnectShowScreen=0;
	/**
	 * Socket client for push IPs, control commands and screen counts; some methods recreate it
	 * when it is null before use.
	 */
	public DSSocket DsSocket = new DSSocket();
	/**
	 * Upper bound on executable restarts when a push returns 7; the counter below is shared by the
	 * nested calls of startExE_AndSetID, so the bound applies to the whole push and not to each
	 * level.
	 */
	public final int mRetryTimes =3;
	public int mRetryTiming = 0;
	
	//在线用户列表
	public IConnection CurShowScreenConn=null;
	public String ShowScreenIP="";					//当前的推屏IP
	/**
	 * One entry per logged-in teacher or student connection, each tagged at login with the
	 * attributes ID, identity, userName, className, IP and bCanShow; every lookup by IP or ID here
	 * reads those attributes.
	 */
	public ArrayList<IConnection> userList=null;
	/**
	 * Students only, with each entry's bCanShow flag; this list is sent to the teacher in
	 * PleaseRefreshUserList and RefreshUserList.
	 */
	public ArrayList<UserData> studentUserList=null;		//学生用户的登录信息表
	/**
	 * Every accepted login, the teacher included, in its own UserData object separate from the
	 * student list's copy; ReturnUsers hands this list out.
	 */
	public ArrayList<UserData> AllUserList=null; 			//所有用户的登录信息表
	/**
	 * Only ID and name per student, serialized to JSON for the EXE log after each login and
	 * logout.
	 */
	public ArrayList<UserDataForExe> UserDataForEXE =null; //发送到控制端的学生信息
	public IConnection TeacherConn=null;			//教师的连接
	/**
	 * Set when the login name equals the controller marker; SendMsgToControl and teacher logout
	 * use it, and it never enters the user lists.
	 */
	public IConnection DSControl=null;				//理想学堂互动助手的连接
	
	//推屏管理
	public String CurrentPath="";	//获取当前程序路径  getCanonicalPath
	
	//关闭管理
	public static boolean ShutDown = false;		//false代表没有关闭指令，true代表收到关闭指令
	/**
	 * Volatile so each timer thread reads the latest assignment; only the thread stored here may
	 * clear ShutDown when its wait ends.
	 */
	private volatile Thread ShutDownTimer = null;	//最后一次关闭指令的计时线程
	/**
	 * Written by resultReceived with the tablet's answer and read by the worker thread in
	 * connectionThread once the latch opens.
	 */
	public static boolean isRoot = true;
	/**
	 * Replaced by a fresh latch on every connectionThread call; resultReceived counts down
	 * whichever latch the field holds at that moment.
	 */
	private CountDownLatch RootReplied = new CountDownLatch(1);//收到IsRoot的回复时计数减一
	/**
	 * Updated only after sendScreenNum reports success, so it keeps the last count that was sent
	 * successfully.
	 */
	public String numOfScreen = "0";
	//分屏线程
	public MutliScreenThread ScreenTread1=null;
	public MutliScreenThread ScreenTread2=null;
	public MutliScreenThread ScreenTread3=null;
	public MutliScreenThread ScreenTread4=null;
	public MutliScreenThread ScreenTread5=null;
	public MutliScreenThread ScreenTread6=null;
	
	/**
	 * Order matters: the IP lookup sets LocalIPAddress, the listener starts on its own thread, and
	 * SetBasicFun then creates the lists and the uploads folder.
	 */
	public Classroom(){
		GetLocalIPAddress();
		StartJonyServerSocket();
		SetBasicFun();
	}
		
	/**
	 *开始上课
	 * 
	 */
	public void StartClassroom(){
		
	}
	
	/**
	 *	保存用户信息，并且创建用户连接
	 * @param conn 客户端的连接对象
	 * UserName 用户名
	 * identity 客户身份标识
	 * className 班级名称
	 * @return "登录成功" 纯粹返回登录成功，可要加个返回登录状态码才算比较合理
	 * IP 用户的IP地址
	 * bCANShow 用户可否能被推屏
	 */
	public String SaveUserConnAndData(IConnection conn, Object [] params,IScope scope){
		//有用户申请登录
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "检测到有用户请求登录");
		// params must hold at least six non-null entries in this order: name, identity, ID, IP,
		// class name and can-show flag; each is trimmed before any comparison.
		String userName = params[0].toString().trim();
		String identity = params[1].toString().trim();
		String ID = params[2].toString().trim();
		String IP = params[3].toString().trim();
		String className = params[4].toString().trim();
		String bCanShow = params[5].toString().trim();
		
		// Controller login returns early, with no limit check, no attributes and no list entry.
		if(userName.equals("控制器登录")){
			DSControl=conn;
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"理想学堂互动助手链接建立成功！");
			return "登录成功";
		}
		
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到的推屏信息为："+bCanShow);
		// Only an empty name is rejected here, since trim has already produced a non-null string.
		if(userName==null||userName.equals("")){
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "用户名不能为空");

			return "用户名不能为空";
		} else {
			// The check runs before the new connection is added, so the 63rd login is refused
			// while the 62nd is accepted.
			if(userList.size()>=MAX_ONLINE){
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "登录人数已达上限");
				return "登录人数已达上限";
			} else {
				Iterator<IConnection> iter = userList.iterator();
				while(iter.hasNext()){
					IConnection element=iter.next();
					if(TeacherIdentity.equals(element.getAttribute("identity").toString())
							&&identity.equals(TeacherIdentity)
							&& !IP.equals(element.getAttribute("IP"))){
						DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "教师"+TeacherUserName+"已经登陆，正在上课，请耐心等待其下课后您再登陆");
						DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "教师"+TeacherUserName+"已经登陆，正在上课，请耐心等待其下课后您再登陆");
						return "教师"+TeacherUserName+"已经登陆，正在上课，请耐心等待其下课后您再登陆";
					} else if (ID.equals(element.getAttribute("ID").toString())
							&& IP.equals(element.getAttribute("IP"))){
						DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "检测登录IP相同，开始进行替换登录");
						DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "检测登录IP相同，开始进行替换登录");
						element.close();
						break;
					} else if (ID.equals(element.getAttribute("ID").toString())
							&& !IP.equals(element.getAttribute("IP"))){
						DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "学生"+userName+"已经在连接中，请使用其他用户名连接");
						DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "学生"+userName+"已经在连接中，请使用其他用户名连接");
						return "学生"+userName+"已经在连接中，请使用其他用户名连接";
					}
				}
				// Only the identities "Teacher" and "Student" fill the teacher fields or the
				// student lists; any other identity reaches only AllUserList and userList.
				if(identity.equals(TeacherIdentity)){
					TeacherUserName=userName;
					TeacherConn=conn;
					TeacherID = ID;
					TeacherIP = IP;
				} else if(identity.equals("Student")) {
					UserData item = new UserData();
					item.set_ID(ID);
					item.set_inDentity(identity);
					item.set_userName(userName);
					item.set_className(className);
					item.set_IP(IP);
					item.set_bCanShow(bCanShow);
					studentUserList.add(item);
					UserDataForExe info = new UserDataForExe();
					info.set_userName(userName);
					info.set_ID(ID);
					UserDataForEXE.add(info);
				}
				// A separate UserData object, so a bCanShow change made in studentUserList does
				// not alter this entry.
				UserData item = new UserData();
				item.set_ID(ID);
				item.set_inDentity(identity);
				item.set_userName(userName);
				item.set_className(className);
				item.set_IP(IP);
				item.set_bCanShow(bCanShow);
				AllUserList.add(item);
				
				// These attributes are what DeleteUserConnAndData, restartAndroidServer and
				// SaveIConnection later read back from the connection.
				conn.setAttribute("ID", ID);
				conn.setAttribute("identity", identity);
				conn.setAttribute("userName", userName);
				conn.setAttribute("className", className);
				conn.setAttribute("IP", IP);
				conn.setAttribute("bCanShow", bCanShow);
				userList.add(conn);
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "新用户登录信息：");
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "ID:"+ID);
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "identity:"+identity);
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "userName:"+userName);
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "ip:"+IP);
				if (identity.equals("Student")){
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "className:"+className);
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"学生："+ userName+" 登录成功");
				} else {
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"教师："+ userName+" 登录成功");
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"登录教师："+ userName);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// An empty student list is logged as the literal "[{}]" instead of a serialized
				// empty array.
				if(studentUserList.size()==0){
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "[{}]");
				} else {
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, JSONArray.fromObject(UserDataForEXE).toString());
				}
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "-------登录成功-------");
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "当前登录用户的个数（包括教师）："+userList.size());
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"登录人数："+ userList.size() + "人");
				
				//调用教师的方法，添加新上线用户                          
				if(null != TeacherConn && TeacherConn instanceof IServiceCapableConnection) 
				{
					((IServiceCapableConnection) TeacherConn).invoke("PleaseRefreshUserList", new Object [] { "+",ID,userName,studentUserList }, null);
				}
				// Every accepted login, teacher or student, returns this same text; the rejections
				// above return their own messages.
				return "登录成功";
			}
		}
	}

	/**
	 *	删除用户的连接和用户信息
	 * @param conn 客户端的连接对象
	 */
	public void DeleteUserConnAndData(IConnection conn,IScope scope){
		//有用户断开链接
		String userName = conn.getAttribute("userName").toString();
		// Reads the attributes that a successful login stored, so it assumes the connection went
		// through SaveUserConnAndData.
		String identity = conn.getAttribute("identity").toString();
		String ID = conn.getAttribute("ID").toString();
		String className = conn.getAttribute("className").toString();
		
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "有客户端断开链接，用户信息：");
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "ID:"+ID);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "identity:"+identity);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "userName:"+userName);
		if (identity.equals("Student")){
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "className:"+className);
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"学生："+ userName+" 退出登录");
		} else {
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"教师："+ userName+" 退出登录");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"登录教师："+"无");
		}
		
		// Records a teacher logout, because TeacherConn is cleared before the loop below still
		// needs to know which case applies.
		boolean deleteTeacher = false;
		//判断是否是教师登出
		if(TeacherUserName.equals(conn.getAttribute("userName").toString())
			&&TeacherIdentity.equals(conn.getAttribute("identity").toString())) {
			// On teacher logout the screen count "4" is sent first, and the teacher fields are
			// cleared before the controller is told to close its screen form.
			DsSocket.sendScreenNum("4");
			TeacherUserName="";
			TeacherID="";
			TeacherIP="";
			TeacherConn=null;
			deleteTeacher = true;
			//调用理想学堂互动助手方法，退出连接
			MessageOfControl msg = new MessageOfControl();
			msg.setType("CloseScreenForm");
			SendMsgToControl(msg);
			// Empties the uploads folder after a teacher logout: only plain files are deleted, and
			// subfolders and their contents stay.
			File directory = new File(".");
			try {
				CurrentPath = directory.getCanonicalPath()+"\\webapps\\red5Server\\uploads";
			} catch (Exception e) {
			}
			if(!(CurrentPath.equals(""))){
				File folder = new File(CurrentPath); 
				if (folder.exists() && folder.isDirectory()) 
				{ 
				      File[] fileList = folder.listFiles(); 
				       
				      for(int i=0; i<fileList.length; i++) 
				      { 
				        File filePath = fileList[i];  
				        if(filePath.isFile())
				        {  
				          filePath.delete();  
				        }  
				      } 
				} 
			}
			
			// Removes every connection tagged with the teacher identity, because the second
			// condition always holds inside this branch.
			Iterator<IConnection> iter = userList.iterator();
			while(iter.hasNext()){
				IConnection element=iter.next();
				if(TeacherIdentity.equals(element.getAttribute("identity").toString())
						&&identity.equals(TeacherIdentity)){
					iter.remove();
				}
			}
		}
		
		// Each of the three info lists drops only its first entry with the leaving ID, which is
		// enough because login rejects a duplicate ID from a different IP.
		Iterator iter = studentUserList.iterator();
		while(iter.hasNext()){
			UserData element=(UserData) iter.next();
			if(element.get_ID().equals(conn.getAttribute("ID").toString())){
				iter.remove();
				break;
			}
		}
		
		iter = AllUserList.iterator();
		while(iter.hasNext()){
			UserData element=(UserData) iter.next();
			if(element.get_ID().equals(conn.getAttribute("ID").toString())){
				iter.remove();
				break;
			}
		}
		
		iter = UserDataForEXE.iterator();
		while(iter.hasNext()){
			UserDataForExe element=(UserDataForExe) iter.next();
			if(element.get_ID().equals(conn.getAttribute("ID").toString())){
				iter.remove();
				break;
			}
		}
	
		// After a teacher logout the loop visits every connection, removing the leaver and sending
		// BreakAwayFromTeacherControl to the rest; for a student it stops at the first ID match.
		iter = userList.iterator();
		while(iter.hasNext()){
			IConnection element=(IConnection) iter.next();
			if(deleteTeacher){
				if(element.getAttribute("ID").toString().equals(conn.getAttribute("ID").toString())){
					iter.remove();
				} else if (element instanceof IServiceCapableConnection) {
					((IServiceCapableConnection) element).invoke("BreakAwayFromTeacherControl", null, null);
				}
			} else {
				if(element.getAttribute("ID").toString().equals(conn.getAttribute("ID").toString())){
					iter.remove();
					break;
				}
			}
		}
		
		// On teacher logout TeacherConn is already null at this point, so only a student's
		// departure reaches the teacher through PleaseRefreshUserList below.
		if(studentUserList.size()==0){
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "[{}]");
		} else {
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, JSONArray.fromObject(UserDataForEXE).toString());
		}
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "当前连接用户的个数（包括教师）："+userList.size());
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"登录人数："+ userList.size() + "人");

		//调用教师的方法，移除该用户                          
		if(null != TeacherConn && TeacherConn instanceof IServiceCapableConnection) 
		{
			((IServiceCapableConnection) TeacherConn).invoke("PleaseRefreshUserList", new Object [] { "-",ID,userName,studentUserList }, null);
		}
		
		//判断断开的是否为正在推屏的用户，如果是要调用恢复图标接口
		if(null != CurShowScreenConn && !ShowScreenIP.equals("0.0.0.0"))
		{
			// When the leaving client is the current push target, the stop IP is set and sent
			// through startExE_AndSetID before the target is cleared.
			if(CurShowScreenConn.equals(conn))
			{
				ShowScreenIP="0.0.0.0";
				//调用终止推屏进程方法
				startExE_AndSetID();
				CurShowScreenConn=null;
			}
		}
	}
	
	/**
	 *	获取本机的IP地址
	 * 
	 */
	private void GetLocalIPAddress(){	
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "----开始获取本机服务器地址----");
		InetAddress address;
		try {
			address = InetAddress.getLocalHost();
			LocalIPAddress = address.getHostAddress();
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "获取到本机的IP地址为："+LocalIPAddress);
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"本机的IP地址为："+LocalIPAddress);
		} catch (UnknownHostException e) {
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "获取本机的IP地址失败，请检测网络链接");
			e.printStackTrace();
		}
	} 
	
	/**
	 *	ServerSocket
	 * 
	 */
	private void StartJonyServerSocket(){
		try {
			// Listens on port 1234 on a separate thread; a failure is only logged, so the
			// classroom still starts without this listener.
			JonyServerSocket JonySocket = new JonyServerSocket(1234);
			JonySocket.startListenThread();
		} catch (IOException e) {
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_ERROR, "创建JonyServerSocket出现异常:"+e.toString()+"无法启动监听线程,请修复问题后再次尝试启动监听");
		}
	}
	
	
	/**
	* 设置基本功能Fun
	* 
	*/
	public void SetBasicFun(){
		
		// Calling this again replaces all four lists with empty ones and drops every tracked user.
		userList = new ArrayList<IConnection>();
		studentUserList = new ArrayList<UserData>();
		AllUserList = new ArrayList<UserData>();
		UserDataForEXE = new ArrayList<UserDataForExe>();
		
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "用户初始化结束");
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "班级最大登陆人数：" + MAX_ONLINE);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "班级最大登陆人数：" + MAX_ONLINE);
		
		File directory = new File(".");
		try {
			// Uses backslash separators; if getCanonicalPath throws, CurrentPath keeps its
			// previous value, which is "" during construction, and the folder step is skipped.
			CurrentPath = directory.getCanonicalPath()+"\\webapps\\red5Server\\uploads";
		} catch (Exception e) {
		}
		if(!(CurrentPath.equals(""))){
			File filedir = new File(CurrentPath);
			if(filedir.exists()&& filedir.isDirectory()){
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL,"文件夹存在，不需要创建！");
			} else {
				// mkdir creates only the last folder level, so it does nothing when webapps or
				// red5Server is missing.
				filedir.mkdir();
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL,"文件夹不存在，创建完成！");
			}
		}
	}

	/**
	 * 重启推屏service
	 * @return	执行exe文件的路径如果错误，返回False否则返回True
	 */
	public boolean RestartDSScreen() {
		// Looks for the push executable in the parent of the working directory and asks the
		// teacher client to install it when the file is absent.
		Runtime rn = Runtime.getRuntime();
		String courseFile = null;
		File directory = new File("");
		try {
			//获取当前程序目录的上级目录
			courseFile = new File(directory.getCanonicalPath()).getParent()+ "\\DSScreen.exe";
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, courseFile);
			File _file =new File(courseFile);  
			if(!_file.exists()){ 
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL,"请联系客服人员安装推屏软件");
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE,"请联系客服人员安装推屏软件");
				if (TeacherConn != null && TeacherConn instanceof IServiceCapableConnection) {
					((IServiceCapableConnection) TeacherConn).invoke("PleaseInstallShowScreenEXE");
				}
				return false;
			}
			
			try {
				// Passing the path as a single array element keeps a path with spaces in one
				// argument.
				rn.exec(new String[]{courseFile});//路径作为一个参数，路径中有空格也能启动
				Thread.sleep(1000);		//等待进程启动，可以不加这个代码
				// true means only that exec did not throw and a second has passed; whether the
				// process is ready is checked by the next push call.
				return true;
			} catch (Exception e1) {
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "Error exec!");
				return false;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 获取推屏对象的IP地址是否正确
	 * @return 相同为true，不同为false
	 */
	public Boolean ChooseRightIP()
	{
		Boolean isContinue=false;
		int [] teacherImpIP = ChooseImpIPAre(TeacherIP);
		String hostName = "0.0.0.0";
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		}
		catch (Exception ex)
		{
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "没有获取到服务器的主机名字");
		}
		String[] ret = null;
		try
		{
			if (hostName.length() > 0)
			{
				InetAddress[] addrs = InetAddress.getAllByName(hostName);
				if (addrs.length > 0)
				{
					ret = new String[addrs.length];
					for (int i = 0; i < addrs.length; i++)
					{
						ret[i] = addrs[i].getHostAddress();
						if(addrs[i] instanceof Inet4Address)
						{
							int result1= teacherImpIP[0]-ChooseImpIPAre(ret[i])[0];
							int result2= teacherImpIP[1]-ChooseImpIPAre(ret[i])[1];
							int result3= teacherImpIP[2]-ChooseImpIPAre(ret[i])[2];
							if(result1==0&&result2==0&&result3==0)
							{
								LocalIPAddress = ret[i];
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "注意：系统检测到推屛对象IP与交互服务器IP冲突！");
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "原因：1、交互服务器存在多网卡情况；2、学生平板与教师平板在不同网段下。");
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "解决方案：1、交互服务器纠错模块自动切换网卡，用户不用操作；2、如依旧不能推屛，请检查学生平板与教师平板是否处于相同网段下。");
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "注意：系统检测到推屛对象IP与交互服务器IP冲突！");
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "原因：1、交互服务器存在多网卡情况；2、学生平板与教师平板在不同网段下。");
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "解决方案：1、交互服务器纠错模块自动切换网卡，用户不用操作；2、如依旧不能推屛，请检查学生平板与教师平板是否处于相同网段下。");
								isContinue =true;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ret = null;
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "没有获取到服务器的所有IP列表");
		}
		return isContinue;
	}
	
	/**根据教师推屜对象IP获取网段
	 * @return int[0]是IP的第一段，依此类推
	 */
	public int[] ChooseImpIPAre(String IPstring)
	{
		int[] ArrIP= new int[4];
		int position1 = IPstring.indexOf(".");
		int position2 = IPstring.indexOf(".",position1+1);
		int position3 = IPstring.indexOf(".",position2+1);
		//分离出前三段网段和最后一段网段
		//前三段
		ArrIP[0]= Integer.parseInt(IPstring.substring(0,position1));
		ArrIP[1]= Integer.parseInt(IPstring.substring(position1+1,position2));
		ArrIP[2]= Integer.parseInt(IPstring.substring(position2+1,position3));
		//最后一段
		ArrIP[3]= Integer.parseInt(IPstring.substring(position3+1));
		return ArrIP;
	}
	
	/**使用教师连接对象发送消息给教师端
	 * 提示消息
	 * @param strTipsInfo 屏幕响应提示信息代码
	 */
	public void showTipsInfo(String strTipsInfo)
	{
		// The tip code is passed unchanged to the teacher client's ShowScreenErrorMessage; nothing
		// is sent when no teacher is connected.
		if(null != TeacherConn && TeacherConn instanceof IServiceCapableConnection)
		{ 
			((IServiceCapableConnection)TeacherConn).invoke("ShowScreenErrorMessage", new Object []{strTipsInfo});
		}
	}

	/**使用教师连接对象发送分屏提示消息给教师端
	 * @param strTipsInfo 分屏响应提示信息
	 */
	public void showMutiScreenTipsInfo(String strTipsInfo)
	{
		if(null != TeacherConn && TeacherConn instanceof IServiceCapableConnection)
		{ 
			((IServiceCapableConnection)TeacherConn).invoke("ShowMutScreenMessage", new Object []{strTipsInfo});
		}
	}
	
	/**发送分屏异常的IP给教师端
	 * @param IP 客户端IP
	 */
	public void SendScreenCloseIP(String IP)
	{
		if(null != TeacherConn && TeacherConn instanceof IServiceCapableConnection){
			((IServiceCapableConnection)TeacherConn).invoke("GetScreenCloseIP", new Object []{IP});
		}
	}
	
	/**
	 * Sends ShowScreenIP and reacts to the result. 1 and 8 only show tips. 2 clears the push
	 * target, 4 restarts the tablet service and 5 records the target connection. 7 restarts the
	 * local executable and tries again. Any other value returns without any action.
	 */
	public int startExE_AndSetID() {	
		if(DsSocket ==null) {
			DsSocket =  new DSSocket();
		}
		int sendIPResult =DsSocket.sendIPToServer(ShowScreenIP);
		switch (sendIPResult) {
		case 1:
			showTipsInfo("1");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "推屏服务繁忙，请稍后再试");
			break;
		case 2:
			showTipsInfo("2");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "关闭推屏成功");
			CurShowScreenConn = null;
			break;
		case 4:
			restartAndroidServer();
			break;
		case 5:
			showTipsInfo("5");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "屏幕推送成功");
			SaveIConnection(ShowScreenIP);
			break;
		case 7:
			// Nested calls see a nonzero counter, so only the outermost call resets it. Every
			// level increments the same counter, so one push gets at most three restart attempts
			// in total. A restart that returns false still uses one attempt.
			boolean isFirstTry = mRetryTiming == 0;
			while (mRetryTiming < mRetryTimes) {
				mRetryTiming++;
				if (RestartDSScreen()) { //如果返回正常重试启动成功
					if (startExE_AndSetID() != 7) {
						mRetryTiming=0;
						break;
					}
				}
			}
			//本次推屏的重试结束后清零，下次推屏可以重新重试
			if (isFirstTry) {
				mRetryTiming=0;
			}
			break;
		case 8:
			showTipsInfo("8");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "未知错误导致的推屏失败");
			break;			
		}
		return sendIPResult;
	}
		
	/**重启平板端推屏服务
	 * 
	 */
	public void restartAndroidServer()
	{
		// Finds the target connection by IP, or takes the teacher's own connection, then asks it
		// to restart its push service and checks root status after 2200 ms.
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "推屛没有成功，准备重启推屛服务，返回当前推屛的IP（失败的IP）："+ShowScreenIP);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "推屏失败，准备重启推屏服务");
		//如果不是教师自己，保存推屜对象的连接
		if(ShowScreenIP!=TeacherIP)
		{
			Iterator<IConnection> iter = userList.iterator();
			while(iter.hasNext()){
				IConnection element=iter.next();
				if(ShowScreenIP.equals(element.getAttribute("IP").toString())){
					CurShowScreenConn=element;
					//跳出循环
					break;
				}
			}
		} else {
			CurShowScreenConn=TeacherConn;
		}
		//得到推屜对象的连接对象后用接口重启该平板推屜服务
		//必须是在线的和平板重启推屜服务
		if(null != CurShowScreenConn && CurShowScreenConn instanceof IServiceCapableConnection) {
			((IServiceCapableConnection) CurShowScreenConn).invoke("RestartShowScreenService");
			// Resets the round counter so each restart gets its own three extra rounds in
			// connectionThread.
			ConnectShowScreen=0;
			connectionThread(2200);
		}
	}
	
	/**服务器第一次发消息给平板判断是否是Root平板
	 */
	public void connectionThread( int delayMillis) {
		// Sends IsRoot right away, sleeps delayMillis on the calling thread, then starts a worker.
		// The worker waits up to 5 s for the reply and stops on timeout or a false answer.
		// Otherwise it pushes again and expects 5. Each failure shows tip "10" and starts another
		// round after 300 ms, and after three extra rounds it shows tip "11".
		final CountDownLatch rootReplied = RootReplied = new CountDownLatch(1);
		UseClientFunction((IServiceCapableConnection) CurShowScreenConn);//服务器发消息给平板判断是否是Root平板
		Thread _thread=new Thread(new Runnable()
		{
			 public void run()
		      {
				 //IsRoot的回复是异步的，等到这台平板的回复后再判断
				 try {
					 if(!rootReplied.await(5, TimeUnit.SECONDS) || !isRoot) return;//如果是没有Root  不需要运行推屏服务  退出。
				 } catch (InterruptedException e) {
					 return;
				 }
				 if(DsSocket.sendIPToServer(ShowScreenIP) !=5){
						showTipsInfo("10");
						if(ConnectShowScreen<3){
							connectionThread(300);					
							ConnectShowScreen++;
						}else{
							ConnectShowScreen=0;
							if(null != CurShowScreenConn && CurShowScreenConn instanceof IServiceCapableConnection)
							{
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "平板为Root平板，但是没有Root完全，平板端推屛服务无法正常运行");
								DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "平板为Root异常，请重新Root");
								showTipsInfo("11");					
							}
						}						
					}		       
		      }
		});
		
		try {Thread.sleep(delayMillis);} 
		catch (InterruptedException e) {
		    e.printStackTrace();}
		_thread.start();	
	}
	
	public void UseClientFunction(IServiceCapableConnection sc)
	{
		// Passes this object as the callback, so the tablet's answer arrives in resultReceived.
		sc.invoke("IsRoot", this );
	}
	
	@Override
	public void resultReceived(IPendingServiceCall pendingCall) {
		//保存并打印返回结果
		isRoot = (Boolean) pendingCall.getResult();
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "目标平板是否Root：" + isRoot);
		// Opens the latch that the waiting worker thread in connectionThread holds.
		RootReplied.countDown();
	}
	
	
	/**保存IP相同的连接对象
	 * @param _IP 被推屏用户IP
	 */
	public void SaveIConnection(String _IP)
	{
		// Takes the first connection whose IP attribute matches; with no match CurShowScreenConn
		// keeps its previous value.
		if(_IP!=TeacherIP)
		{
			Iterator<IConnection> iter = userList.iterator();
			while(iter.hasNext()){
				IConnection element=iter.next();
				if(_IP.equals(element.getAttribute("IP").toString())){
					CurShowScreenConn = element;
					//跳出循环
					break;
				}
			}
		} else {
			CurShowScreenConn = TeacherConn;
		}
	}
	
	/**根据ID标识，设置此用户可以被推屏
	 * @param _ID 被推屏用户ID
	 */
	public void SetWhichCanShow(String _ID)
	{
		//修改studentUserList中相应ID用户的bCanShow为true
		Iterator<UserData> iter = studentUserList.iterator();
		// Sets the flag on the first student with this ID; the add and remove pair puts the same
		// element back at the same index, so the list keeps its order and size.
		while(iter.hasNext()){
			UserData element=iter.next();
			if(element.get_ID().equals(_ID)){
				int index= studentUserList.indexOf(element);
				element.set_bCanShow("true");
				if(index != -1){
					studentUserList.add(index, element);
					studentUserList.remove(index+1); 		//替换掉原studentUseList中的该元素
				}
				break;
			}
		}
		
		//发送教师所有连接的学生bCanShow为true的ID
		if(null != TeacherConn && TeacherConn instanceof IServiceCapableConnection) 
		{
			((IServiceCapableConnection) TeacherConn).invoke("RefreshUserList", new Object [] { "z",_ID,studentUserList }, null);
		}
	}
	
	/**向教师发送消息，通过Classroom接口
	 * 
	 * @param msg
	 */
	public void SendMsgToTeacher(Object msg){
		// Forwards msg to the teacher as GetMsgFromControl and does nothing when no teacher is
		// connected.
		if ( null  != TeacherConn  &&  TeacherConn  instanceof IServiceCapableConnection) {
		   //发送给教师端，发起方法以及方法参数
		   DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "理想学堂互动助手向教师发送信息");
		   ((IServiceCapableConnection) TeacherConn).invoke("GetMsgFromControl",  new Object []{msg},  null);
		  }
	}
	
	/**向理想学堂互动助手发送消息，通过Classroom接口
	 * 
	 * @param msg
	 */
	public void SendMsgToControl(Object msg){
		// Forwards msg to the controller connection as GetMsgFromTeacher and does nothing when no
		// controller has logged in.
		if ( null !=  DSControl  &&  DSControl  instanceof IServiceCapableConnection) {
		   //发送给理想学堂互动助手，发起方法以及方法参数
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "教师发送信息至理想学堂互动助手");
			((IServiceCapableConnection) DSControl).invoke("GetMsgFromTeacher",  new Object []{msg},  null);
		  }
	}
	
	/**被选中用户的IP是否为本教师电脑,匹配网段
	 * @param _IP 被推屏用户IP
	 */
	public void selectOneToShow(String _IP){
		// The target IP is stored before any checks, so even a push that is turned down leaves
		// ShowScreenIP set.
		ShowScreenIP=_IP;
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "选择客户端..." + ShowScreenIP);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "选择推屏客户端：" + ShowScreenIP);

		//EXE传递参数表明停止推屏
		if(_IP.equals("0.0.0.0")){
			startExE_AndSetID();
		} else {
			String str = ShowScreenIP.substring(0,ShowScreenIP.lastIndexOf("."));
			String _str = LocalIPAddress.substring(0,LocalIPAddress.lastIndexOf("."));
			if(str.equals(_str)){
				startExE_AndSetID();
			} else {
				if(ChooseRightIP()){
					startExE_AndSetID();
				} else {
					showTipsInfo("9");
					return;
				}
			}
		}
	}
	
	/**发送分屏的个数*/
	public void SendNumOfScreen(String num)
	{
		// Tries up to three sends in a row; numOfScreen changes only on a successful send, and
		// after the third failure the request is only logged.
		if(DsSocket==null){
			DsSocket = new DSSocket();
		}
		if(DsSocket.sendScreenNum(num)){
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "开始进行分屏，分屏数量：" + num);
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "开始进行分屏，分屏数量：" + num);
			numOfScreen = num;

		} else {
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "分屏失败，正在重新分屏……");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "分屏失败，正在重新分屏……");
			if(DsSocket.sendScreenNum(num)){
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "开始进行分屏，分屏数量：" + num);
				numOfScreen = num;
			} else {
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "分屏失败，正在重新分屏……");
				if(DsSocket.sendScreenNum(num)){
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "开始进行分屏，分屏数量：" + num);
					numOfScreen = num;
				} else {
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "分屏失败，通信出现异常，请教师平板重新选择分屏");
					DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "分屏失败，通信出现异常，请教师平板重新选择分屏");

				}
			}
		}
	}
	
	/**多屏选中用户IP是否为本教师电脑,匹配网段
	 * @param no 分屏序号
	 * @param ip 被推屏用户IP
	 * @param con 控制参数
	 */
	public void SendScreens(String no,String ip,String con){
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "分屏功能选择客户端..." + ip);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "分屏功能选择客户端：" + ip);
		// Uses the same prefix check as selectOneToShow and then fills the slot picked by no; a no
		// outside "0" to "5" does nothing, and a failed subnet match reports "9/ip/no".
		String str = ip.substring(0,ip.lastIndexOf("."));
		String _str = LocalIPAddress.substring(0,LocalIPAddress.lastIndexOf("."));
		if(str.equals(_str)){
			if(no.equals("0")){
				ScreenTread1.set_control(con);
				ScreenTread1.set_ip(ip);
				ScreenTread1.set_no(no);
				ScreenTread1.set_local("0");
				ScreenTread1.SendScreenIP();
			} else if(no.equals("1")){
				ScreenTread2.set_control(con);
				ScreenTread2.set_ip(ip);
				ScreenTread2.set_no(no);
				ScreenTread2.set_local("1");
				ScreenTread2.SendScreenIP();
			} else if(no.equals("2")){
				ScreenTread3.set_control(con);
				ScreenTread3.set_ip(ip);
				ScreenTread3.set_no(no);
				ScreenTread3.set_local("2");
				ScreenTread3.SendScreenIP();
			} else if(no.equals("3")){
				ScreenTread4.set_control(con);
				ScreenTread4.set_ip(ip);
				ScreenTread4.set_no(no);
				ScreenTread4.set_local("3");
				ScreenTread4.SendScreenIP();
			}  else if(no.equals("4")){
				ScreenTread5.set_control(con);
				ScreenTread5.set_ip(ip);
				ScreenTread5.set_no(no);
				ScreenTread5.set_local("4");
				ScreenTread5.SendScreenIP();
			} else if(no.equals("5")){
				ScreenTread6.set_control(con);
				ScreenTread6.set_ip(ip);
				ScreenTread6.set_no(no);
				ScreenTread6.set_local("5");
				ScreenTread6.SendScreenIP();
			} 
		} else {
			if(ChooseRightIP()){
				if(no.equals("0")){
					ScreenTread1.set_control(con);
					ScreenTread1.set_ip(ip);
					ScreenTread1.set_no(no);
					ScreenTread1.set_local("0");
					ScreenTread1.SendScreenIP();
				} else if(no.equals("1")){
					ScreenTread2.set_control(con);
					ScreenTread2.set_ip(ip);
					ScreenTread2.set_no(no);
					ScreenTread2.set_local("1");
					ScreenTread2.SendScreenIP();
				} else if(no.equals("2")){
					ScreenTread3.set_control(con);
					ScreenTread3.set_ip(ip);
					ScreenTread3.set_no(no);
					ScreenTread3.set_local("2");
					ScreenTread3.SendScreenIP();
				} else if(no.equals("3")){
					ScreenTread4.set_control(con);
					ScreenTread4.set_ip(ip);
					ScreenTread4.set_no(no);
					ScreenTread4.set_local("3");
					ScreenTread4.SendScreenIP();
				}  else if(no.equals("4")){
					ScreenTread5.set_control(con);
					ScreenTread5.set_ip(ip);
					ScreenTread5.set_no(no);
					ScreenTread5.set_local("4");
					ScreenTread5.SendScreenIP();
				} else if(no.equals("5")){
					ScreenTread6.set_control(con);
					ScreenTread6.set_ip(ip);
					ScreenTread6.set_no(no);
					ScreenTread6.set_local("5");
					ScreenTread6.SendScreenIP();
				} 
			} else {
				showMutiScreenTipsInfo("9/" + ip + "/" + no);
				return;
			}
		}		
	}
	
	/**控制平板屏幕，失败时最多重发两次
	 * @param ip  当前平板IP 
	 * @param con 控制指令
	 */
	public void ZoomScreen(String ip,String con){
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "屏幕控制指令："+con+"#"+ip);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "屏幕控制指令已接受");
		// Sends command and IP joined by "#"; only result 8 triggers a resend, at most three sends
		// in total, and the third result is not checked.
		int num = DsSocket.sendIPToServer(con+"#"+ip);
		if(num == 8) {
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "捕获指令异常，正在重新发送");
			DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "捕获指令异常，正在重新发送");
			num = DsSocket.sendIPToServer(con+"#"+ip);
			if(num == 8) {
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "捕获指令异常，正在重新发送");
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_EXE, "捕获指令异常，正在重新发送");
				DsSocket.sendIPToServer(con+"#"+ip);
			}
		}
	}
	
	/**Socket连接检测，直接返回success
	 * 
	 */
	public String ConnectSocket(){
		// Returns a fixed reply that clients can use to check that the call path works.
		return "success";
	}
	
	
	/**关闭指令修改*/
	public void ShutDownAction() {
		// ShutDown stays true for 16 s after the latest call. Each call starts a new timer and
		// only the newest one clears the flag. Example: calls at 0 s and 10 s keep it true until
		// 26 s.
		ShutDown = true;
		//关闭计时
		Thread _thread=new Thread(new Runnable()
		{
			 public void run()
		      {				 
				 try{Thread.sleep(16000);}catch (InterruptedException e) {e.printStackTrace();}
				 //只有最后一次关闭指令的计时结束时才恢复
				 if(ShutDownTimer == Thread.currentThread()) ShutDown = false;
		      }
		});
		ShutDownTimer = _thread;
		_thread.start();
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_NORMAL, "关闭指令变量为"+ShutDown);
	}
	
	/**返回所有用户信息列表，结合了Student表和Teacher表 
	 * @return ArrayList<UserData>
	 */
	
	public ArrayList<UserData> ReturnUsers()
	{
		
		// Returns the live list itself, so changes by a caller affect the classroom state
		// directly.
		return AllUserList;
	}
	
	/**向指定人员发送消息
	 * @param msg 发送信息对象
	 */
	public void SendMsgToThePerson(Object msg){
		System.out.println("调用向指定人员发送消息的接口");
	}
	
	/**将交互信息保存
	 * @param msg 信息
	 */
	public void SaveMsg(Object msg)
	{
		System.out.println("调用保存互动信息的接口");
	}
		
	/**学生端获取信息
	 * 
	 */
	public Object GetMsgForStu()
	{
			return "GetMsgForStu";
	}
	
/**教师端获取信息
*/
	public Object GetMsgForTea()
	{
			return "GetMsgForTea";
	}

	/**获取版本信息
	 * @return 版本比较结果
	 */
	public Object GetVersion(String ver)
	{
		// Delegates the comparison of the client's version string to MessageOfCompare and returns
		// its result.
		return new MessageOfCompare().getResultForTea(ver);
	}
}
