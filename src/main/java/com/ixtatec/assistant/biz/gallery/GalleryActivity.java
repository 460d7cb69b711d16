/*
 * Shows a list of images in a swipeable full-screen pager and lets the user save the current image
 * or set it as wallpaper. The image list, start index and ad-free flag come in through the
 * launching Intent, and a PictureAdapter builds one page per entry. The save button runs loader 1
 * (textLoaderCallbacks) and the wallpaper button runs loader 0 (bitmapLoaderCallbacks). Both
 * loaders read currentPosition, which the page listener keeps up to date, and both share a single
 * loading dialog. Dismissing that dialog destroys loader 0, and a loaded bitmap opens a dialog
 * that compares the screen size with the bitmap size before applying it.
 */
package com.ixtatec.assistant.biz.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.biz.gallery.bean.PositionData;
import com.ixtatec.assistant.gallery.widgets.ClipZoomImageView;
import com.ixtatec.assistant.gallery.widgets.ViewPagerEx;
import com.ixtatec.assistant.ImagePathLoader;
import com.ixtatec.assistant.BitmapLoader;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.DialogHelper;
import com.ixtatec.assistant.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Always sends EXTRA_IS_AD_FREE as true, so pages opened this way never show the ad layout.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, start
	 * this screen.
	 */
	public static void start(Context context, ArrayList<PositionData> images, int selectedPosition,
			String fromPage, String fromPageParams) {
		Intent starter = new Intent(context, GalleryActivity.class);
		starter.putParcelableArrayListExtra(EXTRA_IMAGES_LIST, images);
		starter.putExtra(EXTRA_POSITION, selectedPosition);
		starter.putExtra(EXTRA_IS_AD_FREE, true);
		starter.putExtra(EXTRA_FROM_PAGE, fromPage);
		starter.putExtra(EXTRA_FROM_PAGE_PARAMS, fromPageParams);
		starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(starter);
	}

	/**
	 * 图片地址列表
	 */
	public static final String EXTRA_IMAGES_LIST = "extra_images_list";
	/**
	 * 当前图片所在位置
	 */
	public static final String EXTRA_POSITION = "extra_position";
	
	/**
	 * 是否免广告
	 */
	public static final String EXTRA_IS_AD_FREE = "extra_is_ad_free";

	public static final String EXTRA_FROM_PAGE = "extra_from_page";
	public static final String EXTRA_FROM_PAGE_PARAMS = "extra_from_page_params";
	/**
     * 加载进度
     */
	private Dialog loadingDialog;
    /**
     * 返回
     */
    private ImageView cancelView;
    /**
     * viewpage
     */
    private ViewPagerEx viewPager;

    /**
     * 当前图片序号
     */
    private TextView currentCountView;

    /**
     * 一共几张图片
     */
    private TextView totalCountView;
    /**
     * 显示原始图片下载图标
     */
    private ImageView downloadView;

    /**
     * 设置为壁纸
     */
    private TextView setWallView;

    /**
     * 第几张图片
     */
    private int currentPosition = 0;
    /**
     * 适配器
     */
    private PictureAdapter adapter;
    /**
     * 图片详细数据列表
     */
    private List<PositionData> images;
    
    /**
     * Obtained in onCreate; showWallpaperDialog uses it to apply the chosen bitmap.
     */
    private WallpaperManager wallpaperManager;

    /**
     * Read from the Intent and false when the extra is missing. When false, the last page shows
     * the ad layout and onCreate calls loadAd.
     */
    private boolean isAdFree;

    /**
     * True from the moment the bitmap loader is created until it delivers or the loading dialog is
     * dismissed. The text loader checks it so it does not hide a dialog the bitmap load still
     * needs.
     */
    private boolean bitmapLoading;

    /**
     * Shows the screen size and the bitmap size side by side so the user can compare them before
     * applying the wallpaper.
     */
    private void showWallpaperDialog (final Bitmap bitmap) {
        final View view = View.inflate(getApplicationContext(), R.layout.gallery_dialog_set_wallpaper, null);
		TextView tvDialogContent = (TextView) view.findViewById(R.id.tv_dialog_message);
		tvDialogContent.setText(screenWidth+" * "+screenHeight);
		
		TextView tvDialogContent1 = (TextView) view.findViewById(R.id.tv_dialog_message1);
		tvDialogContent1.setText(bitmap.getWidth()+" * "+bitmap.getHeight());
		final Dialog dialog = DialogHelper.showFullWidthDialog(view, this);
		
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// Applies the wallpaper; on any exception a failure toast is shown instead.
					wallpaperManager.setBitmap(bitmap);
					ToastUtil.show(R.string.GalleryActivity_str_set_wallpaper_success);
				} catch (Exception e) {
					ToastUtil.show(R.string.GalleryActivity_str_set_wallpaper_fail);
				} finally {
                    try {
                        if (null != bitmap) {
                            // Recycled in finally, so the bitmap cannot be used after OK is
                            // tapped, whether or not setting the wallpaper succeeded.
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                    }
			    }
			}
		});
		view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
    
    // 非免广告模式下调用，当前无实现
    private void loadAd() {
    }
  
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        Intent intent = getIntent();
        images = intent.getParcelableArrayListExtra(EXTRA_IMAGES_LIST);
        fromPage = intent.getStringExtra(EXTRA_FROM_PAGE);
        fromPageParams = intent.getStringExtra(EXTRA_FROM_PAGE_PARAMS);
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
		isAdFree = intent.getBooleanExtra(EXTRA_IS_AD_FREE, false);
        // A missing or empty list closes the screen before any view is bound, so the code below
        // can assume at least one image.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        currentPosition = position;

        cancelView = (ImageView) findViewById(R.id.iv_cannel);
        cancelView.setOnClickListener(this);
		
		
        
        currentCountView = (TextView) findViewById(R.id.tv_current_count);
        totalCountView = (TextView) findViewById(R.id.tv_total_count);
        downloadView = (ImageView) findViewById(R.id.iv_download);
        downloadView.setOnClickListener(this);
        
        setWallView = (TextView) findViewById(R.id.tv_setwall);
        setWallView.setOnClickListener(this);

        // Counters are 1-based: a start position of 2 in a list of 5 shows "3" and "5".
        currentCountView.setText("" + (position + 1));
        totalCountView.setText("" + images.size());

        viewPager = (ViewPagerEx) findViewById(R.id.gallery_viewPage);
        // The limit equals the list size, so every page stays attached once created instead of
        // being rebuilt on swipe.
        viewPager.setOffscreenPageLimit(images.size());
        
        adapter = new PictureAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The loaders read currentPosition, so save and wallpaper always act on the page
                // that is currently shown.
                currentPosition = arg0;
                currentCountView.setText("" + (arg0 + 1));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        // Kept only for the size text in the wallpaper dialog.
        screenWidth = metrics.widthPixels;  
        screenHeight = metrics.heightPixels;  
        
        if (!isAdFree) {
        	loadAd();
        }

	  
    }

    private int screenWidth;

    private int screenHeight;


    private void setWallpaper() {
    	// restartLoader drops any earlier loader 0 and calls onCreateLoader again, so each tap
    	// loads the current page afresh.
    	getSupportLoaderManager().restartLoader(0, null, bitmapLoaderCallbacks);
    }
    
    private String fromPage;
    private String fromPageParams;
    
    
    public void showLoading() {
    	// 屏蔽 Home 键和搜索键
    	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode,
    				KeyEvent event) {
    			if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
    				return true;
    			}
    			return false;
    		}
    	};
    	try {
	    	// Both loaders call this, so a second request reuses the dialog that is already
	    	// showing instead of stacking another one.
	    	if (loadingDialog != null && loadingDialog.isShowing()) {
	    		return;
	    	}
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    			loadingDialog = new AlertDialog.Builder(GalleryActivity.this).create();
    		}else {
    			loadingDialog = new AlertDialog.Builder(GalleryActivity.this,R.style.loadDialog).create();
    		}
		
			WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
			lp.alpha = 0.8f;
			loadingDialog.getWindow().setAttributes(lp);
			
			loadingDialog.setOnKeyListener(keyListener);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			
			// Called after show(), so this layout replaces the default AlertDialog content.
			loadingDialog.setContentView(R.layout.common_loading_process_dialog_color);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
			
		// Any dismissal, including BACK or hideLoading, clears bitmapLoading and destroys loader
		// 0, which cancels a wallpaper load still in progress.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				bitmapLoading = false;
				getSupportLoaderManager().destroyLoader(0);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if (loadingDialog != null) {
			// The dismiss listener is removed first, so hideLoading during destroy does not call
			// into the LoaderManager.
			loadingDialog.setOnDismissListener(null);
		}
		hideLoading();
		super.onDestroy();
	}

	public void hideLoading() {
		 try {
    		if (loadingDialog != null && loadingDialog.isShowing()) {
    			
    			loadingDialog.dismiss();
    			
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

    /**
     * 适配器类
     */
    class PictureAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        /**
         * Set by notifyDataSetChanged to the page count; getItemPosition then returns
         * POSITION_NONE that many times so the pager rebuilds each page.
         */
        private int pendingReset = 0;

        @Override
        public int getItemPosition(Object object) {
            if (pendingReset > 0) {
                pendingReset--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(GalleryActivity.this, R.layout.gallery_picture_image_layout, null);
			ClipZoomImageView imageView = (ClipZoomImageView) view.findViewById(R.id.iv_image);
			ImageView adImageView = (ImageView) view.findViewById(R.id.iv_ad_image);
			RelativeLayout rlAdContent = (RelativeLayout) view.findViewById(R.id.rl_ad_content);
			ImageView ivAdIcon = (ImageView) view.findViewById(R.id.iv_ad_icon_2);
			LinearLayout llAdBottom = (LinearLayout) view.findViewById(R.id.ll_ad_bottom);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
			
			PositionData positionData = images.get(position);
			//开关控制是否ad_free
			//非免广告模式，并且是最后一张图片时显示广告
			if ((!isAdFree) && position + 1 == images.size() ) {
				ImageLoader.loadImage(GalleryActivity.this, positionData.getImageUrl(), adImageView);
				
				tvTitle.setText(positionData.getAdTitle());
				tvDescription.setText(positionData.getAdDescription());
				
				imageView.setVisibility(View.GONE);
				rlAdContent.setVisibility(View.VISIBLE);
				llAdBottom.setVisibility(View.VISIBLE);
			} else {
				ImageLoader.loadImage(GalleryActivity.this, positionData.getImageUrl(), imageView);
				
				imageView.setVisibility(View.VISIBLE);
				rlAdContent.setVisibility(View.GONE);
				llAdBottom.setVisibility(View.GONE);
			}
			// The inflated page itself is the key object, which is why isViewFromObject compares
			// by identity and destroyItem can remove it directly.
			container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void notifyDataSetChanged() {
            pendingReset = getCount();
            super.notifyDataSetChanged();
        }

    }

	private LoaderManager.LoaderCallbacks<String> textLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
		
		@Override
		public void onLoaderReset(Loader<String> arg0) {
		}
		
		@Override
		public void onLoadFinished(Loader<String> arg0, String arg1) {
			onTextLoaded(arg0, arg1);
		}
		
		@Override
		public Loader<String> onCreateLoader(int arg0, Bundle arg1) {
			// Restarting loader 1 calls this, so the loading dialog appears for each save and the
			// path of the current page is resolved.
			showLoading();
			return new ImagePathLoader(getBaseContext(), images.get(currentPosition).getImageUrl());
		}

		public void onTextLoaded(Loader<String> loader, String result) {
			// The dialog stays up while a wallpaper load is still running, because that load needs
			// it.
			if (!bitmapLoading) {
				hideLoading();
			}
			ToastUtil.show(result);
			// Enables the save button again; onClick disables it so repeated taps cannot restart
			// loader 1 while it is running.
			downloadView.setEnabled(true);
		}
	};
	
	
	private LoaderManager.LoaderCallbacks<Bitmap> bitmapLoaderCallbacks = new LoaderManager.LoaderCallbacks<Bitmap>() {
		
		@Override
		public void onLoaderReset(Loader<Bitmap> arg0) {
		}
		
		@Override
		public void onLoadFinished(Loader<Bitmap> arg0, Bitmap arg1) {
			onBitmapLoaded(arg0, arg1);
		}
		
		@Override
		public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
			showLoading();
			bitmapLoading = true;
			return new BitmapLoader(getBaseContext(), images.get(currentPosition).getImageUrl());
		}
		
		public void onBitmapLoaded(Loader<Bitmap> loader, Bitmap result) {
			// Cleared before hideLoading so that the dismiss listener and this method agree on the
			// state.
			bitmapLoading = false;
			hideLoading();
			// A null bitmap only hides the dialog; no wallpaper dialog is shown.
			if (result != null) {
				showWallpaperDialog(result);
			}
		}
	};

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.iv_cannel:
	            finish();
	            break;
			case R.id.iv_download:
				downloadView.setEnabled(false);
				getSupportLoaderManager().restartLoader(1, null, textLoaderCallbacks);
				break;
			case R.id.tv_setwall:
				setWallpaper();
				break;

			default:
				break;
		}
	}
	
	
}
