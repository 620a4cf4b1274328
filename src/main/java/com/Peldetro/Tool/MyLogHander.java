/*
 * Log formatter that outputs each record's raw message, with no level, time, parameter
 * substitution or added newline.
 */
package com.Peldetro.Tool;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**日志文件的格式，只输出消息内容
 */
public class MyLogHander extends Formatter {

	@Override
	public String format(LogRecord record) {
		return record.getMessage();
	}
}
