/*
 * Serves one client socket on its own thread, answering shutdown polls line by line. run reads
 * lines until the client goes quiet, closes, or fails. Only the exact line "ShouldShutDown" is
 * answered, with YES when ClassroomInteraction.ShutDown is set and NO otherwise. After a YES, or
 * on any error, the streams and socket are closed and the thread ends.
 */
package com.Peldetro.Tool;

import com.Peldetro.ElecSchoolbag.ClassroomInteraction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 
 * [类说明]：该类为与客户端建立连接后与客户端通信的线程
 */
class CommunicateRunnable implements Runnable {
    private Socket mClientSocket = null;
    /**
     * Matched with equals after readLine strips the line end, so case and spaces must match
     * exactly; a line such as "shouldshutdown" gets no reply.
     */
    private final String mShutDownRequest = "ShouldShutDown";
    private final String mShutDownResponse = "YES";
    private final String mNotShutDownResponse = "NO";
    public static Boolean mShouldShutDown = true;
    private BufferedReader mSocketBufferedReader = null;
    private BufferedWriter mSocketBufferedWriter = null;
    /**
     * 5000 ms per read: each readLine waits at most this long, so a client polling every 3 seconds
     * stays connected while one silent for 5 seconds is dropped.
     */
    private final int mClientPollingTimeout = 5 * 1000;
    
    public CommunicateRunnable(Socket socket) throws IOException {
        mClientSocket = socket;
        mClientSocket.setSoTimeout(mClientPollingTimeout);
        // 初始化一个读取Socket输入信息
        InputStream socketInputStream = mClientSocket.getInputStream();
        // 将输入信息转化为字符流，方便读取
        InputStreamReader socketInputStreamReader = new InputStreamReader(socketInputStream);
        mSocketBufferedReader = new BufferedReader(socketInputStreamReader);
        // 初始化一个向Socket发送信息
        OutputStream socketOutputStream = mClientSocket.getOutputStream();
        // 同样需要转化为字符流，方便写入
        OutputStreamWriter socketOutputStreamWriter = new OutputStreamWriter(socketOutputStream);
        mSocketBufferedWriter = new BufferedWriter(socketOutputStreamWriter);
    }

    @Override
    public void run() {
        String dataReceivedFromClient = null;
        
        while (true) {
            try {
                dataReceivedFromClient = receiveDataFromClient();
            } catch (SocketTimeoutException e) {
                closeCommunicateSocket();
                return;
            } catch (IOException e) {
                closeCommunicateSocket();
                return;
            }

            // readLine returns null once the client has closed its side of the connection.
            if (dataReceivedFromClient == null) {
                closeCommunicateSocket();
                return;
            }

            // Other lines get no reply, but the read succeeded, so the client still gets a fresh
            // 5-second window for its next line.
            if (!dataReceivedFromClient.equals(mShutDownRequest)) {
                continue;
            }

            // When shutdown is set, the reply is YES, the socket is closed and the thread ends.
            if (ClassroomInteraction.ShutDown) {
                try {
                    sendDataToClient(mShutDownResponse);
                } catch (IOException e) {
                    // the socket is closed below whether or not the reply was sent
                }

                closeCommunicateSocket();
                return;
            }

            try {
                sendDataToClient(mNotShutDownResponse);
            } catch (IOException e) {
                closeCommunicateSocket();
                return;
            }
        }
    }
    
    private void sendDataToClient(String strDataToBeSend) throws IOException {
        // The newline lets a client reading lines see one reply per line, and flush is needed
        // because the BufferedWriter would otherwise hold the reply.
        mSocketBufferedWriter.write(strDataToBeSend + "\n");
        mSocketBufferedWriter.flush();
    }
    
    private String receiveDataFromClient()
            throws IOException, SocketTimeoutException {
        String strDataReceived = mSocketBufferedReader.readLine();
        return strDataReceived;
    }
    
    private void closeCommunicateSocket() {
        try {
            // Closing the reader also closes the socket's input stream, which by Socket's contract
            // closes the socket itself; any IOException is printed and swallowed, so callers just
            // return.
            if (mSocketBufferedReader != null) {
                mSocketBufferedReader.close();
                mSocketBufferedReader = null;
            }

            if (mSocketBufferedWriter != null) {
                mSocketBufferedWriter.close();
                mSocketBufferedWriter = null;
            }

            if (mClientSocket != null && mClientSocket.isClosed() == false) {
                mClientSocket.close();
                mClientSocket = null;
            }
        } catch (IOException e) {
            System.out.println("closeCommunicateSocket()出现异常:" + e.toString());
        }
    }
}
