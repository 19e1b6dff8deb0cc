/*
 * Runs a TCP server on port 10003 that handles one connection at a time: it reads everything the
 * peer sends until the peer closes its side, gunzips those bytes as UTF-8 text and parses the text
 * into a UdpMessage. Only a message with command number 5 that carries a fileList extra reaches
 * the TransferListener, through onFileListReceived, and the text hello is dropped. The loop runs
 * on the thread that calls run or listen, and an IOException from the server socket ends it and
 * closes the sockets.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.util.Log;

import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * 服务端线程，在发送端接收者 接收数据信息
 */
public class IpMsgServer implements Runnable {

    // 状态标志
    private boolean running = false;
    private TransferListener listener;
    private ServerSocket serverSocket;
    private InputStream inputStream;
    private DataInputStream dataInput;
    public IpMsgServer(TransferListener listener) {
        this.listener = listener;
        running = true;
    }

    @Override
    public void run() {
        listen();
        Log.d("客户端说", "服务端结束 ");
    }

    /**
     * 监听socket通信
     */
    public void listen() {
        // Declared outside the loop so the finally block can close the last accepted socket if an
        // exception leaves it open.
        Socket socket = null;
        try {
            serverSocket = new ServerSocket(10003);
            while (running) {
                Log.d("客户端说", "服务端开启 ");
                // Blocks until a peer connects; the next peer is accepted only after this one has
                // been fully read and closed.
                socket = serverSocket.accept();
                // 使用socket.getInputStream ()获取粘包数据
                inputStream = socket.getInputStream();
                dataInput = new DataInputStream(socket.getInputStream());
                readPacket();
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    // 从inputStream中读取所有数据
    public final byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream ivBAOs = new ByteArrayOutputStream();
        byte[] lvBa = new byte[100];
        int readLen;
        // Reads in 100-byte steps until read returns -1 at end of stream, so it returns only after
        // the peer shuts down its output or closes.
        while ((readLen = inputStream.read(lvBa, 0, lvBa.length)) > 0) {
            ivBAOs.write(lvBa, 0, readLen);
        }
        return ivBAOs.toByteArray();
    }
    // 读出所有数据，这里可以模拟对包的拆分和接收，先全部读出来  byte[]，然后转化为  String
    private void readPacket(){
        try {
            byte[] data = readAll(dataInput);
            dispatch(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void dispatch(byte[] data) {
        // Yields an empty string when the bytes are not valid gzip data, because decompress
        // catches the IOException.
        String message = decompress(data);
        if (message.equals("hello")){
            return;
        }
        UdpMessage udpMessage=new UdpMessage(message);
        int commandNo=udpMessage.commandNo;
        if (commandNo==5){
            // The cast expects UdpMessage to hold an ArrayList under fileList; another type throws
            // ClassCastException here, and elements that are not TransferFile fail in the loop
            // below.
            ArrayList fileList=(ArrayList)udpMessage.extras.get("fileList");
            if (fileList!=null){
                if (listener!=null){
                    ArrayList<TransferFile>files=(ArrayList<TransferFile>)fileList;
                    for (TransferFile f:files){
                        Log.d("客户端说 ：",f.name);
                    }
                    listener.onFileListReceived(udpMessage,files);
                }
            }
        }

    }



    /**
     * Inflates a gzip byte array into a UTF-8 string in 2048-byte reads; null input gives an empty
     * string.
     */
    public static String decompress(byte[] bytes) {
        String res="";
        if (bytes == null) {
            return res;
        }
        GZIPInputStream ungzip = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ungzip = new GZIPInputStream(bais,2048);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            while ((n = ungzip.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            // The result is set only after the whole stream has been inflated, so a read error
            // part-way still returns the empty string.
            res=new String(baos.toByteArray(), 0, baos.toByteArray().length, "UTF-8");

            baos.close();
            ungzip.close();
            bais.close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }
}
