/*
 * Frames messages on a SocketChannel with a fixed 32-byte header: a short version written as 1, a
 * type byte, an int and 25 padding bytes. Type 1 means the int is the length of a body that
 * follows, and type 0 means the int is a command number with no body. Subclasses send with
 * sendHeader or sendMessage and call receiveMessage, which reads one frame and hands it to
 * onMessage or onCommand. The 32-byte buffer field is shared by sendHeader and receiveMessage, so
 * those two must not run at the same time on one object.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import com.my.file.free.function.transfer.LogUtil;

import java.io.ByteArrayOutputStream;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Connection base class
 */
public abstract class IpMsgConnection {

    /**
     * Uses the runtime subclass name, so log lines show the concrete connection type.
     */
    protected String tag = getClass().getSimpleName();
    protected ByteBuffer buffer;
    protected TransferListener listener;

    protected IpMsgConnection() {
        // 32 bytes is exactly one header: 2 + 1 + 4 + 25.
        buffer = ByteBuffer.allocate(32);
    }

    /**
     * Sends a body-less header whose type byte is 0, so the peer's receiveMessage routes commandNo
     * to onCommand.
     */
    protected void sendHeader(SocketChannel socketChannel, byte messageType, int commandNo) throws Exception {
        buffer.clear();
        buffer.putShort((short) 1) // version
                .put((byte) 0) // message type
                .putInt(commandNo)
                .put(PADDING);
        buffer.flip();

        // A channel write may send only part of the buffer, so writing repeats until all bytes are
        // counted; the 30-second limit starts after the first write.
        int c = socketChannel.write(buffer);
        long startTime = System.currentTimeMillis();
        while (c != buffer.capacity()) {
            if (System.currentTimeMillis() - startTime > 30000L) {
                throw new ReadWriteTimeoutException("Send Message Header: write time out");
            }
            c += socketChannel.write(buffer);
        }
    }

    protected void sendMessage(SocketChannel socketChannel, byte messageType, byte[] data) throws Exception {
        // Header and body go out in one buffer, e.g. 100 data bytes give a 132-byte frame; the int
        // field holds data.length so the receiver knows how much body to read.
        ByteBuffer bb = ByteBuffer.allocate(32 + data.length);
        bb.clear();
        bb.putShort((short) 1) // version
                .put(messageType) // message type
                .putInt(data.length) // packet length
                .put(PADDING) // padding
                .put(data);
        bb.flip();

        int c = socketChannel.write(bb);
        long startTime = System.currentTimeMillis();
        while (c != bb.capacity()) {
            if (System.currentTimeMillis() - startTime > 30000L) {
                throw new ReadWriteTimeoutException("Send Message: write time out");
            }
            c += socketChannel.write(bb);
        }
        LogUtil.debug(tag, "send message: " + new String(data, "UTF-8"));
    }

    protected void receiveMessage(SocketChannel socketChannel) throws Exception {
        buffer.clear();

        long startTime = System.currentTimeMillis();

        // read header packet
        while (buffer.hasRemaining()) {
            if (System.currentTimeMillis() - startTime > 30000L) {
                throw new ReadWriteTimeoutException("Receive Message Head: read time out");
            }
            int ret = socketChannel.read(buffer);
            if (ret == -1) {
                throw new SocketException("Connection is closed.");
            }
        }

        buffer.flip();

        // Returns with no callback; only the 32 header bytes have been consumed.
        if (buffer.getShort() != 1) return; // discard wrong version packet
        byte messageType = buffer.get();
        int commandNo = buffer.getInt();

        if (messageType == 1) {
            // read message packet
            if (commandNo < 0) {
                throw new SocketException("Invalid message length: " + commandNo);
            }
            // Reads at most 8192 bytes per pass, e.g. a 20000-byte body arrives as 8192, 8192 and
            // 3616. A length of 0 allocates an empty buffer, skips the loop and passes an empty
            // array to onMessage.
            int chunkSize = Math.min(commandNo, 8192);
            ByteBuffer msgBuffer = ByteBuffer.allocate(chunkSize);
            ByteArrayOutputStream msgOut = new ByteArrayOutputStream(chunkSize);
            int remaining = commandNo;
            startTime = System.currentTimeMillis();
            while (remaining > 0) {
                if (System.currentTimeMillis() - startTime > 30000L) {
                    throw new ReadWriteTimeoutException("Receive Message Body: read time out");
                }
                msgBuffer.clear();
                // Capping the limit at the bytes still owed keeps the read from taking bytes of
                // the next frame.
                msgBuffer.limit(Math.min(remaining, msgBuffer.capacity()));
                int ret = socketChannel.read(msgBuffer);
                if (ret == -1) {
                    throw new SocketException("Connection is closed.");
                }
                msgBuffer.flip();
                // After flip the limit equals the bytes just read, so only those are copied.
                msgOut.write(msgBuffer.array(), 0, msgBuffer.limit());
                remaining -= ret;
            }

            byte[] bytes = msgOut.toByteArray();
            onMessage(socketChannel, bytes);
        } else if (messageType == 0) {
            // A type 0 header carries no body; its int goes straight to onCommand. Any other type
            // value is ignored.
            onCommand(socketChannel, commandNo);
        }
    }

    protected abstract void onMessage(SocketChannel socketChannel, byte[] message) throws Exception;

    protected abstract void onCommand(SocketChannel socketChannel, int commandNo) throws Exception;

    /**
     * 25 bytes so that version, type and int are filled out to the 32-byte header.
     */
    public final static byte[] PADDING = new byte[25];
}
