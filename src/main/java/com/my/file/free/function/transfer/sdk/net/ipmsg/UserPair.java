/*
 * Holds a sender TUser and a receiver TUser as public fields, stored as given.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

public class UserPair {

    public TUser from;
    public TUser to;

    public UserPair(TUser from, TUser to) {
        this.from = from;
        this.to = to;
    }
}
