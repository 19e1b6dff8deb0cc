/*
 * Holds the single shared HTTP server and the list of files it shares, as parsed from the JSON
 * groups passed to start. Every call to start rebuilds filePaths (unique paths) and apkNames (APK
 * path to display name), even while the server runs, and starts the listener only when it is not
 * already running. stop clears WebShareFileResponse.sentFiles at once, then closes the listener on
 * a background thread and clears running afterwards.
 */
package com.my.file.free.function.webshare.httpserver;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.WebShareFileResponse;

public class ShareServerManager {
    private ShareHttpServer httpServer = null;
    private static ShareServerManager instance = null;
    public volatile boolean running = false;
    public ArrayList<String> filePaths = new ArrayList<>();
    public HashMap<String, String> apkNames = new HashMap<String, String>();
    public JSONArray groups;

    private ShareServerManager() {

    }

    public static ShareServerManager getInstance() {
        if (instance == null) {
            instance = new ShareServerManager();
        }
        return instance;
    }

    public void start(Context context, int port, JSONArray groups) throws IOException {
        // The server is built only on the first start, so the context and port passed then are
        // kept for all later starts.
        if (httpServer == null) {
            httpServer = new ShareHttpServer(context, port);
        }
        this.groups = groups;
        filePaths.clear();
        apkNames.clear();

        collectPaths();
        if (!running) {
            httpServer.start();
            running = true;
        }
    }

    public void stop() {
        WebShareFileResponse.sentFiles.clear();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (httpServer != null) {
                    httpServer.stop();
                    running = false;
                }
                return null;
            }
        }.execute();
    }

    private void collectPaths() {

        // Each group object is expected to carry an "items" array whose objects have "path" and
        // "name" strings.
        for (int j = 0; j < this.groups.size(); j++) {
            JSONObject group = this.groups.getJSONObject(j);
            JSONArray items = group.getJSONArray("items");

            for (int i = 0; i < items.size(); i++) {
                JSONObject file = items.getJSONObject(i);

                String fileName = file.getString("path");
                String name = file.getString("name");

                if (!this.filePaths.contains(fileName)) {
                    this.filePaths.add(fileName);
                }

                if (!TextUtils.isEmpty(fileName)&&fileName.endsWith(".apk")) {
                    // When a path is listed twice, the name from its first occurrence is kept.
                    if(!this.apkNames.containsKey(fileName)){
                        this.apkNames.put(fileName, name);
                    }
                }
            }

        }
    }
}
