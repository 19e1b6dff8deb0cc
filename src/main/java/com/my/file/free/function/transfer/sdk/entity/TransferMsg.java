/*
 * Carries one transfer update. wholeStatus holds the packet-wide state, while status, srcPath,
 * localPath and the byte counts hold one file's state. It also carries peer names and, for new
 * packets, the file list. TransferDbHelper chooses provider operations from these fields. The
 * Parcel form copies every field except udpMessage, and reset clears a message for reuse.
 */
package com.my.file.free.function.transfer.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpMessage;

import java.util.List;

public class TransferMsg implements Parcelable, IMsg {

	public int wholeStatus;
	public int status;
	public long packetNo;
	public String srcPath;
	public String localPath;
	public long transferSize;
	public long totalSize;
	public String receiverName;
    public String macAddress;
	/**
	 * Entries with fileType 17 come back from a Parcel as BatchTransferFile through
	 * TransferFile.CREATOR.
	 */
	public List<TransferFile> files;
	public String senderName;
	public boolean isPending = false;
	public boolean isReceive = false;
	public boolean finished = false;
    public String remark;

    /**
     * Not written to the Parcel, so a message rebuilt from one has this null.
     */
    public UdpMessage udpMessage;

	public TransferMsg(){
		super();
	}

	/**
	 * Reads in the exact order writeToParcel writes, with macAddress after senderName on both
	 * sides. Reordering either side alone corrupts every later field.
	 */
	protected TransferMsg(Parcel in) {
		wholeStatus = in.readInt();
		status = in.readInt();
		packetNo = in.readLong();
		srcPath = in.readString();
		localPath = in.readString();
		transferSize = in.readLong();
		totalSize = in.readLong();
		receiverName = in.readString();
		senderName = in.readString();
		macAddress = in.readString();
		files = in.createTypedArrayList(TransferFile.CREATOR);
		isPending = in.readByte() != 0;
		isReceive = in.readByte() != 0;
		finished = in.readByte() != 0;
		remark = in.readString();
	}

	/**
	 * Clears the data fields but leaves isPending, isReceive, finished and udpMessage unchanged.
	 */
	public void reset() {
		wholeStatus = 0;
		status = 0;
		packetNo = 0;
		srcPath = null;
		localPath = null;
		transferSize = 0;
		totalSize = 0;
		receiverName = null;
		macAddress = null;
		files = null;
		senderName = null;
		remark = null;
	}

	@Override
	public String toString() {
		return "FileTransferMsg [wholeStatus=" + wholeStatus + ", status=" + status + ", packetNo=" + packetNo + ", srcPath=" + srcPath
				+ ", localPath=" + localPath + ", transferSize=" + transferSize + ", totalSize=" + totalSize + ", receiverName=" + receiverName
				+ ", macAddress=" + macAddress + ", files=" + files + ", senderName=" + senderName + "]";
	}

	@Override
	public Type getType() {
		return IMsg.Type.TRANSFER_PROGRESS;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(wholeStatus);
		dest.writeInt(status);
		dest.writeLong(packetNo);
		dest.writeString(srcPath);
		dest.writeString(localPath);
		dest.writeLong(transferSize);
		dest.writeLong(totalSize);
		dest.writeString(receiverName);
		dest.writeString(senderName);
        dest.writeString(macAddress);
		dest.writeTypedList(files);
		dest.writeByte((byte) (isPending ? 1 : 0));
		dest.writeByte((byte) (isReceive ? 1 : 0));
		dest.writeByte((byte) (finished ? 1 : 0));
		dest.writeString(remark);
	}

	public static final Creator<TransferMsg> CREATOR = new Creator<TransferMsg>() {
		@Override
		public TransferMsg createFromParcel(Parcel in) {
			return new TransferMsg(in);
		}

		@Override
		public TransferMsg[] newArray(int size) {
			return new TransferMsg[size];
		}
	};
}
