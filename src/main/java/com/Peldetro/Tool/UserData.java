/*
 * Holds one classroom user's ID, name, identity, class name, IP and show permission, all as
 * strings with plain getters and setters.
 */
package com.Peldetro.Tool;

public class UserData {
	/*用户数据类*/
	
	//在教室里的ID
	private String _ID;
	//用户名称
	private String _userName;
	//用户身份
	private String _inDentity;
	//班级名
	private String _className;
	//IP地址
	private String _IP;
	//是否被允许展示
	private String _bCanShow;
	
	/**
	 * Every field starts as an empty string, so the getters return "" rather than null until a
	 * setter stores something else.
	 */
	public UserData() {
		_ID = "";
		_userName = "";
		_inDentity = "";
		_className = "";
		_IP = "";
		_bCanShow = "";
	}
	
	public String get_IP() {
		return _IP;
	}
	
	public void set_IP(String ip) {
		_IP = ip;
	}

	public String get_inDentity() {
		return _inDentity;
	}

	public void set_inDentity(String dentity) {
		_inDentity = dentity;
	}

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _id) {
		_ID = _id;
	}

	public String get_userName() {
		return _userName;
	}

	public void set_userName(String name) {
		_userName = name;
	}

	public String get_className() {
		return _className;
	}

	public void set_className(String className) {
		_className = className;
	}

	/**
	 * Kept as a string rather than a boolean, so any value passes through unchecked.
	 */
	public String get_bCanShow() {
		return _bCanShow;
	}

	public void set_bCanShow(String bCanShow) {
		this._bCanShow = bCanShow;
	}
}
