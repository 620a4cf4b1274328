package com.Peldetro.Tool;

/**用来定义服务器与客户端交互的消息规则
 * */
public class MessageInteraction{
}
