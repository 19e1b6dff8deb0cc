package com.my.file.free.function.transfer.sdk.net.ipmsg;

import java.io.IOException;

/**
 * A socket read or write that made no progress within the protocol's 30 s limit.
 */
public class ReadWriteTimeoutException extends IOException {

    public ReadWriteTimeoutException(String message) {
        super(message);
    }
}
