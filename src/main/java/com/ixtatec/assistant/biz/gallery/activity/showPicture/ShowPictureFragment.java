/*
 * Shows one gallery image full-screen. It grows the image from the tapped thumbnail into place and
 * shrinks it back out when leaving. onActivityCreated runs initFragment. If the full image is
 * cached, initFragment loads it directly. Otherwise it loads a resized thumbnail and runs
 * animateEnter, whose end starts the full, progress-tracked load. The load listener turns the
 * result into a bitmap and compresses it to at most twice the screen height. It retries up to
 * three times and then exits; on success it picks a scale type and calls zoomFromPosition. The
 * hosting GalleryShowPictureActivity holds the shared state: the first-enter flag, start position,
 * current position and exiting flag.
 */
package com.ixtatec.assistant.biz.gallery.activity.showPicture;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixtatec.assistant.BitmapUtil;
import com.ixtatec.assistant.DensityUtil;
import com.ixtatec.assistant.ImageLoader2;
import com.ixtatec.assistant.ImageUrlUtil;
import com.ixtatec.assistant.ScreenUtil;
import com.ixtatec.assistant.biz.gallery.activity.BaseGalleryFragment;
import com.ixtatec.assistant.biz.gallery.widget.photoview.PhotoViewAttacher;
import com.ixtatec.assistant.sdk.R;

public class ShowPictureFragment extends BaseGalleryFragment {

    /**
     * Background view behind the picture. It is transparent for the tapped page on first entry,
     * black otherwise, and fades to black in fadeInBackground.
     */
    private View headBigImage;
    /**
     * Created in initData, so initData must run before initListeners and initFragment, which both
     * use it.
     */
    private PhotoViewAttacher photoViewAttacher;
    private ImageView imageView;
    private ProgressBar progressBar;

    private String imageData;//存放图片的链接
    // 图片的宽
    private int width;
    // 图片的高
    private int height;
    /* 点击图片的坐标 */
    private int centerX;
    /**
     * centerX and centerY are used as the image's starting top-left margins, not as a midpoint.
     */
    private int centerY;

    // 图片在list里的位置
    private int position;

    private AlphaAnimation fadeAnimation;
    /**
     * Shared by the enter, zoom and exit animations; each one replaces the previous reference.
     */
    private ValueAnimator animator;
    // 动画会变
    private int imageHeight;
    /**
     * Duration in milliseconds for the background fade and the enter, zoom and exit animations.
     */
    private final int animDuration = 300;

    private final int IMG_SCALE_MODE_NORMAL = 1;
    private final int IMG_SCALE_MODE_BIG = 2;
    /**
     * Set to NORMAL when the compressed bitmap fits the screen height and to BIG when it is
     * taller.
     */
    private int scaleMode = IMG_SCALE_MODE_NORMAL;

    /**
     * Counts reloads caused by compression returning null; reset to 0 before each animated load
     * started from animateEnter.
     */
    private int retryCount = 0;

    /* drawable转bitmap方法,纯处理 */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap. A nine-patch or Glide drawable is drawn into
        // a new bitmap of its intrinsic size. Any other drawable type gives null.
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable || drawable instanceof GlideDrawable) {
            // Non-opaque drawables need an alpha channel, so ARGB_8888 is used; opaque ones use
            // the smaller RGB_565.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Values are stored as Serializable and read back with getString and getInt in initData. The
     * key "hight" must stay spelled the same in both places.
     */
    public static ShowPictureFragment newInstance(String pUrl, int pWidth, int pHight, int position, int x, int y) {
        ShowPictureFragment f = new ShowPictureFragment();
        Bundle args = new Bundle();
        args.putSerializable("imgData", pUrl);
        args.putSerializable("width", pWidth);
        args.putSerializable("hight", pHight);
        args.putSerializable("position", position);
        args.putSerializable("x", x);
        args.putSerializable("y", y);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initView() {
        headBigImage = rootView.findViewById(R.id.head_big_image);
        imageView = (ImageView) rootView.findViewById(R.id.img_photoview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
    }

    /**
     * Animates from the given top-left margins and the thumbnail width/height to full screen over
     * animDuration. It does this only if this is the start page on first entry, or if the third
     * argument is true and this is the current page; otherwise it snaps to full screen. Since &&
     * binds tighter than ||, the test reads (firstEnter && start) || (flag && current).
     */
    public void zoomFromPosition(final int startLeft, final int startTop, final boolean notAnima) {
        if (((GalleryShowPictureActivity) activity).isFirstEnter()
                && ((GalleryShowPictureActivity) activity).getStartPosition() == position
                || notAnima &&  ((GalleryShowPictureActivity) activity).getCurrentPosition() == position) {
            fadeInBackground();
            // The value runs 0 to 100 and is divided back into a 0..1 fraction. Example: fraction
            // 0.5, height 200, screen height 1920 gives IntEvaluator 200 + 0.5 × 1720 = 1060.
            animator = ValueAnimator.ofFloat(0, 100);
            animator.addUpdateListener(new AnimatorUpdateListener() {
                private IntEvaluator evaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue() / 100f;
                    LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                    layoutParams.height = evaluator.evaluate(fraction, height, ScreenUtil.getScreenHeight());//动态设置高度
                    layoutParams.width = evaluator.evaluate(fraction, width, ScreenUtil.getScreenWidth());
                    layoutParams.topMargin = evaluator.evaluate(fraction, startTop, 0);//动态设置topmargin
                    layoutParams.leftMargin = evaluator.evaluate(fraction, startLeft, 0);
                    imageView.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(animDuration);
            animator.start();
        } else {
            // No animation: fill the screen immediately.
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.leftMargin = 0;//动态设置leftmargin
            layoutParams.topMargin = 0;
            layoutParams.height = ScreenUtil.getScreenHeight();
            layoutParams.width = ScreenUtil.getScreenWidth();
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void createView(ViewGroup pContainer) {//生成界面
        rootView = layoutInflater.inflate(R.layout.gallery_big_image_item,
                pContainer, false);
    }

    /**
     * The enter animation starts right away and does not wait for the thumbnail to finish loading.
     */
    public void loadImage(String imageUrl){
        ImageLoader2.loadImage(getActivity(), imageUrl, imageView);
        animateEnter();
    }

    public void loadImageWithProgress(final String imageUrl, final boolean animate){
        imageView.setVisibility(View.VISIBLE);

        // The progress bar appears only for animated loads; the cached path in initFragment passes
        // false.
        if(animate){
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        ImageLoader2.loadImageWithListener(getActivity(), imageUrl, imageView, new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves Glide to handle the failure as usual.
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Bitmap imgBitmap = drawableToBitmap(resource);
                progressBar.setVisibility(View.GONE);
                // Example: on a 1920-pixel-high screen the bitmap is compressed to fit 3840.
                int compressedScreenHeight = ScreenUtil.getScreenHeight() * 2;//压缩到屏幕高度的两倍
                Bitmap compressedBitmap = BitmapUtil.compressBitmap(imgBitmap, compressedScreenHeight);
                    /* 压缩失败时重新加载，超过次数则退出 */
                if (compressedBitmap == null) {
                    // Reloads the same URL recursively; after three failed reloads the page exits
                    // instead. Returning false lets Glide place the loaded drawable in the view
                    // itself.
                    if(retryCount < 3) {
                        retryCount ++;
                        loadImageWithProgress(imageUrl, animate);
                    }else
                        exit();
                    return false;
                } else {
                    // Clamped to screen height; a 3000-pixel-high bitmap on a 1920 screen gives
                    // 1920. animateExit starts its shrink from this value.
                    imageHeight = compressedBitmap.getHeight() > ScreenUtil.getScreenHeight() ? ScreenUtil.getScreenHeight() : compressedBitmap.getHeight();
                    if(animate){
                        // 设置为适当的大小 第一步先为起始打开的那一帧动画做准备。
                        Point l = new Point();
                        l.x = ScreenUtil.getScreenWidth();
                        l.y = imageHeight;
                        LayoutParams layoutParams = (LayoutParams) imageView
                                .getLayoutParams();
                        // Centers the image vertically at full width. Example: screen 1920,
                        // imageHeight 1000 gives topMargin 460 and leftMargin 0. These changed
                        // params take effect through the setLayoutParams calls in
                        // zoomFromPosition.
                        layoutParams.topMargin = ScreenUtil.getScreenHeight() / 2 - l.y / 2;
                        layoutParams.height = l.y;
                        layoutParams.width = l.x;
                        layoutParams.leftMargin = ScreenUtil.getScreenWidth()/2 - l.x/2;
                    }

                    // Images no taller than the screen are shown whole; taller ones fill the view
                    // and are cropped.
                    if(ScreenUtil.getScreenHeight() >= compressedBitmap.getHeight()) {
                        scaleMode = IMG_SCALE_MODE_NORMAL;
                        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }else {
                        scaleMode = IMG_SCALE_MODE_BIG;
                        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    imageView.setImageBitmap(compressedBitmap);

                    if(animate) {
                        int[] location = new int[2];
                        // The window location reflects the view's position from the last layout
                        // pass, not the margins just assigned above.
                        imageView.getLocationInWindow(location);
                        int startLeft = location[0];
                        int startTop = location[1];

                        zoomFromPosition(startLeft, startTop, true);
                    }else{
                        // Cached path: starts from the tapped coordinates with the third argument
                        // false, so it animates only for the start page on first entry.
                        zoomFromPosition(centerX, centerY, false);
                    }

                    // Returning true tells Glide the listener handled the result, so the
                    // compressed bitmap set above stays in place.
                    return true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        // Without arguments the defaults are a 50×50 thumbnail, position 0 and the screen center.
        imageData = getArguments() != null ? getArguments().getString("imgData") : null;
        width = getArguments() != null ? getArguments().getInt("width") : 50;
        height = getArguments() != null ? getArguments().getInt("hight") : 50;
        position = getArguments() != null ? getArguments().getInt("position") : 0;
        centerX = getArguments() != null ? getArguments().getInt("x") : ScreenUtil.getScreenWidth()/2;
        centerY = getArguments() != null ? getArguments().getInt("y") : ScreenUtil.getScreenHeight()/2;
        // imageHeight starts as the thumbnail height until a full image is loaded.
        imageHeight = height;

        imageView.setDrawingCacheEnabled(true);
        photoViewAttacher = new PhotoViewAttacher(imageView);
    }

    @Override
    protected void initListeners() {
        // A tap on the photo and a tap elsewhere in the view both leave the gallery.
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.PhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                exit();
            }
        });

        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.ViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                exit();
            }
        });
        //长按手势
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                handler.post(runnable);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    public void initFragment() {
        //首次进入时被点击的那张图片背景透明
        if (position == ((GalleryShowPictureActivity) activity).getStartPosition()
                && ((GalleryShowPictureActivity) activity).isFirstEnter()) {
            // Transparent here so fadeInBackground can fade the black in for the tapped page.
            headBigImage.setBackgroundColor(Color.TRANSPARENT);
        } else {
            headBigImage.setBackgroundColor(Color.BLACK);
        }
        // The thumbnail size is set in place without setLayoutParams; it applies at the next
        // layout or setLayoutParams call.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;

        LayoutParams layoutParams = (LayoutParams) progressBar.getLayoutParams();
        // A 40dp spinner centered on screen. Example: at density 3 it is 120 px, and a 1080-wide
        // screen gives leftMargin (1080 − 120) / 2 = 480.
        layoutParams.width = DensityUtil.dip2px(activity, 40f);
        layoutParams.height = DensityUtil.dip2px(activity, 40f);
        layoutParams.topMargin = (ScreenUtil.getScreenHeight() - layoutParams.height) / 2;
        layoutParams.leftMargin = (ScreenUtil.getScreenWidth() - layoutParams.width) / 2;
        progressBar.setLayoutParams(layoutParams);

        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Cached images load the full URL at once, placed at the tap point without a progress bar.
        // Others show a resized thumbnail and go through animateEnter.
        if(BitmapUtil.isImageCached(ImageUrlUtil.getImageUrl(imageData))){
            LayoutParams layoutParams1 = (LayoutParams) imageView.getLayoutParams();
            layoutParams1.topMargin = centerY;//动态设置topmargin
            layoutParams1.leftMargin = centerX;
            imageView.setLayoutParams(layoutParams1);
            loadImageWithProgress(ImageUrlUtil.getImageUrl(imageData),false);
        }else{
            loadImage(ImageUrlUtil.getResizedImageUrl(imageData,width,height));
        }
    }

    /* 黑色背景渐变 */
    public void fadeInBackground() {
        // Clears the activity's first-enter flag, so the fade happens only once per gallery.
        // fillAfter keeps the background opaque after the animation ends.
        if (position == ((GalleryShowPictureActivity) activity).getStartPosition() && ((GalleryShowPictureActivity) activity).isFirstEnter()) {
            ((GalleryShowPictureActivity) activity).setFirstEnter(false);
            headBigImage.setBackgroundColor(Color.BLACK);
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeAnimation.setDuration(animDuration);
            fadeAnimation.setFillAfter(true);
            headBigImage.startAnimation(fadeAnimation);
        }
    }

    /**
     * Moves the thumbnail from the tap point to the screen center, then loads the full image with
     * progress. fadeInBackground has already cleared first-enter by then, so the later
     * zoomFromPosition call animates only because its third argument is true and this page is
     * current.
     */
    public void animateEnter() {
        if (((GalleryShowPictureActivity) activity).isFirstEnter() && ((GalleryShowPictureActivity) activity).getStartPosition() == position) {
            fadeInBackground();
            animator = ValueAnimator.ofFloat(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private IntEvaluator evaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue() / 100f;
                    LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                    layoutParams.topMargin = evaluator.evaluate(fraction, centerY, ScreenUtil.getScreenHeight() / 2 - height / 2);//动态设置topmargin
                    layoutParams.leftMargin = evaluator.evaluate(fraction, centerX, ScreenUtil.getScreenWidth() / 2 - width/2);//动态设置leftmargin
                    imageView.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(animDuration);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each animated load starts with a fresh retry budget.
                    retryCount = 0;
                    loadImageWithProgress(ImageUrlUtil.getImageUrl(imageData), true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        } else {
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            // Other pages are centered immediately and start the full load without animating.
            layoutParams.topMargin = ScreenUtil.getScreenHeight() / 2 - height / 2;//动态设置topmargin
            layoutParams.leftMargin = ScreenUtil.getScreenWidth() / 2 - width/2;//动态设置leftmargin
            imageView.setLayoutParams(layoutParams);
            retryCount = 0;
            loadImageWithProgress(ImageUrlUtil.getImageUrl(imageData), true);
        }
    }

    /**
     * Shrinks the image from full width and its centered imageHeight to a point at the screen
     * center, then finishes the gallery. Example: screen 1920, imageHeight 1000 gives startTop
     * 460.
     */
    public void animateExit() {
        headBigImage.setBackgroundColor(Color.TRANSPARENT);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final int startHeight = imageHeight;
        final int startTop = (ScreenUtil.getScreenHeight() - imageHeight) / 2;
        animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue() / 100f;
                LayoutParams layoutParams = (LayoutParams) imageView
                        .getLayoutParams();
                layoutParams.height = evaluator.evaluate(fraction, startHeight, 0);//动态设置高度
                layoutParams.width = evaluator.evaluate(fraction, ScreenUtil.getScreenWidth(), 0);
                layoutParams.topMargin = evaluator.evaluate(fraction, startTop, ScreenUtil.getScreenHeight() / 2);//动态设置topmargin
                layoutParams.leftMargin = evaluator.evaluate(fraction, 0, ScreenUtil.getScreenWidth()/2);
                imageView.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(animDuration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((GalleryShowPictureActivity) activity).finishGallery();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Marks the activity as exiting first. The exit is animated if the activity enables it or this
     * is the start page; otherwise the gallery finishes at once.
     */
    public void exit() {
        ((GalleryShowPictureActivity) activity).setExiting(true);
        if (((GalleryShowPictureActivity) activity).isExitAnimationEnabled()
                || position == ((GalleryShowPictureActivity) activity).getStartPosition()) {
            animateExit();
        } else {
            ((GalleryShowPictureActivity) activity).finishGallery();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initFragment casts activity and reads its state, so it runs only after the activity has
        // been created.
        super.onActivityCreated(savedInstanceState);
        // load
        initFragment();
    }

}
