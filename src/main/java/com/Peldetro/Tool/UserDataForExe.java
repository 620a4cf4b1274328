/*
 * Carries only a user's ID and name as strings, both starting empty, with getters and setters.
 */
package com.Peldetro.Tool;

public class UserDataForExe {
	private String _ID ;
	private String _userName ;

	public UserDataForExe() {
		_ID = "";
		_userName = "";
	}

	public String get_userName() {
		return _userName;
	}

	public void set_userName(String name) {
		_userName = name;
	}

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _id) {
		_ID = _id;
	}

}
