/*
 * Shows a full-screen pager over a list of PositionData images passed in the launch Intent, with
 * buttons to close, to save the current image and to set it as the wallpaper. onCreate reads the
 * extras and finishes at once if the list is missing or empty. It then builds a ViewPagerEx whose
 * page listener keeps the shared position field in step with the page counter. The download and
 * wallpaper buttons restart support loaders whose callbacks read images.get(position), share one
 * loading dialog and report through toasts. The bitmapLoading flag keeps the download callback
 * from closing that dialog while a bitmap load is still running.
 */
package com.ixtatec.assistant.gallery;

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

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.BitmapLoader;
import com.ixtatec.assistant.ImageDisplayLoader;
import com.ixtatec.assistant.ImagePathLoader;
import com.ixtatec.assistant.gallery.bean.PositionData;
import com.ixtatec.assistant.gallery.widgets.ClipZoomImageView;
import com.ixtatec.assistant.gallery.widgets.ViewPagerEx;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Loader ids for restartLoader. SET_WALLPAPER is 0, which is the id the loading dialog's
     * dismiss listener destroys.
     */
    private static final int IMAGE_DOWNLOAD = 1;
    private static final int SET_WALLPAPER = 0;
    WallpaperManager wallpaperManager;
    private TextView currentCountView;

    private boolean isAdFree;

    /**
     * True from the creation of the wallpaper loader until its result arrives or the loading
     * dialog is dismissed. The download callback checks it before closing the shared dialog.
     */
    private boolean bitmapLoading;

    private Dialog loadingDialog;
    private List<PositionData> images;
    /**
     * Index of the page on screen. Each loader reads it in onCreateLoader, so it acts on the page
     * that was showing when its loader was created.
     */
    private int position = 0;
    private ViewPagerEx viewPager;
    private GalleryPagerAdapter adapter;
    private TextView totalCountView;
    private ImageView downloadButton;
    private TextView setWallpaperView;
    private ImageView ivCancel;
    private int screenWidth;
    private int screenHeight;
    /**
     * Save path: an ImagePathLoader for the current image's URL, whose String result is shown as a
     * toast as it is.
     */
    private LoaderManager.LoaderCallbacks<String> downloadLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(final int i, final Bundle bundle) {
            showLoadingDialog();
            return new ImagePathLoader(getBaseContext(), images.get(position).getImageUrl());
        }

        @Override
        public void onLoadFinished(final Loader<String> stringLoader, final String s) {
            // While a bitmap load is running, the dialog is left open so the wallpaper callback
            // can close it.
            if (!bitmapLoading) {
                dismissLoadingDialog();
            }
            ToastUtils.showMessage(s);
            // Pairs with setEnabled(false) in onClick, so the button accepts a new press only
            // after the last result has arrived.
            downloadButton.setEnabled(true);
        }

        @Override
        public void onLoaderReset(final Loader<String> stringLoader) {

        }
    };
    /**
     * Wallpaper path: loads the current image as a Bitmap, then asks for confirmation before
     * calling WallpaperManager.
     */
    private LoaderManager.LoaderCallbacks<Bitmap> wallpaperLoaderCallbacks = new LoaderManager.LoaderCallbacks<Bitmap>() {
        @Override
        public Loader<Bitmap> onCreateLoader(final int i, final Bundle bundle) {
            showLoadingDialog();
            bitmapLoading = true;
            return new BitmapLoader(getBaseContext(), images.get(position).getImageUrl());
        }

        @Override
        public void onLoadFinished(final Loader<Bitmap> bitmapLoader, final Bitmap bitmap) {
            bitmapLoading = false;
            dismissLoadingDialog();
            // A null bitmap only closes the loading dialog; no message is shown.
            if (bitmap != null) {
                final View inflate = View.inflate(getApplicationContext(), R.layout.gallery_dialog_set_wallpaper, null);
                ((TextView) inflate.findViewById(R.id.tv_dialog_message)).setText(screenWidth + " * " + screenHeight);
                ((TextView) inflate.findViewById(R.id.tv_dialog_message1)).setText(bitmap.getWidth() + " * " + bitmap.getHeight());
                final Dialog d = AppInviteContent.Builder.showFullWidthDialog(inflate, GalleryActivity.this);
                inflate.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        d.dismiss();
                        try {
                            try {
                                // Any exception from setBitmap is caught and turned into the
                                // failure toast, and the finally block recycles the bitmap whether
                                // or not the call succeeded. The cancel button does not recycle
                                // it.
                                wallpaperManager.setBitmap(bitmap);
                                ToastUtils.showToast(R.string.str_set_wallpaper_success);
                            } catch (Exception e) {
                                ToastUtils.showToast(R.string.str_set_wallpaper_fail);
                            }
                        } finally {
                            try {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                inflate.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        d.dismiss();
                    }
                });
            }

        }

        @Override
        public void onLoaderReset(final Loader<Bitmap> bitmapLoader) {

        }
    };

    @Override
    public void onClick(final View view) {
        // Each button maps to one action. Both loader actions use restartLoader, so an earlier
        // loader with the same id is dropped and a new one is built for the current position.
        switch (view.getId()) {
            case R.id.iv_cannel:
                finish();
                break;
            case R.id.iv_download:
                // Disabled until the download callback's onLoadFinished enables it again.
                downloadButton.setEnabled(false);
                getSupportLoaderManager().restartLoader(IMAGE_DOWNLOAD, null, downloadLoaderCallbacks);
                break;
            case R.id.tv_setwall:
                getSupportLoaderManager().restartLoader(SET_WALLPAPER, null, wallpaperLoaderCallbacks);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        final Intent intent = getIntent();
        // Checked before any view work; the early return keeps the rest of onCreate from touching
        // a null or empty list.
        images = intent.getParcelableArrayListExtra("extra_images_list");
        final String listSource = intent.getStringExtra("extra_from_page");
        final String listSourceParams = intent.getStringExtra("extra_from_page_params");
        final int intExtra = intent.getIntExtra("extra_position", 0);
        isAdFree = intent.getBooleanExtra("extra_is_ad_free", false);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        // Taken as is from "extra_position", which defaults to 0 when the extra is absent.
        position = intExtra;
        ivCancel = (ImageView) findViewById(R.id.iv_cannel);
        ivCancel.setOnClickListener(this);
        currentCountView = (TextView) findViewById(R.id.tv_current_count);
        totalCountView = (TextView) findViewById(R.id.tv_total_count);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        downloadButton.setOnClickListener(this);
        setWallpaperView = (TextView) findViewById(R.id.tv_setwall);
        setWallpaperView.setOnClickListener(this);
        // The counter is 1-based, so page index 0 shows "1".
        currentCountView.setText("" + (intExtra + 1));
        totalCountView.setText("" + images.size());
        viewPager = (ViewPagerEx) findViewById(R.id.gallery_viewPage);
        // Setting the limit to the list size keeps every page attached instead of rebuilding pages
        // as the user swipes.
        viewPager.setOffscreenPageLimit(images.size());
        adapter = new GalleryPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(intExtra);
        viewPager.setPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                GalleryActivity.this.position = position;
                currentCountView.setText("" + (position + 1));
            }
        });
        // The screen size is kept only for the comparison text in the wallpaper dialog.
        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. Every launch through
     * here sets the ad-free extra to true.
     */
    public static void launch(final Context context, final ArrayList<PositionData> positionDatas, final
    int position, final String type, final String params) {
        final Intent intent = new Intent(context, GalleryActivity.class);
        intent.putParcelableArrayListExtra("extra_images_list", positionDatas);
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_is_ad_free", true);
        intent.putExtra("extra_from_page", type);
        intent.putExtra("extra_from_page_params", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns at once if a loading dialog is already showing. Otherwise it builds a new one at 0.8
     * alpha that cannot be cancelled by a touch outside it. setContentView is called after show.
     * Any exception is printed and swallowed.
     */
    public final void showLoadingDialog() {

        // Swallows HOME and SEARCH while the loading dialog is shown
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        };
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }
            // The two-argument AlertDialog.Builder constructor that takes a theme only exists from
            // API 11, so older devices get the default theme.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                loadingDialog = new AlertDialog.Builder(this).create();}
            else{
                loadingDialog = new AlertDialog.Builder(this, R.style.loadDialog).create();}
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            lp.alpha = 0.8f;
            loadingDialog.getWindow().setAttributes(lp);
            loadingDialog.setOnKeyListener(onKeyListener);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.common_loading_process_dialog_color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only reached when a new dialog was built, because the early return above leaves the
        // method. Any dismiss, including the one from dismissLoadingDialog, clears bitmapLoading
        // and destroys loader 0, the wallpaper loader.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bitmapLoading = false;
                getSupportLoaderManager().destroyLoader(0);
            }
        });
    }

    /**
     * Safe to call when no dialog exists or it is already hidden. Exceptions are printed and
     * swallowed.
     */
    public final void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class GalleryPagerAdapter extends PagerAdapter {
        private GalleryActivity activity;
        /**
         * Number of getItemPosition calls still due to answer POSITION_NONE; set by
         * notifyDataSetChanged.
         */
        private int pendingResets = 0;

        GalleryPagerAdapter() {
            super();
            activity = GalleryActivity.this;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return activity.images.size();
        }

        // After notifyDataSetChanged every page is reported as changed once so it gets recreated
        @Override
        public int getItemPosition(final Object object) {
            if (pendingResets > 0) {
                --pendingResets;
                return POSITION_NONE;
            }
            // Once the count reaches 0, existing pages fall back to the default answer and keep
            // their views.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View inflate = View.inflate(activity, R.layout.gallery_picture_image_layout, null);
            final ClipZoomImageView imageView = (ClipZoomImageView) inflate.findViewById(R.id.iv_image);
            final ImageView imageView1 = (ImageView) inflate.findViewById(R.id.iv_ad_image);
            RelativeLayout rlAdContent = (RelativeLayout) inflate.findViewById(R.id.rl_ad_content);
            inflate.findViewById(R.id.iv_ad_icon_2);
            LinearLayout adBottom = (LinearLayout) inflate.findViewById(R.id.ll_ad_bottom);
            TextView title = (TextView) inflate.findViewById(R.id.tv_title);
            TextView description = (TextView) inflate.findViewById(R.id.tv_description);
            final PositionData positionData = activity.images.get(position);
            // Unless ad free, the last page shows an ad
            if (!isAdFree && position + 1 == activity.images.size()) {
                // The ad layout loads the image URL into the separate ad ImageView and hides the
                // zoomable view, so the last image's URL serves as the ad picture.
                ImageDisplayLoader.displayImage(activity, positionData.getImageUrl(), imageView1);
                title.setText(positionData.getAdTitle());
                description.setText(positionData.getAdDescription());
                imageView.setVisibility(View.GONE);
                rlAdContent.setVisibility(View.VISIBLE);
                adBottom.setVisibility(View.VISIBLE);
            } else {
                ImageDisplayLoader.displayImage(activity, positionData.getImageUrl(), imageView);
                imageView.setVisibility(View.VISIBLE);
                rlAdContent.setVisibility(View.GONE);
                adBottom.setVisibility(View.GONE);
            }
            // The inflated root is both added to the container and returned as the page key, which
            // isViewFromObject relies on.
            container.addView(inflate);
            return inflate;
        }

        @Override
        public boolean isViewFromObject(final View arg0, final Object arg1) {
            // Works because instantiateItem returns the page's own view as its key object.
            return arg0 == arg1;
        }

        @Override
        public void notifyDataSetChanged() {
            // With 5 images, pendingResets becomes 5, so the next five getItemPosition calls
            // return POSITION_NONE and those pages are rebuilt.
            pendingResets = getCount();
            super.notifyDataSetChanged();
        }
    }
}
