package com.Peldetro.Tool;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class DSSocket {
    public static final String mServerIP = "127.0.0.1";
    public static final int mServerPort = 5500;
    public static final int mSocketTimeout = 2 * 1000;
    private Socket mCommunicateSocket = null;
    private SocketAddress mServerAddress = null;
    private OutputStream mOutputStream = null;
    private InputStream mInputStream = null;
    public boolean hasConnectedToServer = false;

    public DSSocket() {
        mServerAddress = new InetSocketAddress(mServerIP, mServerPort);
    }

    private boolean connectToServer() {
        boolean connectResult = false;
        // 每次使用CommunicateSocket都去做一次new的操作
        mCommunicateSocket = new Socket();

        try {
            mCommunicateSocket.connect(mServerAddress, mSocketTimeout);
            mInputStream = mCommunicateSocket.getInputStream();
            mOutputStream = mCommunicateSocket.getOutputStream();

            // The server must greet with exactly "0". Any other greeting returns false and the
            // new socket is closed, so the next send connects again.
            String strDataReturned = receiveDataFromServer();
            if (strDataReturned.equals("0")) {
                connectResult = true;
            } else {
                dropSocket();
            }
        } catch (IOException e) {
            System.out.println("IOException:" + e.toString());
            dropSocket();
        }

        return connectResult;
    }

    public boolean checkIfDisconnect() {
        if (mCommunicateSocket != null) {
            try {
                // Sends one TCP urgent byte as a liveness probe; if the write fails, the socket is
                // closed and dropped so the next send reconnects.
                mCommunicateSocket.sendUrgentData(0xFF);
                return false;
            } catch (IOException e) {
                dropSocket();
                return true;
            }
        }

        return true;
    }

    /**
     * Returns 7 when reconnecting fails and 8 on a write or read error; otherwise it returns the server's
     * numeric reply. A reply of 3 means a second reply follows, and that one is returned; for
     * example, "3" then "1" returns 1. A non-numeric reply throws NumberFormatException.
     */
    public int sendIPToServer(String strTabletIP) {
        int sendIPResult = 0;
        // checkIfDisconnect为true说明已与服务器断开链接，需要重新链接；
        // checkIfDisconnect为false说明还在与服务器链接
        if (checkIfDisconnect()) {
            // 重连失败，说明无法和服务器进行通信
            if (connectToServer()) {
                try {
                    mOutputStream.write(strTabletIP.getBytes());
                    sendIPResult = Integer.parseInt(receiveDataFromServer());
                    // 服务器返回3时，需要再读取一次结果
                    if (sendIPResult == 3) {
                        sendIPResult = Integer.parseInt(receiveDataFromServer());
                    }
                } catch (IOException e) {
                    System.out.println("IOException:" + e.toString());
                    sendIPResult = 8;
                }
            } else {
                sendIPResult = 7;
            }
        } else {
            try {
                mOutputStream.write(strTabletIP.getBytes());
                sendIPResult = Integer.parseInt(receiveDataFromServer());
                if (sendIPResult == 3) {
                    sendIPResult = Integer.parseInt(receiveDataFromServer());
                }
            } catch (IOException e) {
                System.out.println("IOException:" + e.toString());
                sendIPResult = 8;
            }
        }
        return sendIPResult;
    }

    /**
     * Returns true only when the server replies exactly "1"; every failure returns false.
     */
    public boolean sendScreenNum(String strScreenNum) {
        int sendIPResult = 0;
        // 首先需要判定是否已经不在和服务器链接，
        if (!checkIfDisconnect()) {
            // 当还在链接状态时进行发送数值操作
            try {
                mOutputStream.write(strScreenNum.getBytes());
                sendIPResult = Integer.parseInt(receiveDataFromServer());
                // sendIPResult为1，服务器成功接收
                if (sendIPResult != 1) {
                    return false;
                } else
                    return true;
            } catch (IOException e) {
                // 抛出错误
                System.out.println("IOException:" + e.toString());
                return false;
            }
        }
        // 在已经不链接状态时需要执行的操作
        else {
            // 重新链接服务器并发送屏幕数
            if (connectToServer()) {
                try {
                    mOutputStream.write(strScreenNum.getBytes());
                    sendIPResult = Integer.parseInt(receiveDataFromServer());
                    if (sendIPResult != 1) {
                        return false;
                    } else
                        return true;
                } catch (IOException e) {
                    System.out.println("IOException:" + e.toString());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Makes a single read of up to 256 bytes with no framing. One reply split across reads, or two
     * replies arriving together, are seen as a single string. A read error, or the end of the
     * stream when the server closes the connection, is thrown to the caller as IOException.
     */
    private String receiveDataFromServer() throws IOException {
        String dataReadFromServer = "";

        try {
            byte[] byteReadFromServer = new byte[256];
            int lengthOfData = mInputStream.read(byteReadFromServer);
            if (lengthOfData == -1) {
                throw new EOFException("推屏程序关闭了连接");
            }
            dataReadFromServer = new String(byteReadFromServer, 0, lengthOfData);
        } catch (IOException e) {
            System.out.println("IOException:" + e.toString());
            throw e;
        }

        return dataReadFromServer;
    }

    /**
     * Closes the current socket and forgets it, so the next send connects again.
     */
    private void dropSocket() {
        try {
            mCommunicateSocket.close();
        } catch (IOException e) {
            System.out.println("IOException:" + e.toString());
        }
        mCommunicateSocket = null;
    }
}
