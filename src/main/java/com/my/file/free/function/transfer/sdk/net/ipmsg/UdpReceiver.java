/*
 * Receives UDP datagrams in a loop on a socket supplied by IpMessenger, rebuilds messages that
 * were split across several datagrams, and dispatches each decoded UdpMessage by its command
 * number. Each datagram carries a 32-byte header followed by gzip data, in the layout that
 * UdpSender writes. The header holds a 2-byte version, an 8-byte packet number, a 4-byte packet
 * count, a 4-byte index and 14 separator bytes. Partial messages are held in chunksByPacketNo
 * until every index has arrived, then joined in index order, unzipped to a string and parsed.
 * Discovery commands update the listener's user lists and may send a reply, and transfer commands
 * are forwarded to the TransferListener. The loop stops on a socket or network error or when
 * running is cleared, then closes the socket and calls closeSocket on the listener.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import unnamed.TransferSession;

public class UdpReceiver implements Runnable {
    private IpMessenger listener;
    /**
     * Checked once per loop pass; clearing it from another thread ends the loop only after the
     * current receive returns.
     */
    public boolean running = true;
    private DatagramSocket socket = null;
    private DatagramPacket packet = null;
    /**
     * 32768 bytes: the 32-byte header plus 32736 content bytes, which is the largest datagram
     * UdpSender builds.
     */
    private byte[] buf = new byte[32768];

    /**
     * Maps a packet number to the chunks received so far, keyed by index; it is used only from the
     * receiving thread, so it has no locking.
     */
    private HashMap<Long, SparseArray<byte[]>> chunksByPacketNo;

    private TransferListener fileListener;

    public UdpReceiver(IpMessenger listener, DatagramSocket mDatagramSocket,
                       TransferListener fileListener) {
        this.listener = listener;
        this.socket = mDatagramSocket;
        this.packet = new DatagramPacket(buf, buf.length);
        this.chunksByPacketNo = new HashMap<Long, SparseArray<byte[]>>();
        this.fileListener = fileListener;
    }

    @Override
    public void run() {

        while (this.running) {
            try {
                // Blocks until a datagram arrives; closing the socket from another thread makes
                // this throw SocketException, which ends the loop.
                socket.receive(packet);
            } catch (SocketException ex) {
                running = false;
                break;
            } catch (SocketTimeoutException e) {
                // no input
                e.printStackTrace();
                // Reached only when a receive timeout has been set on the socket; the loop then
                // waits again.
                onReceiveTimeout(0L, 2);
                continue;
            } catch (IOException e) {//这里的异常是网络异常导致的
                running = false;
                break;
            }
            if (packet.getLength() == 0) {
                continue;
            }

            try {
                //解析报文内容
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buf);
                // Parses from the start of buf, the array the packet fills, so the fields line up
                // with UdpSender's header.
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                // The 2-byte version field is read and ignored.
                dataInputStream.readShort();
                long packetNo = dataInputStream.readLong(); //报文编号
                int totalPackCount = dataInputStream.readInt(); //总的数据包个数
                int packIndex = dataInputStream.readInt(); //数据包索引
                byte[] separators = new byte[14];
                dataInputStream.read(separators); //分隔符
                // 32736 = 32768 - 32, the room left in buf after the header.
                byte[] content = new byte[32736];
                dataInputStream.read(content);
                // A single-packet message is decoded at once and never enters chunksByPacketNo; a
                // count of zero or below, or an index out of range, drops the datagram.
                if (totalPackCount == 1) {//只有一个报文
                    handleMessage(content);
                } else if (totalPackCount > 1 && packIndex >= 0
                        && packIndex < totalPackCount) {//报文被分页
                    SparseArray<byte[]> fileChunks = chunksByPacketNo.get(packetNo);
                    if (fileChunks == null) {
                        fileChunks = new SparseArray<byte[]>();
                        chunksByPacketNo.put(packetNo, fileChunks);
                    }

                    // A repeated index overwrites its earlier chunk, so duplicates do not move the
                    // size toward totalPackCount.
                    fileChunks.put(packIndex, content);
                    // Example: with totalPackCount 3, the message is joined only after indexes 0,
                    // 1 and 2 are all present, in any arrival order. The entry is removed first,
                    // so a late duplicate starts a new set.
                    if (fileChunks.size() == totalPackCount) {
                        chunksByPacketNo.remove(packetNo);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        // Writes the chunks in index order, not arrival order.
                        for (int i = 0; i < totalPackCount; i++) {
                            byte[] buffer = fileChunks.get(i);
                            dataOutputStream.write(buffer);
                        }
                        dataOutputStream.close();
                        byte totalByts[] = byteArrayOutputStream.toByteArray();
                        handleMessage(totalByts);
                        byteArrayOutputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (packet != null) {
                // receive shrinks the packet length to the last datagram's size, so it is reset to
                // the full buffer before the next receive.
                packet.setLength(buf.length);
            }
        }

        if (this.packet != null) {
            this.packet = null;
        }
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
        // Runs on every exit from the loop, after the socket is closed.
        this.listener.closeSocket();
    }

    /**
     * Decodes a complete gzip payload into a UdpMessage and acts on commandNo. The sender address
     * comes from packet, which still holds the datagram just received; for a joined message, that
     * is the sender of its final chunk.
     */
    private void handleMessage(byte content[]) {
        TransferSession session = TransferSession.getInstance();

        String contentStr = UdpReceiver.decompress(content);
        UdpMessage message = new UdpMessage(contentStr);
        Socket connSocket = new Socket();


        int command = message.commandNo;
        connSocket.getInetAddress();
        String remoteIp = this.packet.getAddress().getHostAddress();
        String remoteMac = message.macAddress;
        Map<String, Object> fileStatus = message.extras;
        ArrayList transferFileLst;
        boolean isSender;
        Long packetNo;

        Boolean isSenderB;
        Boolean isInGroupB;
        UdpMessage echoMsg;
        switch (command) {
            case 1:
                //当用户不是本人时
                Log.d("AAA", session.macAddress);
                // Ignores messages without a MAC address and this device's own broadcasts.
                if (remoteMac == null || remoteMac.equals(session.macAddress)) {
                    break;
                }
                // When IpMessenger is not enabled, the sender is added and answered with command 4
                // on the fixed IpMessenger.PORT rather than on the sender's source port.
                if (!IpMessenger.getInstance().isEnabled()) {
                    this.listener.addUser(message, remoteIp);
                    //回复自己信息
                    UdpMessage echoMsg2 = new UdpMessage();
                    echoMsg2.senderName = session.getUserName();
                    echoMsg2.macAddress = session.macAddress;
                    echoMsg2.commandNo = 4;
                    this.listener.sendMessage(echoMsg2,
                            this.packet.getAddress(), IpMessenger.PORT, null);
                } else {
                    this.listener.markSeen(remoteIp);
                    boolean isHotspot = com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager.getInstance().isHotspotActive();
                    if (isHotspot) {
                        this.listener.addUserIfAbsent(message, remoteIp);
                    }
                    // Defaults to replying. The reply is withheld only when this side is a sender
                    // and the remote either says it is a sender, or says it is not one but is in a
                    // group; a missing isSender flag always leads to a reply.
                    isSender = true;
                    isSenderB =
                            (Boolean) message.extras
                                    .get("isSender");
                    if (isSenderB != null && this.listener.isSender()) {
                        if (isSenderB) {
                            isSender = false;
                        } else {
                            isInGroupB = (Boolean) message.extras
                                    .get("isInGroup");
                            if (isInGroupB != null && isInGroupB) {
                                isSender = false;
                            }
                        }
                    }

                    // Command 3 goes back to the datagram's source port and reports this side's
                    // sender flag, whether it already has users, and its head index.
                    if (isSender) {
                        echoMsg = new UdpMessage();

                        echoMsg.commandNo = 3;
                        echoMsg.senderName = session.getUserName();
                        echoMsg.macAddress = session.macAddress;
                        echoMsg.extras.put("isSender",
                                this.listener.isSender());
                        echoMsg.extras.put("isInGroup",
                                this.listener.getUserCount() > 0);
                        echoMsg.extras.put("headIndex",
                                session.getHeadIndex());
                        this.listener.sendMessage(echoMsg,
                                this.packet.getAddress(),
                                this.packet.getPort(), null);

                    }
                }
                break;
            case 2:
                // Command 2 removes the user by IP before the listener handles the exit message.
                this.listener.removeUserByIp(remoteIp, false);

                this.listener.handleExitMessage(message, remoteIp);
                break;
            case 3:
                // Mirrors the case-1 rule from the other side: a sender rejects a peer that is in
                // a group unless the peer reports itself as a sender. An accepted peer is added
                // and removed from the unicast list.
                boolean accept = true;
                if (this.listener.isSender()) {
                    isSenderB = (Boolean) message.extras.get("isSender");
                    if (isSenderB == null || !isSenderB) {
                        isInGroupB = (Boolean) message.extras.get("isInGroup");
                        if (isInGroupB != null && isInGroupB) {
                            accept = false;
                        }
                    }
                }
                if (accept) {
                    this.listener.addUserIfAbsent(message, remoteIp);
                    this.listener.removeUnicastUser(message, remoteIp);
                }
                break;
            case 4:
                this.listener.addUnicastUser(message, remoteIp);
                break;
            case 5:
                transferFileLst = (ArrayList) fileStatus.get("fileList");
                if (transferFileLst != null && fileListener != null) {

                    fileListener.onFileListReceived(message, transferFileLst);
                }
                break;
            case 516:
                // Converts through String.valueOf, so a Long, an Integer or a numeric string give
                // the same number; for example 42 or "42" both become 42L. A missing key skips the
                // callback.
                packetNo = fileStatus.get("packetNo") == null ? null
                        : Long.valueOf(Long.parseLong(String.valueOf(fileStatus.get("packetNo"))));
                if (fileListener != null && packetNo != null) {
                    fileListener.onReceiveDone(packetNo);
                }
                break;
            case 517:
                // Parsed the same way as in the previous case, but reported as a finish rather
                // than as done.
                packetNo = fileStatus.get("packetNo") == null ? null
                        : Long.valueOf(Long.parseLong(String.valueOf(fileStatus.get("packetNo"))));
                if (fileListener != null && packetNo != null) {
                    fileListener.onReceiveFinish(packetNo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 接受的数据解压
     *
     * @param content
     * @return
     */
    public static String decompress(byte[] content) {
        // The empty string is returned for null input and for any failure, because decodeContent
        // is set only after the whole stream has been read.
        String decodeContent = "";
        if (content == null) {
            return decodeContent;
        }
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content);
            GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream, 2048);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int size;
            // Unzips in 2048-byte steps until the gzip stream ends, then decodes all the bytes as
            // UTF-8.
            while ((size = gzipInputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, size);
            }


            decodeContent = new String(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length, "UTF-8");

            byteArrayOutputStream.close();
            gzipInputStream.close();
            byteArrayInputStream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decodeContent;
    }

    /**
     * 接收超时处理
     *
     * @param packetNo
     * @param recvTimes
     */
    private void onReceiveTimeout(long packetNo, int recvTimes) {
    }

}
