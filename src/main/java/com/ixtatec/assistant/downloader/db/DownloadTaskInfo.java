/*
 * Holds the record for one download task: the source URI, the destination folder and file name,
 * progress and size counters, status codes and an opaque byte payload. The request-based
 * constructor fills the fields that are known when a download starts. It takes them from a
 * DownloadRequest and its extras Bundle and sets the status to 102. Progress, speed, totals and
 * timing stay at zero until callers use the setters. The no-arg constructor leaves every field at
 * its default, with downloadWayType at 100, and the object is filled through setters.
 */
package com.ixtatec.assistant.downloader.db;

import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.downloader.DownloadRequest;

import java.io.Serializable;

public class DownloadTaskInfo implements Serializable {
	/**
	 * Set only through setId and never by either constructor, so it is separate from downloadId,
	 * which the request-based constructor fills.
	 */
	private int id;
	private long downloadId;
	private String uri;
	private long downloadSpeed;
	private String folder;
	private String gameId;
	private int status;
	private String fileName;
	private int downloadFileType;
	private int canNotification;
	/**
	 * Caller-supplied Serializable payload kept as bytes; getExtendsData and setExtendsData hand
	 * the same array in and out, with no copy made here.
	 */
	private byte[] extendsData;
	private int isPluginApp;
	private String gameName;
	private long currenProgress;
	/**
	 * Field initializers run before either constructor body, so both constructors start at 100,
	 * and only setDownloadWayType changes it.
	 */
	private int downloadWayType = 100;
	private int notificationStatus;
	private int networkStatus;
	private long currentFinished;
	private long total;
	private long lastSize;
    private boolean isSupportSandbox;
	private long downloadUpdateTime;
	
	public DownloadTaskInfo() {
	}
	
	/**
	 * The request must be non-null, and so must its destination dir, file name and extras Bundle,
	 * because each is dereferenced with no check. Fields not set here, such as id, gameName and
	 * the progress counters, stay at zero or null.
	 */
	public DownloadTaskInfo(long downloadId, String gameId, String uri, DownloadRequest request, int downloadFileType,
							Serializable extendsData) {
		super();
		this.downloadId = downloadId;
		this.gameId = gameId;
		this.uri = uri;
		this.folder = request.getDestinationDir().getAbsolutePath();
		this.fileName = request.getFileName().toString();
		// Turns the request's boolean into a 1 or 0 int flag, so true gives 1.
		this.canNotification = request.isShowNotification() == true ? 1 : 0;
		
		Bundle bundle = request.getExtras();
		// Bundle.getInt returns 0 when "is_plugin_app" is absent, so a request without that extra
		// records 0.
		this.isPluginApp = bundle.getInt("is_plugin_app");
		this.extendsData = AppInviteContent.Builder.serialize(extendsData);
		this.status = 102;
		this.downloadFileType = downloadFileType;
	}
	
	public int getCanNotification() {
		return canNotification;
	}
	
	public long getCurrenProgress() {
		return currenProgress;
	}
	
	public long getCurrentFinished() {
		return currentFinished;
	}
	
	public int getDownloadFileType() {
		return downloadFileType;
	}
	
	public long getDownloadId() {
		return downloadId;
	}
	
	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	public long getDownloadUpdateTime() {
		return downloadUpdateTime;
	}

	public int getDownloadWayType() {
		return downloadWayType;
	}
	
	public byte[] getExtendsData() {
		return extendsData;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getFolder() {
		return folder;
	}
	
	public String getGameId() {
		return gameId;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	public int getId() {
		return id;
	}
	
	public int getIsPluginApp() {
		return isPluginApp;
	}
	
	public long getLastSize() {
		return lastSize;
	}
	
	public int getNetworkStatus() {
		return networkStatus;
	}
	
	public int getNotificationStatus() {
		return notificationStatus;
	}
	
	public int getStatus() {
		return status;
	}
	
	public long getTotal() {
		return total;
	}
	
	public String getUri() {
		return uri;
	}
	
	public boolean isSupportSandbox() {
		return isSupportSandbox;
	}
	
	public void setCanNotification(int canNotification) {
		this.canNotification = canNotification;
	}
	
	public void setCurrenProgress(long currenProgress) {
		this.currenProgress = currenProgress;
	}
	
	public void setCurrentFinished(long currentFinished) {
		this.currentFinished = currentFinished;
	}
	
	public void setDownloadFileType(int downloadFileType) {
		this.downloadFileType = downloadFileType;
	}
	
	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
	
	/**
	 * The int overload widens its argument to long and writes the same field as the long overload.
	 */
	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
	
	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public void setDownloadUpdateTime(long downloadUpdateTime) {
		this.downloadUpdateTime = downloadUpdateTime;
	}

	public void setDownloadWayType(int type) {
		downloadWayType = type;
	}
	
	public void setExtendsData(byte[] extendsData) {
		this.extendsData = extendsData;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIsPluginApp(int isPluginApp) {
		this.isPluginApp = isPluginApp;
	}
	
	public void setLastSize(long lastSize) {
		this.lastSize = lastSize;
	}
	
	public void setNetworkStatus(int networkStatus) {
		this.networkStatus = networkStatus;
	}
	
	public void setNotificationStatus(int notificationStatus) {
		this.notificationStatus = notificationStatus;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setSupportSandbox(boolean isSupportSandbox) {
		this.isSupportSandbox = isSupportSandbox;
	}
	
	public void setTotal(long total) {
		this.total = total;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	@Override
	public String toString() {
		// Leaves out extendsData, downloadWayType, lastSize, isSupportSandbox and
		// downloadUpdateTime.
		return "DownloadTaskInfo{" +
			"id=" + id + "," +
			" downloadId=" + downloadId + "," +
			" uri='" + uri + "'," +
			" downloadSpeed=" + downloadSpeed + "," +
			" folder='" + folder + "'," +
			" gameId='" + gameId + "'," +
			" status=" + status + "," +
			" fileName='" + fileName + "'," +
			" isPluginApp=" + isPluginApp + "," +
			" gameName='" + gameName + "'," +
			" currenProgress=" + currenProgress + "," +
			" downloadFileType=" + downloadFileType + "," +
			" canNotification=" + canNotification + "," +
			" notificationStatus=" + notificationStatus + "," +
			" networkStatus=" + networkStatus + "," +
			" currentFinished=" + currentFinished + "," +
			" total=" + total +
			"}";
	}
}
