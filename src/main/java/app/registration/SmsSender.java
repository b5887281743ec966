package app.registration;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SMS 信息发送服务；
 */
public final class SmsSender
{

    private static SmsSender instance;
    /**
     * 服务连接；
     */
    public MessageConnection connection;
    /**
     * 消息实体；
     */
    public TextMessage textMessage;
	/**
	 * SMS目的地址；
	 */
	private String url;
    

    public static SmsSender getInstance()
    {
        if (instance == null)
            instance = new SmsSender();
        
		return instance;
    }


    private SmsSender() { }


	private synchronized void buildUrl(String phone)
	{
		url = new StringBuffer().append("sms://").append(phone.trim()).toString();
	}


    public final boolean open(String phone)
    {
		// 创建信道
		buildUrl(phone);
		try
		{
			// If Connector.open throws, the connection field keeps its previous value.
			connection = (MessageConnection)Connector.open(url);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
    }


    public final boolean send(String message)
    {
        // Starts as false when no connection exists; the send failures caught below also set it to
        // false.
        boolean sent = connection != null;
        if (connection != null)
        {
            textMessage = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
			// 设定消息发送的远程地址
			textMessage.setAddress(url);
            // 设定消息负载文本信息
            textMessage.setPayloadText(message);
            // 发送消息
            try { connection.send(textMessage); }
			catch (InterruptedIOException e) { sent = false; }
			catch (IOException e) { sent = false; }
        }
        // Without a connection, or when send throws, false is returned; the connection is closed
        // either way.
        textMessage = null;
		// 释放发送资源
        if (connection != null)
        { try { connection.close(); } catch (IOException ioex){} }
        return sent;
    }
}
