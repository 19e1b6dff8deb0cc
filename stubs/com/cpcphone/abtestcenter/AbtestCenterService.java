/*
 * Of the builder's fields, only sid is used to answer a request; the rest are only handed back by
 * getters, and androidId is stored but never read. request throws ParamException for a null or
 * empty sid. When the preference path is unset or is not a file, it calls onResponse on the
 * caller's thread with success false. Otherwise it reads the file on a new thread. onException is
 * never called, and recordHitIds does nothing.
 */
package com.cpcphone.abtestcenter;

import android.content.Context;

import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.PreferenceCache;

/**
 * Stand-in for the maker's remote AB config service (com.cpcphone.abtestcenter.AbtestCenterService), which can't be had here.
 * The config server's work is done on this machine: the config is a JSON file named by the app
 * preference key_ab_config_file, holding "infos_<sid>" entries. A request is answered on a worker
 * thread, as a server's answer comes, with {"success":true,"datas":{...}} holding the file's
 * entries for the requested sids; a file that can't be read is a server error. With no setting or
 * no file it answers at once that no remote config exists (success false), so the app keeps its
 * defaults.
 */
public class AbtestCenterService {
    public static final String KEY_CONFIG_FILE = "key_ab_config_file";

    private final Builder builder;
    private final Context context;

    private AbtestCenterService(Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    public void request(final ResultCallback callback) throws ParamException {
        if (builder.sid == null || builder.sid.length == 0) {
            throw new ParamException("sid can not be empty");
        }
        final String path = PreferenceCache.getInstance(context).getString(KEY_CONFIG_FILE, null);
        if (path == null || !new File(path).isFile()) {
            callback.onResponse("{\"success\":false}");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                    JSONObject datas = new JSONObject();
                    for (int sid : builder.sid) {
                        if (config.has("infos_" + sid)) {
                            datas.put("infos_" + sid, config.get("infos_" + sid));
                        }
                    }
                    answer = new JSONObject().put("success", true).put("datas", datas).toString();
                } catch (Exception e) {
                    callback.onError(new THttpRequest(path, 0), e.toString(), 500);
                    return;
                }
                callback.onResponse(answer);
            }
        }, "abtest-request").start();
    }

    public static void recordHitIds(Context context, int cid2, int[] sids, int[] abtestIds, int[] filterIds) {
    }

    public String getSid() {
        return Arrays.toString(builder.sid);
    }

    public int getCid() {
        return builder.cid;
    }

    public int getCid2() {
        return builder.cid2;
    }

    public int getCVersion() {
        return builder.cVersion;
    }

    public String getLocal() {
        return builder.local;
    }

    public String getUtmSource() {
        return builder.utmSource;
    }

    public int getUserFrom() {
        return builder.userFrom;
    }

    public Builder.Entrance getEntrance() {
        return builder.entrance;
    }

    public int getCDays() {
        return builder.cdays;
    }

    public int getIsUpgrade() {
        return builder.isUpgrade;
    }

    public interface ResultCallback {
        void onResponse(String response);

        void onError(THttpRequest request, String response, int statusCode);

        void onException(THttpRequest request, int statusCode);
    }

    public static class Builder {
        public enum Entrance {
            MAIN_PACKAGE
        }

        private int[] sid;
        private int cid;
        private int cid2;
        private int cVersion;
        private String local;
        private String utmSource;
        private int userFrom;
        private Entrance entrance;
        private int cdays;
        private int isUpgrade;
        private String androidId;

        public Builder sid(int[] sid) {
            this.sid = sid;
            return this;
        }

        public Builder cid(int cid) {
            this.cid = cid;
            return this;
        }

        public Builder cid2(int cid2) {
            this.cid2 = cid2;
            return this;
        }

        public Builder cVersion(int cVersion) {
            this.cVersion = cVersion;
            return this;
        }

        public Builder local(String local) {
            this.local = local;
            return this;
        }

        public Builder utmSource(String utmSource) {
            this.utmSource = utmSource;
            return this;
        }

        public Builder userFrom(int userFrom) {
            this.userFrom = userFrom;
            return this;
        }

        public Builder entrance(Entrance entrance) {
            this.entrance = entrance;
            return this;
        }

        public Builder cdays(int cdays) {
            this.cdays = cdays;
            return this;
        }

        public Builder isUpgrade(int isUpgrade) {
            this.isUpgrade = isUpgrade;
            return this;
        }

        public Builder androidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public AbtestCenterService build(Context context) {
            return new AbtestCenterService(this, context);
        }
    }
}
