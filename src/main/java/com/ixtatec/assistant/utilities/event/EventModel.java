/*
 * Holds one event's data as plain strings: what happened (code and action), the page and parameter
 * it concerns, the page and parameter it came from, card and item positions, and download timing
 * and size. It implements Serializable, so an instance can go through Java serialization as a
 * whole. All fields except action start as empty strings, so their getters return "" rather than
 * null until set.
 */
package com.ixtatec.assistant.utilities.event;

import java.io.Serializable;

public class EventModel implements Serializable {

	private String code = "";
	/**
	 * Has no default, unlike the other fields, so getAction returns null until setAction is
	 * called.
	 */
	private String action;
	private String page = "";
	private String param = "";
	private String fromPage = "";
	private String fromParam = "";
	/**
	 * Card and item positions are each kept twice, a local and a server value, as separate
	 * strings; nothing here converts or compares one with the other.
	 */
	private String cardPositionLocal = "";
	private String cardPositionServer = "";
	private String itemPositionLocal = "";
	private String itemPositionServer = "";
	/**
	 * Times and size are stored as text with no parsing or checking, so their format is whatever
	 * callers pass in.
	 */
	private String downloadStartTime = "";
	private String downloadEndTime = "";
	private String downloadSize = "";

	public String getAction() {
		return action;
	}

	public String getCardPositionLocal() {
		return cardPositionLocal;
	}

	public String getCardPositionServer() {
		return cardPositionServer;
	}

	public String getCode() {
		return code;
	}

	public String getDownloadEndTime() {
		return downloadEndTime;
	}

	public String getDownloadSize() {
		return downloadSize;
	}

	public String getDownloadStartTime() {
		return downloadStartTime;
	}

	public String getFromPage() {
		return fromPage;
	}

	public String getFromParam() {
		return fromParam;
	}

	public String getItemPositionLocal() {
		return itemPositionLocal;
	}

	public String getItemPositionServer() {
		return itemPositionServer;
	}

	public String getPage() {
		return page;
	}

	public String getParam() {
		return param;
	}

	/**
	 * Setters accept null, which then replaces a field's empty-string default, so getters can
	 * return null after a null is set.
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public void setCardPositionLocal(String cardPositionLocal) {
		this.cardPositionLocal = cardPositionLocal;
	}

	public void setCardPositionServer(String cardPositionServer) {
		this.cardPositionServer = cardPositionServer;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDownloadEndTime(String downloadEndTime) {
		this.downloadEndTime = downloadEndTime;
	}

	public void setDownloadSize(String downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setDownloadStartTime(String downloadStartTime) {
		this.downloadStartTime = downloadStartTime;
	}

	public void setFromPage(String fromPage) {
		this.fromPage = fromPage;
	}

	public void setFromParam(String fromParam) {
		this.fromParam = fromParam;
	}

	public void setItemPositionLocal(String itemPositionLocal) {
		this.itemPositionLocal = itemPositionLocal;
	}

	public void setItemPositionServer(String itemPositionServer) {
		this.itemPositionServer = itemPositionServer;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
