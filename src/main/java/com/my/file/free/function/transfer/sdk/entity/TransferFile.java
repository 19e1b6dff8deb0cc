/*
 * Describes one file in a transfer and has three serialized forms. Parcels carry seven fields,
 * toJson carries packet keys, and the UDP JSON written by toUdpTransferJson is read back by
 * parseFromJson. Fields outside these forms, such as status or friend, are not set in this class.
 * When parcelled entries are read back, CREATOR turns type 17 entries into BatchTransferFile with
 * their sub files.
 */
package com.my.file.free.function.transfer.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.file.free.function.transfer.AppEntry;

import unnamed.FileUtils;

public class TransferFile implements Parcelable,Serializable{

	public long packet_id;
	public String path = "";
	public String package_name;
	public String name;
	public long size;
	public int fileType;
	public int progress=0;
	public boolean isSync=false;
	public String duration;
		
	public long lastModify;
	
	public boolean isReceive=false;
	
	public AppEntry appEntry = null;

    public String srcPath;
    public int status;
    public int isSend;
    public String macAddress;
    public String friend;
    public long fileSize;
    public String createdTime;
    public int wholeStatus;
    public boolean showCreatedTime;
    public boolean isAlreadyExists = false;
    public String batchPicJsonStr;

	public TransferFile() {
		 super();
	}
	
	/**
	 * Reads the seven fields in the same order as writeToParcel. Changing one side alone shifts
	 * every later read, including BatchTransferFile's list.
	 */
	public TransferFile(Parcel in) {
		super();
		this.name = in.readString();
		this.size = in.readLong();
		this.path = in.readString();
		this.fileType = in.readInt();
		this.progress = in.readInt();
		this.lastModify = in.readLong();
		this.isSync = in.readByte()!=0;
	}
	
	/**
	 * A null json leaves every field at its default.
	 */
	public TransferFile(JSONObject json) {
		super();
		if(json!=null){
			this.parseFromJson(json);
		}
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
	
	/**
	 * The keys here differ from those parseFromJson reads.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("packet_id", this.packet_id);
			json.put("path", this.path);
			json.put("package_name", this.package_name);
			json.put("name", this.name);
			json.put("size", this.size);
			json.put("duration", this.duration);
			// For example, 0x18 (24) has low bits 8 and is sent as 7.
			int justTypeInt = this.fileType & 0x0f;
			json.put("type", justTypeInt < 7 || justTypeInt > 8 ? this.fileType : 7);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * These keys must match the ones parseFromJson reads.
	 */
	public JSONObject toUdpTransferJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("fileName", name);
			json.put("filePath", path);
			json.put("fileSize", size);
			json.put("fileType", fileType);
			json.put("isFileExists", isAlreadyExists);
			return json;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} 
	}
	
	/**
	 * Missing keys give empty strings, size 0, fileType 7 and false; all other fields are left as
	 * they were.
	 */
	public void parseFromJson(JSONObject json){
		this.name = json.optString("fileName");
		this.path = json.optString("filePath");
		this.size = json.optLong("fileSize");
		this.fileType = json.optInt("fileType", 7);
		this.isAlreadyExists = json.optBoolean("isFileExists", false);
	}
 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(name);
		 dest.writeLong(this.size);
		 dest.writeString(this.path);
		 dest.writeInt(this.fileType);
		 dest.writeInt(this.progress);
		 dest.writeLong(this.lastModify);
		 dest.writeByte((byte)(this.isSync?1:0));
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<TransferFile> CREATOR = new Parcelable.Creator<TransferFile>(){

		@Override
		public TransferFile createFromParcel(Parcel in) {
			// The copy made for a batch carries only these parcelled fields, which are all that is
			// set at this point.
			TransferFile sentFile =  new TransferFile(in);
			// type 17 entries carry their sub files right after the common fields
			if(sentFile.fileType == 17) {
	    		sentFile = new BatchTransferFile(sentFile);
				in.readTypedList(((BatchTransferFile)sentFile).subFileLst, TransferFile.CREATOR);
	    	}
			return sentFile;
		}

		@Override
		public TransferFile[] newArray(int size) {
			return new TransferFile[size];
		}
		
	};

	/**
	 * Plain files have no sub files. TransferDbHelper stores this value in reserve_str_one, and
	 * BatchTransferFile overrides it with its JSON array.
	 */
	public String getSubFilesJsonStr() {
		return "";
	}

	@Override
	public String toString() {
		return "TransferFile [name=" + name + ", size=" + size + ", path=" + path + ", fileType=" + fileType
				+ ", progress=" + progress + ", transfer_status=" + 0
				 + ", lastModify=" + lastModify
				+ ", isSync=" + isSync;
	}

	/**
	 * The isReceive parameter, not the field, picks the branch. A received file's path is used as
	 * is, while a sent file's path is mapped under savePath. A null path on that branch gives an
	 * empty string.
	 */
	public String getThumbFilePath(String savePath, boolean isReceive) {
		String thumbFilePath = "";
		if(isReceive) {
			thumbFilePath = path;
		} else {
			thumbFilePath = this.path ==null? "" : FileUtils.buildTargetPath(savePath, this.path);
		}
		return thumbFilePath;
	}
}
