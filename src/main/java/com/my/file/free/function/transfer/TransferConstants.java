/*
 * Holds broadcast action names and storage folder names for transfers. The two package-based paths
 * are built from the application object once, when this class first loads, and start at
 * /Android/data, so they are relative to a storage root.
 */
package com.my.file.free.function.transfer;

import com.my.file.free.TheApplication;

import java.io.File;

public class TransferConstants {
	public static final String uploadDirName = File.separator + "upload";
	
	public static String transferDataAction = "com.my.file.transfer.transfer_data";	
	public static String loginNotifyAction = "com.my.file.transfer.transfer_receiver_login_notify";	
	public static String headerPicAction = "com.my.file.transfer.transfer_receiver_header_pic";
	public static String userNameAction = "com.my.file.transfer.transfer_receiver_user_name";
	public static String autoDownloadLinkedAction = "com.my.file.transfer.auto_download_client_linked";	
	public static String autoDownloadIpAction = "com.my.file.transfer.auto_download_client_ip";	
	
	/**
	 * With Android's "/" separator this is "/MyFileReceiver/".
	 */
	public static final String receiveDirName = 
					File.separator + "MyFileReceiver" + File.separator;
	
	/**
	 * The receive folder on a secondary storage, inside the app's own files folder there.
	 */
	public static final String externalReceiveDirName = "/Android/data/" +
					TheApplication.getApp().getPackageName() + "/files" + receiveDirName;

	/**
	 * Computed at class load, so the application object must already exist when this class is
	 * first touched; the value is the same prefix as externalReceiveDirName without the receive
	 * folder.
	 */
	public static final String appFilesPath = "/Android/data/" +
					TheApplication.getApp().getPackageName() + "/files/";
}
