/*
 * Keeps the list of connections joined to one module and tags each with attributes taken from its
 * connect parameters. SaveConnAndData copies params[1] to params[6] onto the connection and
 * appends it. DeleteConnAndData later removes entries by the ID attribute set there, so
 * connections must pass through SaveConnAndData first.
 */
package com.Peldetro.ModuleTemplate;

import com.Peldetro.Tool.DsLogTool;

import java.util.ArrayList;
import java.util.Iterator;

import org.red5.server.api.IConnection;
import org.red5.server.api.so.ISharedObject;

public class ModuleTemplate{

	public ArrayList<IConnection> ModuleConns = null;// 存储模块链接
	
	/**
	 * The shared object argument is not used; only the empty list is created.
	 */
	public ModuleTemplate(ISharedObject SO){
	
		ModuleConns = new ArrayList<IConnection>();
		
	}
	

	/**
	 * 函数功能简述：用于储存链接到具体模块的链接及其参数
	 */
	public void SaveConnAndData(IConnection conn, Object[] params)
	{
		//获取链接参数
		String ModuleName = params[1].toString().trim();
		// params must hold at least seven non-null entries; params[0] is not read.
		String userName = params[2].toString().trim();
		String identity = params[3].toString().trim();
		String ID = params[4].toString().trim();
		String IP = params[5].toString().trim();
		String className = params[6].toString().trim();
		
		//为链接添加属性
		conn.setAttribute("ModuleName", ModuleName);
		conn.setAttribute("userName", userName);
		conn.setAttribute("identity", identity);
		conn.setAttribute("ID", ID);
		conn.setAttribute("IP", IP);
		conn.setAttribute("className", className);
		// There is no duplicate check, so saving the same connection twice stores it twice.
		ModuleConns.add(conn);
		
		//调试信息部分
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到链接的网络参数ModuleName为："+ModuleName);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到链接的网络参数userName为："+userName);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到链接的网络参数identity为："+identity);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到链接的网络参数ID为："+ID);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到链接的网络参数IP为："+IP);
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "获取到链接的网络参数className为："+className);
		
	}

	/**
	 * 函数功能简述：从模块链接列表中移除断开的链接
	 */
	public void DeleteConnAndData(IConnection conn) {
		
		DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "开始进行链接断开筛选");
		
		//按用户ID过滤链接
		// 首先获取用户ID
		String ID = conn.getAttribute("ID").toString().trim();
		// 拿到ModuleConns的迭代器。
		Iterator<IConnection> iter = ModuleConns.iterator();
		// Removes every entry whose ID matches, not just this connection: with A and C holding ID
		// "5" and B "7", deleting for ID "5" leaves only B.
		while (iter.hasNext()) {
			// 迭代拿到ModuleConns中的每一个元素
			IConnection element = iter.next();
			// 如果ID相同，移除ModuleConns中该元素。
			if (element.getAttribute("ID").toString().trim().equals(ID)){
				DsLogTool.LogTool.Log(DsLogTool.USE_IN_DEBUG, "模块链接列表中发现链接，开始移除链接");
				iter.remove();
			}
		}
	}
}
