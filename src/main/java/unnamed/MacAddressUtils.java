/*
 * Looks up a network interface by name and formats its hardware address as lowercase hex pairs
 * joined by colons.
 */
package unnamed;

import java.net.NetworkInterface;

/**
 * Reads a network interface's hardware address as "aa:bb:cc:dd:ee:ff"; "" when the interface
 * is absent or has none.
 */
public class MacAddressUtils {

    private MacAddressUtils() {
    }

    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null || address.length == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // Masking turns the signed byte into a value from 0 to 255, so byte -1 prints as
                // "ff" and byte 10 as "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Lookup errors such as SocketException also give an empty string.
            return "";
        }
    }
}
