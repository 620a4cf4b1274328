/*
 * A single type string, which tests read as the message a control client receives.
 */
package com.Peldetro.Tool;

/**发送给理想学堂互动助手的控制消息
 */
public class MessageOfControl {
	//消息类型
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
