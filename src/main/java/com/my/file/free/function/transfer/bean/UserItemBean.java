/*
 * Represents a nearby user found either on the LAN as a TUser or through a hotspot name. It binds
 * the user's name and head image index to a UserHeadView.
 */
package com.my.file.free.function.transfer.bean;

import android.view.View;

import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager2;
import com.my.file.free.function.transfer.widget.UserHeadView;

import java.util.List;

public class UserItemBean {
    public TUser user;

    public String userName;
    public String ip;
    public String hostName;
    public int headIndex = -1;

    // 1: from hotspot, 2: from LAN
    public int type;
    public int clickedPosition = -1;

    public UserItemBean(TUser user) {
        this.type = 2;
        this.user = user;
        this.headIndex = user.getHeadIndex();
    }

    public UserItemBean(String ip, String hostName) {
        this.type = 1;
        this.ip = ip;
        this.hostName = hostName;

        // Takes the name from the first part, which must exist, and the head index from the second
        // part. For parts 'Tom' and '3', headIndex becomes 3, while a non-numeric second part
        // leaves it at -1.
        List<String> args = WifiHotspotManager2.parseSsidParts(ip);
        this.userName = args.get(0);
        if (args.size() > 1) {
            try {
                int idx = Integer.valueOf(args.get(1));
                headIndex = idx;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Any type other than 1 or 2 gives 'unknown'.
     */
    public String getDisplayName() {
        String displayName = "unknown";
        if (type == 1) {
            displayName = userName;
        } else if (type == 2) {
            displayName = user.getUserName();
        }
        return displayName;
    }

    public void bindView(UserHeadView headView, int position, View.OnClickListener listener) {
        // The position is recorded even when it is -1, but the view is only updated for other
        // positions.
        clickedPosition = position;
        if (position != -1) {
            headView.setDetail(getDisplayName(), headIndex);
            headView.setOnClickListener(listener);
        }
    }
}
