/*
 * Wraps one native ad into a single IAd. The ad comes from a BaiDu NativeResponse, a GDT
 * NativeADDataRef, a Facebook NativeAd or a self-served AdSelfModel, and its display fields are
 * copied out when it is built. Each constructor sets adFromType, and all but the Facebook one pick
 * adEventType from whether the ad is an app. onClick then binds the ad view. For BaiDu and GDT the
 * tap goes to the network object; for SELF the item downloads, opens a deep link, or opens linkUrl
 * as the policy's open type says. The item is Parcelable, written and read back in one fixed field
 * order.
 */
package com.ixtatec.assistant.ad.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.facebook.ads.NativeAd;
import com.ixtatec.assistant.AdDetailFormatter;
import com.ixtatec.assistant.ad.AdDownloadHelper;
import com.ixtatec.assistant.ad.AdManager;
import com.ixtatec.assistant.ad.AdManager.AdEventType;
import com.ixtatec.assistant.ad.AdManager.AdFromType;
import com.ixtatec.assistant.ad.config.PolicyModel;
import com.ixtatec.assistant.ad.self.AdSelfModel;
import com.ixtatec.assistant.ad.self.web.AdDetailActivity;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class AdNativeItem implements Parcelable, IAd {
	/**
	 * Parcelable requires this public CREATOR; it rebuilds each item through the protected parcel
	 * constructor and sizes typed arrays.
	 */
	public static final Creator<AdNativeItem> CREATOR = new Creator<AdNativeItem>() {
		@Override
		public final AdNativeItem createFromParcel(Parcel parcel) {
			return new AdNativeItem(parcel);
		}

		@Override
		public final AdNativeItem[] newArray(int size) {
			return new AdNativeItem[size];
		}
	};
	private String adDetail = "";
	private AdSelfModel adSelfEntity;
	/**
	 * These defaults only survive where a constructor leaves them alone; the Facebook constructor
	 * never sets adEventType, so Facebook items report DOWNLOAD.
	 */
	private AdFromType adFromType = AdFromType.BaiDu;
	private AdEventType adEventType = AdEventType.DOWNLOAD;
	private String imageUrl;
	private String iconUrl;
	private String linkUrl;
	private String downloadUrl;
	private String title;
	private String desc;
	/**
	 * aid, pid and placeId are never set by a constructor, only by the setters below; bid is
	 * filled only from a self model.
	 */
	private String aid;
	private String bid;
	private String pid;
	private String placeId;
	private PolicyModel policyEntity;
    private String deepLink;
    private String packageName;
    private NativeResponse adEntity;// 百度
	private NativeAd nativeAd;// facebook
	private NativeADDataRef nativeADDataRef;// 腾讯
	private String callToAction;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later read.
	 */
	protected AdNativeItem(Parcel parcel) {
		int i;
		this.imageUrl = parcel.readString();
		this.iconUrl = parcel.readString();
		this.linkUrl = parcel.readString();
		this.downloadUrl = parcel.readString();
		this.title = parcel.readString();
		this.desc = parcel.readString();
		this.aid = parcel.readString();
		this.bid = parcel.readString();
		this.pid = parcel.readString();
		this.placeId = parcel.readString();
		this.packageName = parcel.readString();
		// The network's own ad object does not travel in a parcel; the policy and the self ad do.
		policyEntity = parcel.readParcelable(PolicyModel.class.getClassLoader());
		adDetail = parcel.readString();
		adSelfEntity = parcel.readParcelable(AdSelfModel.class.getClassLoader());
        deepLink = parcel.readString();
        // Enums travel as ordinals, with -1 for null, so an ordinal of 2 becomes values()[2]; both
        // ends must share the same constant order.
        adFromType = (i=parcel.readInt())==-1?null:AdManager.AdFromType.values()[i];
        adEventType = (i=parcel.readInt())==-1?null:AdManager.AdEventType.values()[i];
	}
    
    /**
     * An empty app package marks a web ad (JUMPTOWEB), otherwise DOWNLOAD; linkUrl and downloadUrl
     * stay null because BaiDu clicks go through adEntity.handleClick.
     */
    public AdNativeItem(NativeResponse adEntity,String adDetail) {
    	this.adDetail = adDetail;
		this.adEntity = adEntity;
		this.iconUrl = adEntity.getIconUrl();
		this.imageUrl = adEntity.getImageUrl();
		this.desc = adEntity.getDesc();
		this.title = adEntity.getTitle();
		this.adFromType = AdFromType.BaiDu;
		this.packageName=adEntity.getAppPackage();
		if (TextUtils.isEmpty(adEntity.getAppPackage())){
			adEventType=AdEventType.JUMPTOWEB;
		}else{
			adEventType=AdEventType.DOWNLOAD;
		}
	}
	
	/**
	 * isAPP alone decides DOWNLOAD versus JUMPTOWEB; packageName is the fixed string "gdt", not
	 * the advertised app's package.
	 */
	public AdNativeItem(NativeADDataRef nativeADDataRef,String adDetail) {
		this.adDetail = adDetail;
		this.nativeADDataRef = nativeADDataRef;
		this.iconUrl = nativeADDataRef.getIconUrl();
		this.imageUrl = nativeADDataRef.getImgUrl();
		this.desc = nativeADDataRef.getDesc();
		this.title = nativeADDataRef.getTitle();
		this.adFromType = AdFromType.GDT;
		this.packageName="gdt";
		if (nativeADDataRef.isAPP()){
			adEventType=AdEventType.DOWNLOAD;
		}else{
			adEventType=AdEventType.JUMPTOWEB;
		}
	}

	/**
	 * Sets neither packageName nor adEventType; the icon and image URLs become "" when the
	 * matching calls on nativeAd return null.
	 */
	public AdNativeItem(NativeAd nativeAd,String adDetail) {
		this.adDetail = adDetail;
		this.nativeAd = nativeAd;
		this.desc = nativeAd.h();
		this.title = nativeAd.g();
		this.iconUrl = nativeAd.d() ==null?"":nativeAd.d().a();
		this.imageUrl = nativeAd.e()==null?"":nativeAd.e().a();
		this.adFromType = AdFromType.Facebook;
		this.callToAction = nativeAd.j();
	}

	/**
	 * The one click URL fills both linkUrl and downloadUrl, so the same address is downloaded or
	 * opened depending on adEventType. adDetail is built by AdDetailFormatter instead of being
	 * passed in, and this is the only constructor that sets bid.
	 */
	public AdNativeItem(AdSelfModel associationEntity) {
		this.adSelfEntity = associationEntity;
		this.iconUrl = associationEntity.getIconUrl();
		this.imageUrl = associationEntity.getImgUrl();
		this.desc = associationEntity.getDescription();
		this.title = associationEntity.getTitle();
		this.adFromType = AdFromType.SELF;
		this.packageName = adSelfEntity.getPkgName();
        this.deepLink = adSelfEntity.getDeeplink();
        this.linkUrl = adSelfEntity.getClickUrl();
        this.downloadUrl=adSelfEntity.getClickUrl();
        this.adDetail = AdDetailFormatter
                .format(associationEntity);
        this.bid=adSelfEntity.getBid();
        if (TextUtils.isEmpty(packageName)){
        	adEventType=AdEventType.JUMPTOWEB;
        }else{
        	adEventType=AdEventType.DOWNLOAD;
        }
	}

    /**
     * Returns true when at least one activity resolves the intent; any NullPointerException raised
     * while querying is reported as false instead of propagating.
     */
    public static boolean deviceCanHandleIntent(Context context, Intent intent){
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent,0);
            return !apps.isEmpty();
        } catch (NullPointerException e){
            return false;
        }
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getAdDetail() {
		return this.adDetail;
	}

	@Override
	public AdEventType getAdEventType() {
		return adEventType;
	}

	@Override
	public AdFromType getAdFromType() {
		return adFromType;
	}

	@Override
	public PolicyModel getAdPolicy() {
		return policyEntity;
	}

	@Override
	public String getAid() {
		return aid;
	}

	@Override
	public String getBid() {
		// Never returns an empty value: an unset bid gives a marker naming the source, e.g. a
		// BaiDu item yields "BaiDu: bid is empty". This is what SELF downloads pass to
		// AdDownloadHelper.
		return TextUtils.isEmpty(bid) ? (adFromType + ": bid is empty") : bid;
	}

	@Override
	public String getCallToAction() {
		return callToAction;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String getLinkUrl() {
		return linkUrl;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public String getPid() {
		return pid;
	}

	@Override
	public String getPlaceId() {
		return placeId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void onClick(final View adView, final String str2,String packname,final IAd.AdCallback listener) {
		if (listener != null)
			listener.onImpression(this);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Dispatches by source. Facebook has no branch here because its view is handed to
				// nativeAd below.
				if (adFromType == AdFromType.BaiDu)
					adEntity.handleClick(view);
				else if (adFromType == AdFromType.GDT)
					nativeADDataRef.onClicked(adView);
				else if (adFromType == AdFromType.SELF){
                    // A SELF download uses the policy's pid, not this item's pid field, so
                    // setAdPolicy must have been called before the first click.
                    if (adEventType==AdEventType.DOWNLOAD){
						AdDownloadHelper.download(downloadUrl, packageName, getBid(), policyEntity.getPid(),AdNativeItem.this);
						
                    }else if (adEventType==AdEventType.JUMPTOWEB){
                        // With no deep link, open type 1 shows linkUrl in the in-app
                        // AdDetailActivity and 2 hands it to any VIEW handler; any other value
                        // opens nothing, though onClicked still fires.
                        if (deepLink==null||"".equals(deepLink)){
                            if (policyEntity.getLinkAdOpenType() == 1) {
			                    AdDetailActivity.start(view.getContext(), linkUrl);
			                } else if (policyEntity.getLinkAdOpenType() == 2) {
			                    Intent intent = new Intent();
			    				intent.setAction("android.intent.action.VIEW");
			    				Uri content_url = Uri.parse(linkUrl);
			    				intent.setData(content_url);
			    				view.getContext().startActivity(intent);
			                }
                        }else{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                            // The deep link is launched only if some activity resolves it, with
                            // NEW_TASK added; otherwise it falls back to the same open-type
                            // handling for linkUrl.
                            if (deviceCanHandleIntent(adView.getContext(), intent)){
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                adView.getContext().startActivity(intent);
                            }else{
                                if (policyEntity.getLinkAdOpenType() == 1) {
    			                    AdDetailActivity.start(view.getContext(), linkUrl);
    			                } else if (policyEntity.getLinkAdOpenType() == 2) {
    			                    Intent intents = new Intent();
    			                    intents.setAction("android.intent.action.VIEW");
    			    				Uri content_url = Uri.parse(linkUrl);
    			    				intents.setData(content_url);
    			    				view.getContext().startActivity(intents);
    			                }
                            }
                        }
                    }
                }

				// onClicked runs after the dispatch for every source, whether or not anything was
				// opened.
				if (null != listener){
					listener.onClicked(AdNativeItem.this);
				}
			}
		});

		// For Facebook, adView is handed to nativeAd and a touch listener reports onClicked on
		// ACTION_UP. It returns false, so the touch is not consumed and still reaches the view's
		// normal handling.
		if (adFromType == AdFromType.Facebook){
			nativeAd.a(adView);
			nativeAd.a(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){
						if (null != listener){
							listener.onClicked(AdNativeItem.this);
						}
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(final View adView, final List<View> imageView,final IAd.AdCallback listener) {
		if (listener != null)
			listener.onImpression(this);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (adFromType == AdFromType.BaiDu)
					adEntity.handleClick(view);
				else if (adFromType == AdFromType.GDT)
					nativeADDataRef.onClicked(adView);
				else if (adFromType == AdFromType.SELF){

					if (adEventType==AdEventType.DOWNLOAD){
						AdDownloadHelper.download(downloadUrl, packageName, getBid(), policyEntity.getPid(),AdNativeItem.this);

					}else if (adEventType==AdEventType.JUMPTOWEB){
						if (deepLink==null||"".equals(deepLink)){
							if (policyEntity.getLinkAdOpenType() == 1) {
								AdDetailActivity.start(view.getContext(), linkUrl);
							} else if (policyEntity.getLinkAdOpenType() == 2) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(linkUrl);
								intent.setData(content_url);
								view.getContext().startActivity(intent);
							}
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
							if (deviceCanHandleIntent(adView.getContext(), intent)){
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								adView.getContext().startActivity(intent);
							}else{
								if (policyEntity.getLinkAdOpenType() == 1) {
									AdDetailActivity.start(view.getContext(), linkUrl);
								} else if (policyEntity.getLinkAdOpenType() == 2) {
									Intent intents = new Intent();
									intents.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(linkUrl);
									intents.setData(content_url);
									view.getContext().startActivity(intents);
								}
							}
						}
					}
				}

				if (null != listener){
					listener.onClicked(AdNativeItem.this);
				}
			}
		});

		// Calls nativeAd.y() before passing adView and the view list to nativeAd, and then adds
		// the same ACTION_UP touch listener as the other overload.
		if (adFromType == AdFromType.Facebook) {
			nativeAd.y();
			nativeAd.a(adView, imageView);
			nativeAd.a(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){
						if (null != listener){
							listener.onClicked(AdNativeItem.this);
						}
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * SELF clicks read policyEntity for the download pid and the link open type, so this must run
	 * before such an item is clicked.
	 */
	@Override
	public void setAdPolicy(PolicyModel associationEntity) {
		this.policyEntity = associationEntity;
	}

	/**
	 * setAid and setPid return this so calls can be chained; setPlaceId returns nothing.
	 */
	@Override
	public IAd setAid(String aid) {
		this.aid = aid;
		return this;
	}

	@Override
	public IAd setPid(String pid) {
		this.pid = pid;
		return this;
	}

	@Override
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	/**
	 * Writes fields in the order the parcel constructor reads them. callToAction and the three
	 * network objects are not written, so they come back null in a rebuilt item.
	 */
	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeString(this.imageUrl);
		paramParcel.writeString(this.iconUrl);
		paramParcel.writeString(this.linkUrl);
		paramParcel.writeString(this.downloadUrl);
		paramParcel.writeString(this.title);
		paramParcel.writeString(this.desc);
		paramParcel.writeString(this.aid);
		paramParcel.writeString(this.bid);
		paramParcel.writeString(this.pid);
		paramParcel.writeString(this.placeId);
		paramParcel.writeString(this.packageName);
		paramParcel.writeParcelable(this.policyEntity, paramInt);
		paramParcel.writeString(this.adDetail);
		paramParcel.writeParcelable(this.adSelfEntity, paramInt);
		paramParcel.writeString(this.deepLink);
		// A null enum is written as -1, which the reader maps back to null.
		paramParcel.writeInt(adFromType==null?-1:adFromType.ordinal());
		paramParcel.writeInt(adEventType==null?-1:adEventType.ordinal());
	}

}
