/*
 * Sends one UdpMessage over UDP. The constructor encodes the message to a string, and run gzips
 * that string, splits the result into chunks of at most 32736 bytes and sends each chunk to the
 * given address and port. Each chunk carries a 32-byte header that UdpReceiver parses. All chunks
 * of one message share a packet number taken from the current time in milliseconds. After every
 * chunk is sent, the optional Handler gets a message carrying the UdpMessage's tag; a send failure
 * is logged and run returns without notifying the handler.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.my.file.free.function.transfer.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class UdpSender implements Runnable {

    private ArrayList<DatagramPacket> sentPackets;
    private byte data[] = null;
    private DatagramSocket socket = null;
    private DatagramPacket packet = null;
    private String content = null;
    private InetAddress address = null;
    private int port = 0;
    private Handler handler = null;
    private UdpMessage message;

    public UdpSender(UdpMessage message, DatagramSocket socket, InetAddress address, int port, Handler handler) {
        this.message = message;
        this.socket = socket;
        // The message is encoded once, here on the constructing thread; run only compresses and
        // sends this string.
        this.content = message.encode();
        this.address = address;
        this.port = port;
        this.handler = handler;
    }

    /**
     * 压缩数据集
     *  超过32KB的数据集
     *  需要进行拆分
     *
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void run() {

        // Without a socket nothing is sent and the handler is not notified.
        if (this.socket == null) {
            return;
        }
        UdpMessage udpMessage = this.message;
        try {
            //压缩数据
            data = UdpSender.compress(content);
            if (data == null) {
                return;
            }
            // Ceiling division. Example: 70000 compressed bytes give 70000 / 32736 = 2 with 4528
            // left over, so 3 packets are sent.
            int packCount = data.length / 32736; //分包个数
            if (data.length % 32736 != 0) {
                packCount++;
            }
            // Shared by every chunk of this message, so the receiver can group the chunks.
            long packetNo = new Date().getTime(); //使用时间戳作为报文流水号
            for (int i = 0; i < packCount; i++) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteStream);
                dataOutputStream.writeShort(1); //2字节版本
                //*************************分隔:
                dataOutputStream.writeLong(packetNo); //8字节的报文流水号(使用时间戳)
                dataOutputStream.writeInt(packCount); //4字节的包个数
                dataOutputStream.writeInt(i); //4字节当前包的索引（从0开始）
                // The header totals 2 + 8 + 4 + 4 + 14 = 32 bytes, which together with 32736
                // content bytes fills the receiver's 32768-byte buffer.
                dataOutputStream.write(new byte[14]); //14字节分隔符
                //*************************分隔^
                int contentLen; //需要写入的内容长度
                if (i == packCount - 1) { //最后一页
                    // The last chunk takes the remainder: in the 70000-byte example, index 2
                    // writes 70000 - 2 * 32736 = 4528 bytes starting at offset 65472.
                    contentLen = data.length - i * 32736;
                    dataOutputStream.write(data, i * 32736, contentLen);

                } else {
                    contentLen = 32736;
                    dataOutputStream.write(data, i * 32736, contentLen);

                }
                dataOutputStream.close();
                byte[] buf = byteStream.toByteArray();
                this.packet = new DatagramPacket(buf, buf.length, this.address, this.port);
                if (sentPackets == null) {
                    sentPackets = new ArrayList<>();
                }
                if (!sentPackets.contains(packet)) {
                    sentPackets.add(packet);
                }
                this.socket.send(this.packet);

                this.packet = null;
                byteStream.close();
            }

        } catch (UnsupportedEncodingException e) {
            LogUtil.debug("UdpSendThread", "sendUdpData(String sendStr, int port)...." +
                    "发送UDP数据包失败, udpMsg:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            this.packet = null;
            LogUtil.debug("UdpSendThread", "sendUdpData(String sendStr, int port)...." +
                    "发送UDP数据包失败, udpMsg:" + e.getMessage());
            return;
        }
        // Reached after all chunks are sent, or after an encoding error has been logged.
        if (this.handler != null) {
            Message msg = Message.obtain();
            msg.what = -1879048191;//发送完成的事件
            msg.obj = udpMessage.getTag();
            this.handler.sendMessage(msg);
        }

    }


    /**
     * 发送的数据压缩
     *
     * @param content
     * @return
     */
    public static byte[] compress(String content) {
        // Returns null for null input or when compression throws; run then sends nothing.
        byte[] byteContent = null;
        if (content == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(content.length());
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(content.getBytes("UTF-8"));
            // Closing finishes the gzip stream and writes its trailer, so the bytes are complete
            // only after this call.
            gzipOutputStream.close();
            byteContent = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteContent;
    }

}
