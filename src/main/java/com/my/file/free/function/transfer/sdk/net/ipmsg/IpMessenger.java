/*
 * Holds the single UDP endpoint of the transfer feature. It binds port 2424, runs a daemon receive
 * thread and sends presence, exit and file-offer datagrams through TaskRunner. Peers are kept in
 * two tables keyed by MAC: the group and the hosts that only answered. A MAC is kept out of the
 * hosts table while it is in the group. Table changes are posted to the main thread, where
 * listeners get a snapshot taken at that moment. A transfer offer registers the task with the
 * ConnectionManager before the datagram goes out, so the peer's TCP connection finds it waiting.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.LogUtil;
import com.my.file.free.function.transfer.TransferUtils;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;
import com.my.file.free.function.transfer.sdk.entity.TransferNotifier;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.TransferPrefs;
import unnamed.TransferSession;

/**
 * The UDP side of the transfer (port 2424): announces this device, keeps the table of peers
 * (the group, keyed by MAC, and the LAN hosts that answered a presence), and sends the file list
 * of a task to a peer. Listener callbacks run on the main thread.
 */
public class IpMessenger {

    /**
     * Used both for binding and as the destination of every send, so peers have to listen on the
     * same port.
     */
    public static final int PORT = 2424;
    private static final long REFRESH_INTERVAL = 5000L;
    private static final String TAG = "IpMessenger";
    private static IpMessenger instance;

    public interface MessageListener {
        void onUserAdded(List<TUser> users, TUser user);

        void onUserListChanged(List<TUser> users, UserPair pair);

        void onUserUpdated(TUser user);
    }

    private final Object lock = new Object();
    /**
     * LinkedHashMap keeps insertion order, so getUserList lists members in the order they joined.
     */
    private final Map<String, TUser> onlineUsers = new LinkedHashMap<String, TUser>();
    /**
     * addUserIfAbsent and putUser remove the MAC from this table, and addUnicastUser skips group
     * members, so a MAC is never in both tables.
     */
    private final Map<String, TUser> unicastUsers = new LinkedHashMap<String, TUser>();
    private final List<MessageListener> listeners = new ArrayList<MessageListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DatagramSocket socket;
    private UdpReceiver receiver;
    private TransferListener callback;
    private volatile boolean enabled;
    private volatile boolean sender;
    /**
     * Each start() captures a new value, and a scheduled refresh runs only while the value is
     * unchanged. Incrementing it therefore stops every pending refresh chain.
     */
    private volatile int refreshGeneration;
    /**
     * The last task id handed out, read and written under lock so that ids strictly increase.
     */
    private long lastTaskId;

    private IpMessenger() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized IpMessenger getInstance() {
        if (instance == null) {
            instance = new IpMessenger();
        }
        return instance;
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    /**
     * Opens the UDP socket (on the configured local address, else all interfaces) and starts the
     * receive loop, unless it runs already.
     */
    public void startReceiver() {
        synchronized (lock) {
            // A socket closed by resetNetwork or by the end of the receive loop does not block a
            // reopen. Only an open socket returns early.
            if (socket != null && !socket.isClosed()) {
                return;
            }
            TransferSession.getInstance().initMacAddress();
            DatagramSocket datagramSocket = null;
            try {
                // The socket is created unbound because setReuseAddress only takes effect when it
                // is set before bind.
                datagramSocket = new DatagramSocket(null);
                datagramSocket.setReuseAddress(true);
                datagramSocket.setBroadcast(true);
                String localAddress = TransferPrefs.getLocalAddress();
                datagramSocket.bind(TextUtils.isEmpty(localAddress)
                        ? new InetSocketAddress(PORT) : new InetSocketAddress(localAddress, PORT));
                // socket and receiver are assigned only after bind succeeds. On failure they keep
                // their previous values and no thread starts.
                socket = datagramSocket;
                receiver = new UdpReceiver(this, socket, callback);
                Thread thread = new Thread(receiver, "udpReceiver");
                // As a daemon thread, the receiver does not keep the process alive.
                thread.setDaemon(true);
                thread.start();
            } catch (SocketException e) {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
                LogUtil.info(TAG, "cannot open udp socket: " + e);
            }
        }
    }

    /**
     * Starts the receiver if needed, announces this device and repeats the announcement until
     * cancelRefresh.
     */
    public void start() {
        startReceiver();
        sendBroadcastEntry();
        // Example: calling start() twice sets the generation to 1 and then 2. The first chain then
        // sees 1 != 2 and stops, and only the second keeps announcing.
        final int generation = ++refreshGeneration;
        TaskRunner.executeDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain also stops for good once the socket is closed. Only a new start()
                // begins another chain.
                if (generation == refreshGeneration && isNetworkAvailable()) {
                    sendBroadcastEntry();
                    // The same Runnable reschedules itself, which gives one announcement every
                    // 5000 ms.
                    TaskRunner.executeDelayed(this, REFRESH_INTERVAL);
                }
            }
        }, REFRESH_INTERVAL);
    }

    public void cancelRefresh() {
        refreshGeneration++;
    }

    /**
     * Forgets all peers and closes the socket.
     */
    public void resetNetwork() {
        cancelRefresh();
        enabled = false;
        synchronized (lock) {
            onlineUsers.clear();
            unicastUsers.clear();
            if (receiver != null) {
                // Clearing the flag asks the loop to stop, and closing the socket makes a blocked
                // receive throw SocketException so that the loop wakes up.
                receiver.running = false;
            }
            if (socket != null) {
                socket.close();
            }
            socket = null;
            receiver = null;
        }
    }

    public void restart() {
        resetNetwork();
        startReceiver();
    }

    /**
     * Called by the receive loop when it ends.
     */
    public void closeSocket() {
        synchronized (lock) {
            // The fields are cleared only when they still hold a closed socket. If restart() has
            // already opened a new socket, a loop that ends late leaves the new one in place.
            if (socket != null && socket.isClosed()) {
                socket = null;
                receiver = null;
            }
        }
    }

    // ---------------------------------------------------------------------
    // Flags
    // ---------------------------------------------------------------------

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    public boolean isSender() {
        return sender;
    }

    public boolean isNetworkAvailable() {
        synchronized (lock) {
            return socket != null && !socket.isClosed();
        }
    }

    public void setCallback(TransferListener callback) {
        this.callback = callback;
    }

    public void addListener(MessageListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // ---------------------------------------------------------------------
    // Users
    // ---------------------------------------------------------------------

    public List<TUser> getUserList() {
        synchronized (lock) {
            // A copy is returned so callers can iterate without holding lock.
            return new ArrayList<TUser>(onlineUsers.values());
        }
    }

    public int getUserCount() {
        synchronized (lock) {
            return onlineUsers.size();
        }
    }

    public Map<String, TUser> getOnlineUserMap() {
        synchronized (lock) {
            return new LinkedHashMap<String, TUser>(onlineUsers);
        }
    }

    public void putUser(TUser user) {
        // The MAC is the table key, so a user without one cannot be stored.
        if (user == null || user.getMac() == null) {
            return;
        }
        synchronized (lock) {
            onlineUsers.put(user.getMac(), user);
            unicastUsers.remove(user.getMac());
        }
    }

    /**
     * A device that is not in a session heard an announcement: the announcer is listed as a host.
     */
    public void addUser(UdpMessage message, String ip) {
        addUnicastUser(message, ip);
    }

    /**
     * Adds the peer to the group, out of the hosts table; listeners hear of it only when it is new.
     */
    public void addUserIfAbsent(UdpMessage message, String ip) {
        if (message.macAddress == null) {
            return;
        }
        TUser user = new TUser(message, ip);
        TransferUtils.putHeadIndex(user.getMac(), user.getHeadIndex());
        boolean added;
        synchronized (lock) {
            // Removing the MAC from the hosts table keeps the two tables disjoint.
            unicastUsers.remove(user.getMac());
            TUser known = onlineUsers.get(user.getMac());
            added = known == null;
            if (added) {
                onlineUsers.put(user.getMac(), user);
            } else {
                // A known member's record is refreshed through update rather than replaced, and no
                // listener is told.
                known.update(user);
            }
        }
        // Listeners are notified only after the lock is released, and the notifications themselves
        // run later on the main thread.
        if (added) {
            notifyUserAdded(user);
            notifyListChanged(new UserPair(user, null));
        }
    }

    public void addUnicastUser(UdpMessage message, String ip) {
        if (message.macAddress == null) {
            return;
        }
        TUser user = new TUser(message, ip);
        boolean changed;
        synchronized (lock) {
            // Group members are never listed as hosts.
            if (onlineUsers.containsKey(user.getMac())) {
                return;
            }
            TUser known = unicastUsers.get(user.getMac());
            changed = known == null;
            if (changed) {
                unicastUsers.put(user.getMac(), user);
            } else {
                known.update(user);
            }
        }
        if (changed) {
            notifyListChanged(new UserPair(user, null));
        }
    }

    public void removeUnicastUser(UdpMessage message, String ip) {
        if (message.macAddress == null) {
            return;
        }
        synchronized (lock) {
            unicastUsers.remove(message.macAddress);
        }
    }

    /**
     * Drops every peer at ip; with notify set, listeners hear of each as gone.
     */
    public void removeUserByIp(String ip, boolean notify) {
        List<TUser> removed = new ArrayList<TUser>();
        synchronized (lock) {
            removed.addAll(removeByIp(onlineUsers, ip));
            // A peer at ip may be in either table, so both are searched. One IP can match several
            // MACs.
            removed.addAll(removeByIp(unicastUsers, ip));
        }
        if (notify) {
            for (TUser user : removed) {
                notifyUserLeft(user);
            }
        }
    }

    private List<TUser> removeByIp(Map<String, TUser> users, String ip) {
        List<TUser> removed = new ArrayList<TUser>();
        // The loop iterates a copy, because removing from the map while iterating its own values
        // view would throw ConcurrentModificationException.
        for (TUser user : new ArrayList<TUser>(users.values())) {
            if (TextUtils.equals(user.getIp(), ip)) {
                users.remove(user.getMac());
                removed.add(user);
            }
        }
        return removed;
    }

    /**
     * A peer said goodbye (command 2): it leaves the tables and listeners hear of it.
     */
    public void handleExitMessage(UdpMessage message, String ip) {
        TUser user = new TUser(message, ip);
        synchronized (lock) {
            // A message without a MAC removes nothing, but listeners are still told that the peer
            // left.
            if (user.getMac() != null) {
                onlineUsers.remove(user.getMac());
                unicastUsers.remove(user.getMac());
            }
        }
        notifyUserLeft(user);
    }

    public void markSeen(String ip) {
        synchronized (lock) {
            for (TUser user : onlineUsers.values()) {
                if (TextUtils.equals(user.getIp(), ip)) {
                    // Only group members get a timestamp. Hosts at the same IP are not touched.
                    user.lastSeen = System.currentTimeMillis();
                }
            }
        }
    }

    private List<TUser> getKnownUsers() {
        synchronized (lock) {
            List<TUser> users = new ArrayList<TUser>(onlineUsers.values());
            users.addAll(unicastUsers.values());
            return users;
        }
    }

    private List<MessageListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<MessageListener>(listeners);
        }
    }

    private void notifyUserAdded(final TUser user) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This list is built when the Runnable runs on the main thread, not when the user
                // was added. It may therefore already reflect later changes, and it holds group
                // members only.
                List<TUser> users = getUserList();
                for (MessageListener listener : copyListeners()) {
                    listener.onUserAdded(users, user);
                }
            }
        });
    }

    private void notifyListChanged(final UserPair pair) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike notifyUserAdded, this passes group members followed by hosts.
                List<TUser> users = getKnownUsers();
                for (MessageListener listener : copyListeners()) {
                    listener.onUserListChanged(users, pair);
                }
            }
        });
    }

    private void notifyUserLeft(final TUser user) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<TUser> users = getKnownUsers();
                for (MessageListener listener : copyListeners()) {
                    // Each listener gets onUserUpdated first, then a list change whose pair holds
                    // the user in its second slot. An addition puts the user in the first slot.
                    listener.onUserUpdated(user);
                    listener.onUserListChanged(users, new UserPair(null, user));
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // Sending
    // ---------------------------------------------------------------------

    private UdpMessage buildPresence(int commandNo) {
        TransferSession session = TransferSession.getInstance();
        UdpMessage message = new UdpMessage();
        message.commandNo = commandNo;
        message.senderName = session.getUserName();
        message.macAddress = session.macAddress;
        message.extras.put("isSender", sender);
        // This is true when the group has at least one member.
        message.extras.put("isInGroup", getUserCount() > 0);
        message.extras.put("headIndex", session.getHeadIndex());
        return message;
    }

    /**
     * Announces this device (command 1) to the broadcast address.
     */
    public void sendBroadcastEntry() {
        sendTo(buildPresence(1), TransferSession.getInstance().getBroadcastAddress());
    }

    /**
     * Tells the peer at ip, or every peer of the group when ip is null, that this device is here
     * (command 3).
     */
    public void sendOnlineAnnouncement(String ip) {
        if (ip != null) {
            sendTo(buildPresence(3), ip);
            return;
        }
        // When ip is null, one datagram is sent to each group member. Hosts are not included.
        for (TUser user : getUserList()) {
            sendTo(buildPresence(3), user.getIp());
        }
    }

    /**
     * Announces this device to one chosen peer (command 1 sent to it alone).
     */
    public void sendNotifyToUser(TUser user) {
        if (user != null) {
            sendTo(buildPresence(1), user.getIp());
        }
    }

    /**
     * Says goodbye (command 2) to every known peer.
     */
    public void sendExitToPeers() {
        for (TUser user : getKnownUsers()) {
            sendTo(buildPresence(2), user.getIp());
        }
    }

    private void sendTo(UdpMessage message, String ip) {
        // A null or empty IP is dropped without a message. An address that cannot be resolved is
        // logged, and nothing is sent.
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        try {
            sendMessage(message, InetAddress.getByName(ip), PORT, null);
        } catch (Exception e) {
            LogUtil.info(TAG, "bad address " + ip + ": " + e);
        }
    }

    public void sendMessage(UdpMessage message, InetAddress address, int port, Handler handler) {
        DatagramSocket datagramSocket;
        synchronized (lock) {
            // The socket is read under lock, but the send itself runs later on a TaskRunner
            // thread.
            datagramSocket = socket;
        }
        TaskRunner.execute(new UdpSender(message, datagramSocket, address, port, handler));
    }

    /**
     * Offers files to user (command 5): the task waits in server for the user to connect, its
     * send rows go to out for the records, and the progress screen hears of it through the
     * "new_transfer_task" broadcast.
     */
    public void sendTransferRequest(ArrayList<TransferMsg> out, TUser user, ConnectionManager server, int flags,
                                    List<TransferFile> files) {
        // On any missing argument nothing is added to out and no task is registered.
        if (user == null || server == null || files == null || files.isEmpty()) {
            return;
        }
        long taskId;
        synchronized (lock) {
            // Example: two requests in the same millisecond 1000 get ids 1000 and max(1000, 1001)
            // = 1001.
            taskId = Math.max(System.currentTimeMillis(), lastTaskId + 1);
            lastTaskId = taskId;
        }
        TransferSession session = TransferSession.getInstance();

        TransferMsg msg = new TransferMsg();
        msg.wholeStatus = 101;
        msg.status = 101;
        msg.packetNo = taskId;
        msg.senderName = session.getUserName();
        msg.receiverName = user.getUserName();
        msg.macAddress = user.getMac();
        // Each of the record, the session and the message gets its own list, so later changes to
        // the caller's list do not reach them. The TransferFile objects themselves are shared.
        msg.files = new ArrayList<TransferFile>(files);
        out.add(msg);

        // The session is queued before command 5 is sent, so a peer that connects right after
        // receiving it finds its task waiting in takeSession.
        server.addSession(new com.my.file.free.function.transfer.sdk.net.ipmsg.TransferSession(taskId, user, new ArrayList<TransferFile>(files)), files.size());
        TransferNotifier.getInstance().addActiveId(taskId);

        UdpMessage message = new UdpMessage();
        message.commandNo = 5;
        message.packetNo = taskId;
        message.senderName = session.getUserName();
        message.macAddress = session.macAddress;
        message.extras.put("fileList", new ArrayList<TransferFile>(files));
        // The peer connects to this TCP port to fetch the offered files.
        message.extras.put("senderPort", server.getPort());
        msg.udpMessage = message;
        sendTo(message, user.getIp());

        TransferManager.getInstance().putTransferMsg(taskId, msg);
        Intent intent = new Intent("new_transfer_task");
        intent.putExtra("transfer_packno", taskId);
        // Adding the package name as a category means only receivers whose filter names that
        // category receive the broadcast.
        intent.addCategory(TheApplication.getContext().getPackageName());
        TheApplication.getContext().sendBroadcast(intent);
    }
}
