/*
 * Stores Wi-Fi scan records in the wifi_scan_result table as an upsert keyed by the
 * wifi_mac_address column, which takes the record's summary. Each save first queries for a row
 * with that key, then updates it when one exists and inserts a new row otherwise. The cursor is
 * closed in a finally block, and any exception is printed and swallowed. saveWifiScan writes all
 * five fields, while saveWifiInfo writes only the SSID and connection info.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Wifi Scan Store
 */
public class WifiScanStore extends DatabaseHelper {

    public WifiScanStore(Context context) {
        super(context);
        // Sets the inherited database field to a DatabaseOpenHelper built from the same context,
        // after the superclass constructor has run.
        database = new com.my.file.free.database.DatabaseOpenHelper(context);
    }

    /**
     * Save Wifi Scan Info
     */
    public void saveWifiScan(final ScanRecord scanRecord) {
        // A null record is ignored and nothing is written.
        if (scanRecord == null) {
            return;
        }

        // Only whether a row comes back matters; none of these column values are read.
        String[] columns = new String[]{
                "wifi_ssid",
                "wifi_mac_address",
                "wifi_connected_info",
                "wifi_security_level",
                "wifi_scan_time",

        };

        Cursor cursor = null;
        try {
            cursor = query2("wifi_scan_result", columns, "wifi_mac_address=?", new String[]{scanRecord.summary}, null);
            // moveToFirst returns true only when a row with this MAC exists, which selects the
            // update branch; an empty or null cursor falls through to insert.
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("wifi_ssid", scanRecord.title);
                values.put("wifi_connected_info", scanRecord.status);
                values.put("wifi_security_level", scanRecord.version);
                values.put("wifi_scan_time", scanRecord.timestamp);
                // The key column is left out of the update values because it is the match
                // condition and stays unchanged.
                update("wifi_scan_result", values, "wifi_mac_address=?", new String[]{String.valueOf(scanRecord.summary)});
            } else {
                ContentValues values = new ContentValues();
                values.put("wifi_ssid", scanRecord.title);
                values.put("wifi_mac_address", scanRecord.summary);
                values.put("wifi_connected_info", scanRecord.status);
                values.put("wifi_security_level", scanRecord.version);
                values.put("wifi_scan_time", scanRecord.timestamp);
                insert("wifi_scan_result", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Save Wifi Info
     */
    public void saveWifiInfo(ScanRecord scanRecord) {
        // Same upsert as saveWifiScan with fewer columns: an existing row keeps its security level
        // and scan time, and a newly inserted row gets no values for them.
        if (scanRecord == null) {
            return;
        }

        String[] columns = new String[]{
                "wifi_ssid",
                "wifi_mac_address",
                "wifi_connected_info"
        };

        Cursor cursor = null;
        try {
            cursor = query2("wifi_scan_result", columns, "wifi_mac_address=?", new String[]{scanRecord.summary}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("wifi_ssid", scanRecord.title);
                values.put("wifi_connected_info", scanRecord.status);
                update("wifi_scan_result", values, "wifi_mac_address=?", new String[]{String.valueOf(scanRecord.summary)});
            } else {
                ContentValues values = new ContentValues();
                values.put("wifi_ssid", scanRecord.title);
                values.put("wifi_mac_address", scanRecord.summary);
                values.put("wifi_connected_info", scanRecord.status);
                insert("wifi_scan_result", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
