/*
 * Converts the files chosen for sharing into the JSON array of groups that ShareServerManager
 * later reads. There is one group per file type, each with a localized "group_name" and an "items"
 * array built from each file's toJson. Folder entries of type 17 are first replaced by their sub
 * files, and types whose low four bits are 7 or 8 share one group.
 */
package com.my.file.free.function.webshare.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.my.file.free.R;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileGroupUtil {
    /**
     * Picks the display name for a group key: 1 to 4 get their own strings, and any other key,
     * including 7, gets the generic file string.
     */
    public static String getGroupName(Context context, int filetype) {
        String name;
        switch (filetype){
            case 1:
                 name=context.getString(R.string.picture);
                 break;
            case 2:
                name=context.getString(R.string.video);
                break;
            case 3:
                name=context.getString(R.string.music);
                break;
            case 4:
                name=context.getString(R.string.app);
                break;
            case 7:
            default:
                name=context.getString(R.string.file);
                break;
        }
        return name;
    }

    @SuppressLint("UseSparseArrays")
    public static String groupFilesToJson(Context context, Collection<TransferFile> fileCollection) {
        List<TransferFile> lstFileTreeFolder = new ArrayList<>();
        List<TransferFile> fileQuery = new ArrayList<>();
        boolean hasFolder = false;
        for (TransferFile file : fileCollection) {
            // 17 marks a folder that carries its own sub files
            if(file.fileType==17){
                hasFolder = true;
                lstFileTreeFolder.add(file);
            }
        }
        if (hasFolder) {
            // Builds a new list without the folders and with their sub files in their place,
            // leaving the caller's collection untouched.
            fileQuery.addAll(fileCollection);
            fileQuery.removeAll(lstFileTreeFolder);
            for(TransferFile folder:lstFileTreeFolder){
                BatchTransferFile f=(BatchTransferFile)folder;
                if(f!=null) {
                    fileQuery.addAll(f.subFileLst);
                }
            }
        }
        if(hasFolder){
            fileCollection=fileQuery;
        }

        JSONArray groups = new JSONArray();
        Map<Integer, JSONObject> map = new HashMap<Integer, JSONObject>();
        try {
            for (TransferFile file : fileCollection) {
                JSONArray items;
                // For example, fileType 24 gives 24 & 0xf = 8, so type becomes 7 and the file
                // joins the generic group. fileType 2 keeps type 2. fileType 18 (mainType 2) keeps
                // type 18, which has no name of its own, so it is labeled as a file but placed in
                // a separate group.
                int mainType = file.fileType &0xf;
                int type=(mainType>=7&&mainType<=8)?7:file.fileType;

                if (map.containsKey(type)) {
                    JSONObject group = map.get(type);
                    items = group.getJSONArray("items");
                } else {
                    JSONObject group = new JSONObject();
                    items = new JSONArray();
                    group.put("group_name", getGroupName(context, type));
                    group.put("items", items);
                    map.put(type, group);
                }

                JSONObject item = file.toJson();
                items.put(item);
            }

            // The groups come out in the HashMap's key order, which is not tied to the order in
            // which the files arrived.
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                groups.put(map.get(it.next()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groups.toString();
    }
}
