/*
 * Accepts TCP connections for file tasks that were announced to peers and hands each one to a
 * TcpTransferConnection that serves it. addSession queues a task under the peer's IP, and each
 * accepted socket takes the oldest queued task whose user has the socket's remote address; a
 * socket from any other address is closed. run() drives one Selector for accepts and all
 * connection traffic, and it holds the monitor returned by getLock() until the loop ends and
 * close() has cancelled every connection.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.text.TextUtils;

import com.my.file.free.function.transfer.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.TransferPrefs;

/**
 * The sending side's TCP server. Each task announced to a peer (UDP command 5, senderPort = this
 * port) waits here as a TransferSession until that peer connects; the connection is then served
 * by a TcpTransferConnection, which answers the peer's requests for the files the task offered.
 */
public class ConnectionManager implements Runnable {

    private static final String TAG = "ConnectionManager";

    private final Object lock = new Object();
    private volatile boolean running;
    /**
     * Stays -1 when the constructor fails to bind, so a caller can tell that the server has no
     * port.
     */
    private volatile int port = -1;
    private TransferListener notifier;
    private Selector selector;
    private ServerSocketChannel serverChannel;
    private final List<TransferSession> pendingSessions = new ArrayList<TransferSession>();
    /**
     * Keyed by task id and guarded by the pendingSessions monitor, so it stays in step with the
     * queue when sessions are added or taken.
     */
    private final Map<Long, Integer> itemCounts = new HashMap<Long, Integer>();
    private final Map<Long, TcpTransferConnection> connections = new HashMap<Long, TcpTransferConnection>();

    public ConnectionManager() {
        try {
            selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            String localAddress = TransferPrefs.getLocalAddress();
            // Reuse has to be set before bind to take effect. Binding to port 0 lets the system
            // choose a free port.
            serverChannel.socket().setReuseAddress(true);
            serverChannel.socket().bind(TextUtils.isEmpty(localAddress)
                    ? new InetSocketAddress(0) : new InetSocketAddress(localAddress, 0));
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
            // The chosen port is what IpMessenger.sendTransferRequest sends to the peer as
            // senderPort.
            port = serverChannel.socket().getLocalPort();
            running = true;
        } catch (IOException e) {
            e.printStackTrace();
            // With running false, isRunning() reports the failure. Both channels are closed, and
            // the null check in closeQuietly covers the one that was never opened.
            running = false;
            closeQuietly(serverChannel);
            closeQuietly(selector);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setNotifier(TransferListener notifier) {
        this.notifier = notifier;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        // wakeup makes a select(50) that is in progress return at once, so run() sees the cleared
        // flag without waiting for the timeout.
        if (!running && selector != null) {
            selector.wakeup();
        }
    }

    public int getPort() {
        return port;
    }

    public Object getLock() {
        return lock;
    }

    /**
     * Registers a task announced to user: the next connection from the user's address serves it.
     */
    public void addSession(TransferSession session, int totalItems) {
        synchronized (pendingSessions) {
            pendingSessions.add(session);
            itemCounts.put(session.taskId, totalItems);
        }
    }

    public void removeConnection(long taskId) {
        synchronized (connections) {
            connections.remove(taskId);
        }
    }

    private TransferSession takeSession(String remoteIp) {
        synchronized (pendingSessions) {
            Iterator<TransferSession> iterator = pendingSessions.iterator();
            while (iterator.hasNext()) {
                TransferSession session = iterator.next();
                // Sessions with a null user never match. Among several tasks for one IP, the one
                // added first is served first, so two tasks sent to the same peer are taken by
                // that peer's two connections in turn.
                if (session.user != null && TextUtils.equals(session.user.getIp(), remoteIp)) {
                    iterator.remove();
                    return session;
                }
            }
        }
        return null;
    }

    @Override
    public void run() {
        synchronized (lock) {
            try {
                while (running && !Thread.currentThread().isInterrupted()) {
                    // The 50 ms timeout makes the loop check the running flag and the thread's
                    // interrupt status at least that often, even when nothing is ready.
                    selector.select(50);
                    Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                    while (keys.hasNext()) {
                        SelectionKey key = keys.next();
                        // The selector does not remove handled keys from its selected set. Without
                        // this line the same key would be reported again on the next pass.
                        keys.remove();
                        if (!key.isValid()) {
                            continue;
                        }
                        if (key.isAcceptable()) {
                            accept();
                        } else if (key.isReadable()) {
                            // Clearing interest ops stops the selector from reporting this key
                            // again until the connection sets new interest.
                            key.interestOps(0);
                            ((TcpTransferConnection) key.attachment()).registerWrite();
                        } else if (key.isWritable()) {
                            key.interestOps(0);
                            ((TcpTransferConnection) key.attachment()).scheduleSend();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop, and the finally block still closes every connection
                // and channel.
                LogUtil.info(TAG, "server stopped: " + e);
            } finally {
                close();
            }
        }
    }

    private void accept() throws IOException {
        SocketChannel channel = serverChannel.accept();
        // A non-blocking accept returns null when no connection is pending.
        if (channel == null) {
            return;
        }
        String remoteIp = channel.socket().getInetAddress().getHostAddress();
        TransferSession session = takeSession(remoteIp);
        if (session == null) {
            LogUtil.info(TAG, "no task for " + remoteIp);
            channel.close();
            return;
        }
        // A channel must be non-blocking before it is registered with a selector, or register
        // throws IllegalBlockingModeException.
        channel.configureBlocking(false);
        Integer totalItems;
        synchronized (pendingSessions) {
            totalItems = itemCounts.remove(session.taskId);
        }
        TcpTransferConnection connection = new TcpTransferConnection(session.taskId, session.user, selector, channel,
                totalItems == null ? 0 : totalItems, notifier);
        connection.connectionManager = this;
        connection.offeredFiles = session.files;
        synchronized (connections) {
            connections.put(session.taskId, connection);
        }
        // The connection is attached to the key, which is how run() finds it again through
        // key.attachment().
        channel.register(selector, SelectionKey.OP_READ, connection);
    }

    private void close() {
        running = false;
        synchronized (connections) {
            for (TcpTransferConnection connection : connections.values()) {
                connection.cancel();
            }
            connections.clear();
        }
        try {
            // A second call to close() returns here because the selector is already closed.
            if (!selector.isOpen()) {
                return;
            }
            for (SelectionKey key : selector.keys()) {
                // This includes the server channel registered for OP_ACCEPT, so the listening port
                // is released as well.
                key.channel().close();
            }
            selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
