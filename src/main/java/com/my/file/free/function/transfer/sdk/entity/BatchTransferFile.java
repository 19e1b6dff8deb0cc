/*
 * Groups several transfer files into one entry. In a Parcel the sub file list follows the base
 * fields, and TransferFile.CREATOR rebuilds type 17 entries as this class. In UDP JSON the list
 * travels as the subFileLst array. getSubFilesJsonStr turns that array into the string
 * TransferDbHelper stores per row.
 */
package com.my.file.free.function.transfer.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils;

public class BatchTransferFile extends TransferFile {

	public List<TransferFile> subFileLst = new ArrayList<TransferFile>();
	public String subFileLstJsonStr;

	/**
	 * The base constructor reads the common fields first, then the sub file list is read in the
	 * order writeToParcel wrote it.
	 */
	public BatchTransferFile(Parcel in) {
		super(in);
		this.subFileLst = new ArrayList<TransferFile>();
		in.readTypedList(subFileLst, TransferFile.CREATOR);
	}

	/**
	 * Copies only the seven parcelled fields. subFileLst stays the empty list from its
	 * initializer, and packet_id, package_name and the rest keep their defaults.
	 */
	public BatchTransferFile(TransferFile transferFile) {
		super();
		this.name = transferFile.name;
		this.size = transferFile.size;
		this.path = transferFile.path;
		this.fileType = transferFile.fileType;
		this.progress = transferFile.progress;
		this.lastModify = transferFile.lastModify;
		this.isSync = transferFile.isSync;
	}

	/**
	 * Holds the given list itself rather than a copy, so later changes to it show up here. path is
	 * empty and name is left unset.
	 */
	public BatchTransferFile(List<TransferFile> subFileLst, int fileType) {
		super();
		this.fileType = fileType;
		this.path = "";
		this.subFileLst = subFileLst;
	}

	public BatchTransferFile(JSONObject json) {
		super();
		this.parseFromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("packet_id", this.packet_id);
			json.put("path", this.path);
			json.put("package_name", this.package_name);
			json.put("name", this.name);
			json.put("size", this.size);
			json.put("duration", this.duration);
			// Types whose low four bits are 7 or 8 are sent as 7. For example, 17 (0x11) has low
			// bits 1 and stays 17. Sub files are not part of this JSON.
			int justTypeInt = this.fileType & 0x0f;
			json.put("type", justTypeInt < 7 || justTypeInt > 8 ? this.fileType : 7);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public JSONObject toUdpTransferJson(){
		try {
			JSONObject json = super.toUdpTransferJson();
			json.put("subFileLst", this.getSubFilesLstJsonAry());
			return json;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Each sub file writes itself through toUdpTransferJson, so any nested override is used. A
	 * null subFileLst fails in the loop and is rethrown as a RuntimeException.
	 */
	public JSONArray getSubFilesLstJsonAry(){
		JSONArray subFIleLstJsonAry;
		try {
			subFIleLstJsonAry = new JSONArray();
			for(TransferFile transfeFile: this.subFileLst){
				JSONObject json = transfeFile.toUdpTransferJson();
				subFIleLstJsonAry.put(json);
			}
			return subFIleLstJsonAry;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
	
	@Override
	public String getSubFilesJsonStr(){
		JSONArray subFIleLstJsonAry = this.getSubFilesLstJsonAry();
		
		// The array is never null here, so an empty list yields "[]".
		return subFIleLstJsonAry!=null ? subFIleLstJsonAry.toString():"";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeTypedList(subFileLst);
	}

	@Override
	public String toString() {
		return "BatchTransferFile [name=" + name + ", size=" + size + ", path=" + path + ", fileType=" + fileType
				+ ", progress=" + progress + ", transfer_status=" + 0 + ", lastModify=" + lastModify + ", isSync="
				+ isSync;
	}

	@Override
	public void parseFromJson(JSONObject json) {
		super.parseFromJson(json);

		// Without the key, the existing list is kept. Entries that are not objects are skipped,
		// and each kept entry becomes a plain TransferFile.
		JSONArray jsonObjAry = json.optJSONArray("subFileLst");
		if (jsonObjAry != null) {
			this.subFileLst = new ArrayList<TransferFile>();

			for (int i = 0, length = jsonObjAry.length(); i < length; i++) {
				JSONObject jsonObj = jsonObjAry.optJSONObject(i);

				if (jsonObj != null) {
					TransferFile item = new TransferFile(jsonObj);
					subFileLst.add(item);
				}
			}
			this.subFileLstJsonStr = jsonObjAry.toString();
		}
	}

	public static final Parcelable.Creator<BatchTransferFile> CREATOR = new Parcelable.Creator<BatchTransferFile>() {
		@Override
		public BatchTransferFile createFromParcel(Parcel in) {
			return new BatchTransferFile(in);
		}

		@Override
		public BatchTransferFile[] newArray(int size) {
			return new BatchTransferFile[size];
		}
	};

    public String getThumbFilePath() {
    	String thumbFilePath = null;
    	// only batch picture entries (type 17) have a thumbnail taken from the first sub file
    	if(this.fileType == 17) {
    		if(this.subFileLst!=null && this.subFileLst.size()>0) {
    			TransferFile first = this.subFileLst.get(0);
    			// Returns null when the type is not 17, the list is empty, or the first entry is
    			// null.
    			thumbFilePath = first ==null? null: FileUtils.buildTargetPath(this.name, first.path);
    		}
    	}
    	
    	return thumbFilePath;
    }
}
