package com.my.file.free.function.transfer.sdk.net.ipmsg;

/**
 * A peer found over UDP: its name, avatar index, MAC (the key of the user table), IP and
 * protocol version (9 for old peers, 11 for peers that ask for folder files one by one).
 */
public class TUser {

    private String userName;
    private int headIndex = -1;
    private String mac;
    private String ip;
    private int proVersion = 9;
    long lastSeen;

    public TUser(String userName, int headIndex, String mac, String ip, int proVersion) {
        this.userName = userName;
        this.headIndex = headIndex;
        this.mac = mac;
        this.ip = ip;
        this.proVersion = proVersion;
        this.lastSeen = System.currentTimeMillis();
    }

    public TUser(UdpMessage message, String ip) {
        this(message.senderName, -1, message.macAddress, ip, message.proVersion);
        Object head = message.extras.get("headIndex");
        if (head instanceof Number) {
            this.headIndex = ((Number) head).intValue();
        }
    }

    public String getUserName() {
        return userName;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public int getProVersion() {
        return proVersion;
    }

    void update(TUser other) {
        this.userName = other.userName;
        if (other.headIndex != -1) {
            this.headIndex = other.headIndex;
        }
        this.ip = other.ip;
        this.proVersion = other.proVersion;
        this.lastSeen = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "TUser [name=" + userName + ", mac=" + mac + ", ip=" + ip + ", proVersion=" + proVersion + "]";
    }
}
