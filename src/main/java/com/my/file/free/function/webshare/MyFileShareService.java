/*
 * Runs the web share server as a started service that is driven only through intents: an int extra
 * "type" of 2 parses a JSON array of file groups from the intent and (re)starts the shared server
 * on port 8888 with it, and 3 stops it. The server is the process-wide ShareServerManager, so the
 * flags here follow its state rather than own it.
 */
package com.my.file.free.function.webshare;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.my.file.free.function.transfer.TransferConstants;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyFileShareService extends Service {

    private ShareServerManager server;
    public volatile boolean initialized;
    public volatile boolean serving;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        initialized = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopServer();
        executor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it and call this method
        // with a null intent, which is ignored here.
        if (intent != null) {
            intent.getType();
            int type = intent.getIntExtra("type", -1);
            if (type == 2) {
                String data = intent.getStringExtra(TransferConstants.transferDataAction);
                startServer(data);
            } else if (type == 3) {
                stopServer();
                serving = false;
            }
        }
        return START_STICKY;
    }

    private void startServer(String sendFiles) {
        // ShareServerManager.stop closes the listener on a background thread and clears running
        // only afterwards, so the flag is polled here. If it is still set when the wait ends,
        // start keeps the old listener and only swaps in the new file lists.
        if (server != null && server.running) {
            server.stop();
            // Wait up to five seconds for the running server to shut down
            for (int i = 0; i < 10; i++) {
                if (!server.running) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONArray groups = JSON.parseArray(sendFiles);
        server = ShareServerManager.getInstance();
        try {
            server.start(getApplicationContext(), 8888, groups);
            // serving turns true only when start returned without an IOException, such as one from
            // failing to bind port 8888.
            serving = true;
        } catch (IOException e) {
            serving = false;
            e.printStackTrace();
        }
    }

    private void stopServer() {
        if (server != null && server.running) {
            server.stop();
        }
    }

}
