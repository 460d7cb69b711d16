/*
 * Lets JavaScript in a WebView page open the image gallery. The page first passes all its image
 * URLs as one comma-separated string to initList, then reports a tapped image's index through
 * imageClick, which wraps each URL in a PositionData and launches GalleryActivity at that index.
 */
package com.ixtatec.assistant.utilities;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixtatec.assistant.gallery.GalleryActivity;
import com.ixtatec.assistant.gallery.bean.PositionData;

import java.util.ArrayList;

public class WebViewJSInterface {
	
	public static final String WEBVIEWJSINTERFACE = "webViewJSInterface";
	private Context context;
	private String title;
	/**
	 * Handed unchanged to the gallery launch; they stay null when the one-argument constructor is
	 * used.
	 */
	private String page, id;
	private String[] url;

	public WebViewJSInterface(Context context) {
		this.context = context;
	}
	
	public WebViewJSInterface(Context context, String page, String id) {
		this.context = context;
		this.page = page;
		this.id = id;
	}

	@JavascriptInterface
	public void intoGameDetail ( String gameId ) {
		Toast.makeText ( context, "gameId", Toast.LENGTH_SHORT ).show ();
	}
	
	@JavascriptInterface
	public void imageClick(String imageIndex) {
		clickImage(imageIndex);
	}

	@JavascriptInterface
	public void initList(String imageUrl) {
		// For example "a.jpg,b.jpg" gives two entries. url stays null until this runs, so
		// imageClick needs it called first.
		url = imageUrl.split(",");
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private void clickImage(String imageIndex) {
		// Spaces around the index are trimmed, so " 1 " opens the second URL; non-numeric text
		// makes parseInt throw.
		int index = Integer.parseInt(imageIndex.trim());
		ArrayList<PositionData> positionData = getPositionDataList(url);
		GalleryActivity.launch(context, positionData, index, page, id);
	}

	/**
	 * Keeps the array's order, so the index from imageClick points at the same image in the
	 * gallery list.
	 */
	private ArrayList<PositionData> getPositionDataList(String[] url) {
		int len = url.length;
		ArrayList<PositionData> positionData = new ArrayList<PositionData>(len);
		for (int i = 0; i < len; i++) {
			PositionData pData = new PositionData();
			pData.setImageUrl(url[i]);
			positionData.add(pData);
		}
		return positionData;
	}
}
