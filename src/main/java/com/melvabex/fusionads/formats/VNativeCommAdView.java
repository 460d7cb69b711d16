/*
 * Binds a native ad from either of two ad SDKs into a caller-supplied layout and runs its close,
 * skip and countdown controls. Child views are wired through the with* methods, or looked up by id
 * in the container constructor; setNativeAd then renders the first entry of the ad's a() list.
 * Rendering goes through updateAdView, which moves the container into this frame, fills text and
 * images, attaches click handling and adds badges; setShowView then picks hidden, close or
 * countdown mode from the config. While attached, a posted runnable polls checkValid until the
 * view is adequately visible and then calls s() on the ad once. During a countdown, later list
 * entries replace the shown one every five seconds, and the close button appears when the timer
 * ends.
 */
package com.melvabex.fusionads.formats;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ixtatec.assistant.ij;
import com.ixtatec.assistant.iq;
import com.ixtatec.assistant.lj;
import com.ixtatec.assistant.lr;
import com.ixtatec.assistant.lw;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.melvabex.fusionads.h;

/**
 * Visual native comm ad view: used to inflate native ad data  to xml
 */
public class VNativeCommAdView extends FrameLayout {

    /**
     * The  app title
     */
    private TextView titleView;
    /**
     * The  app subTitleView
     */
    private TextView subTitleView;
    /**
     * The  app icon
     */
    private ImageView iconView;
    /**
     * The  app bodyView
     */
    private TextView bodyView;
    /**
     * The  app rating
     */
    private View ratingView;
    /**
     * The  ctaView
     */
    private TextView ctaView;

    /**
     * The  image cover
     */
    private ImageView imageView;

    /**
     * The  media view
     */
    private VMediaView mediaView;

    /**
     * Gets rotated by animaView and receives the label and logo badges, which generateLp places
     * against corners of mediaView.
     */
    private RelativeLayout adImageContainer;

    /**
     * ad animation view
     */
    private ImageView animView;
    /**
     * The  ad data
     */
    private b nativeAd;


    /**
     * The  native ad state,such as open show... action
     */
    private NativeAdListener nativeAdListener;

    /**
     * 跳过 倒计时
     */
    private TextView countdownView;

    /**
     * 关闭选项
     */
    private View optionView;


    /**
     * Shown next to the countdown; a click reaches onSkip and lw.a only when a listener has been
     * set.
     */
    private TextView notWaitView;

    /*
      关闭布局
     */
    private View closeView;
    /**
     * The  container view,this view contain all ad content
     */
    private ViewGroup containerView;

    /**
     * 只用于组成部分的广告关闭倒计时期间，根据展示时间更换视图数据
     */
    private int currentIndex;


    /**
     * cta button only open url
     */
    private boolean ctaOnly;

    /**
     * 点击整个广告区域 full click
     */
    private FrameLayout fullClickView;
    /**
     * Holds l() from the last setShowView; setOnNativeAdListener reads it, where 1 means close
     * mode and triggers an immediate onShow.
     */
    private int val;
    /**
     * The running countdown; setCountButton cancels and replaces it, and onDetachedFromWindow
     * cancels it.
     */
    private CountDownTimer skipTimer;
    /**
     * Set only in mode 2: true shows the close button at once instead of a countdown, and also
     * makes setOnNativeAdListener fire onShow immediately.
     */
    private boolean protection;
    /**
     * Width and height of the close view's layout params as first seen, so repeated scaling starts
     * from these values rather than compounding.
     */
    private int[] closeBaseSize;
    /**
     * Label and logo badges currently in adImageContainer; they are kept so updateAdInfoView can
     * remove them before adding new ones.
     */
    private View adLabelView;
    private View adLogoView;

    /**
     * Polls every 300 ms from attach until checkValid returns 0, then calls s() on the stored ad
     * and drops its own reference.
     */
    private Runnable checkImpressionAction = new Runnable() {
        @Override
        public void run() {
            // Clearing any pending copy first keeps a single poll in flight even if the runnable
            // has been posted more than once.
            removeCallbacks(this);
            if (checkValid(VNativeCommAdView.this) == 0) {
                if (nativeAd != null) {
                    nativeAd.s();
                }
                checkImpressionAction = null;
            } else {
                postDelayed(this, 300);
            }
        }
    };

    /**
     * The standard view constructors leave every child reference null; callers must wire views
     * with the with* methods, at least withContainerView, before setNativeAd.
     */
    public VNativeCommAdView(Context context) {
        super(context);
    }

    public VNativeCommAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VNativeCommAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VNativeCommAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Instantiates a new Visual native ad view.
     *
     * @param context   the context
     * @param container the container
     */
    public VNativeCommAdView(Context context, ViewGroup container) {
        super(context);
        ImageView icon = (ImageView) container.findViewById(h.c.i);
        TextView title = (TextView) container.findViewById(h.c.w);
        TextView body = (TextView) container.findViewById(h.c.v);
        VMediaView mediaView = (VMediaView) container.findViewById(h.c.k);
        ImageView imageView = (ImageView) container.findViewById(h.c.l);
        TextView ctaText = (TextView) container.findViewById(h.c.t);
        RelativeLayout adImgLay = (RelativeLayout) container.findViewById(h.c.n);
        View closeView = container.findViewById(h.c.j);
        TextView notWaitView = (TextView) container.findViewById(h.c.x);
        TextView countdownView = (TextView) container.findViewById(h.c.u);
        RelativeLayout optionView = (RelativeLayout) container.findViewById(h.c.o);
        FrameLayout fullClickView = (FrameLayout) container.findViewById(h.c.h);
        // The view found by h.c.l goes to withAnimView, so on this path animView is set while
        // imageView, subTitleView and ratingView stay null. Any id missing from the layout yields
        // a null field, and each fill step skips null views.
        this.withContainerView(container).withAnimView(imageView).withIconView(icon).withTitleView(title).withBodyView(body).withMediaView(mediaView).withOptionView(optionView).withCloseView(closeView).withNotWaitView(notWaitView).withCountdownView(countdownView).withAdImageContainer(adImgLay).withCtaView(ctaText).withFullClickView(fullClickView);
    }

    /**
     * Loads a ValueAnimator from resource h.a.a, expects Float values, and applies them as
     * rotation of adImageContainer after a 500 ms delay; adImageContainer must be set.
     */
    private void animaView(Context context) {
        ValueAnimator animator = (ValueAnimator) AnimatorInflater.loadAnimator(context, h.a.a);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentDegree = (Float) animation.getAnimatedValue();
                adImageContainer.setRotation(currentDegree);
            }
        });
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * 检查View是否有效展示，返回不满足条件的标志位之和，0表示有效
     */
    public static int checkValid(View view) {
        // Flags add up as a bitmask. For example, with the screen on, a view 10 px wide that is
        // also half off screen returns 16 + 32 = 48.
        int result = 0;
        // 1、屏幕不在前台
        PowerManager powerManager = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            result = result + 1;
        }
        // 2、不在前台window
        if (view.getWindowVisibility() != View.VISIBLE) {
            result = result + 2;
        }
        // 3、view自身不可见
        if (view.getVisibility() != View.VISIBLE) {
            result = result + 4;
        }
        // 4、view或其父布局不可见（不检查最顶层的布局）
        View parent = view;
        // The loop checks each node before moving up, so the view itself is checked again here; an
        // invisible view therefore gets both 4 and 8, giving 12. The topmost node, whose parent is
        // not a View, is never checked.
        while (parent.getParent() != null && parent.getParent() instanceof View) {
            if (parent.getVisibility() != View.VISIBLE) {
                result = result + 8;
                break;
            }
            parent = (View) parent.getParent();
        }
        // 5、view自身宽高小于20px
        if (view.getWidth() < 20 || view.getHeight() < 20) {
            result = result + 16;
        }
        // 6、view在窗口的位置的矩形区域和屏幕的矩形区域交集的宽高小于view的宽高的一半
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point out = new Point();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealSize, available from API 17, reports the full display including system bars;
        // older releases fall back to the display's width and height.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(out);
        } else {
            out.set(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        }
        Rect rectScreen = new Rect(0, 0, out.x, out.y);
        Rect rectView = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // Rect.intersect changes rectView in place to the overlap and returns false when there is
        // none. With no overlap at all, flag 32 is set by this check.
        Pair<Boolean, Rect> intersectRet = new Pair(rectView.intersect(rectScreen), rectView);
        // Example: on a 1080 x 1920 screen, a 400 x 200 view at y = -150 overlaps by 400 x 50.
        // Since 50 is less than 200 / 2 = 100, flag 32 is added. Half sizes use integer division.
        if (!intersectRet.first || (intersectRet.second.width() < view.getWidth() / 2 || intersectRet.second.height() < view.getHeight() / 2)) {
            result = result + 32;
        }
        return result;
    }

    /**
     * Maps a corner code to rules against mediaView's id: 1 top-left, 2 bottom-left, 3 top-right,
     * 4 bottom-right. Any other code adds no rules, leaving the badge at the container's top-left.
     * mediaView must be non-null.
     */
    @NonNull
    private RelativeLayout.LayoutParams generateLp(int id) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (id == 1) {
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mediaView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, mediaView.getId());
        } else if (id == 2) {
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mediaView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mediaView.getId());
        } else if (id == 3) {
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mediaView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, mediaView.getId());
        } else if (id == 4) {
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mediaView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mediaView.getId());
        }
        return layoutParams;
    }

    /**
     * The  title view
     *
     * @return the TextView
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The  subTitleView view
     *
     * @return view view view
     */
    public TextView getSubTitleView() {
        return subTitleView;
    }

    /**
     * The  icon view
     *
     * @return icon view icon view
     */
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * The  body view
     *
     * @return body view body view
     */
    public TextView getBodyView() {
        return bodyView;
    }

    /**
     * The  rating view
     *
     * @return rating view view
     */
    public View getRatingView() {
        return ratingView;
    }

    /**
     * The  container view
     *
     * @return container view view
     */
    public ViewGroup getContainerView() {
        return containerView;
    }

    /**
     * The  image view
     *
     * @return image view view
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * The  media view
     *
     * @return media view view
     */
    public VMediaView getMediaView() {
        return mediaView;
    }

    /**
     * The  bridge nativeAd view
     *
     * @return native ad native ad
     */
    public Object getNativeAd() {
        // Returns the ad given to setNativeAd, not the list entry shown after a countdown switch.
        return nativeAd;
    }

    /**
     * The  call to action view
     *
     * @return call to action view text view
     */
    public TextView getCtaView() {
        return ctaView;
    }


    /**
     * Gets cta only.
     *
     * @return the cta only
     */
    public boolean isCtaOnly() {
        return ctaOnly;
    }

    /**
     * In the default mode clicks go to fullClickView, which is made visible as a side effect, or
     * else to the whole container; in cta-only mode only ctaView is used.
     */
    private View getNativeAdOnClickView() {
        View clickView;
        if (!ctaOnly) {
            if (fullClickView == null) {
                clickView = containerView;
            } else {
                fullClickView.setVisibility(View.VISIBLE);
                clickView = fullClickView;
            }
        } else {
            clickView = ctaView;
        }
        return clickView;
    }

    /**
     * Returns false only for a null response. Sub-title and body both show b(), animView gets the
     * image from d(), and imageView gets c().
     */
    private boolean inflateBDNativeAd(final NativeResponse bdAd) {
        if (bdAd == null) {
            return false;
        }
        // addView throws if the child already has a parent, so the container is detached from the
        // supplied layout or from a previous render first.
        if (containerView != null) {
            ViewGroup parent = (ViewGroup) containerView.getParent();
            if (parent != null) {
                parent.removeView(containerView);
            }
            addView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (titleView != null) {
            titleView.setText(bdAd.a());
        }
        if (subTitleView != null) {
            subTitleView.setText(bdAd.b());
        }
        if (mediaView != null) {
            mediaView.setNativeAd(bdAd);
            if (animView != null) {
                ij.a(getContext(), bdAd.d(), animView);
            }
        }
        if (imageView != null) {
            ij.a(getContext(), bdAd.c(), imageView);
        }
        if (bodyView != null) {
            bodyView.setText(bdAd.b());
        }
        if (ctaView != null) {
            // The call-to-action text always comes from string resource h.e.c, whatever the ad
            // data says.
            ctaView.setText(getContext().getString(h.e.c));
        }
        return true;
    }

    /**
     * Follows the same steps as inflateBDNativeAd. It also reports exposure on the container and
     * starts the rotation animation whenever animView is present.
     */
    private boolean inflateGDTNativeAd(final NativeADDataRef nm) {
        if (nm == null) {
            return false;
        }
        if (containerView != null) {
            ViewGroup parent = (ViewGroup) containerView.getParent();
            if (parent != null) {
                parent.removeView(containerView);
            }
            // This runs on every render, so each entry switch during a countdown reports exposure
            // again for the new entry.
            nm.onExposured(containerView);
            addView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (titleView != null) {
            titleView.setText(nm.getTitle());
        }
        if (subTitleView != null) {
            subTitleView.setText(nm.getDesc());
        }
        if (mediaView != null) {
            mediaView.setNativeAd(nm);
            if (animView != null) {
                ij.a(getContext(), nm.getImgUrl(), animView);
                animaView(getContext());
            }
        }
        if (imageView != null) {
            ij.a(getContext(), nm.getIconUrl(), imageView);
        }
        if (bodyView != null) {
            bodyView.setText(nm.getDesc());
        }
        if (ctaView != null) {
            ctaView.setText(getContext().getString(h.e.c));
        }
        return true;
    }

    /**
     * Uses Glide's asBitmap chain to load a centre-cropped bitmap and shows it as a circular
     * RoundedBitmapDrawable. defaultResId is the placeholder; the caller passes 0. Only exceptions
     * thrown while the request is being built are caught and logged; later load failures do not
     * reach this catch.
     */
    public void loadCircleImage(final Context context, String url, final ImageView imageView, int defaultResId) {
        try {
            Glide.with(context).load(url).asBitmap().centerCrop().placeholder(defaultResId).into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
                            context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    imageView.setImageDrawable(circularBitmapDrawable);
                }
            });
        } catch (Exception error) {
            iq.a("catch glide" + error.getMessage());
        }
    }

    /**
     * Posting defers the first check until after layout, so width, height and screen position are
     * set; each new attach starts polling again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(checkImpressionAction);
    }

    /**
     * Fills the views from the entry first, then sets up controls from the outer ad's config,
     * because a countdown started here switches entries through that outer ad.
     */
    private void inflateOnNativeAdSet(b ad) {
        updateAdView(ad);
        setShowView(nativeAd.b());
    }

    /**
     * Close mode: hides the countdown, shows and optionally scales the close view, and reports
     * onClose with the outer ad when clicked.
     */
    private void setCloseButton(final lj adConfig) {
        if (countdownView != null) {
            countdownView.setVisibility(View.GONE);
        }
        if (closeView != null) {
            closeView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();

            // m() is a percentage used to scale the close view. For example, 80 turns a 40 px
            // button into 32 px. A value of 0 leaves the size unchanged. Each call scales the
            // size first seen here; wrap or match sizes are kept as they are.
            if (adConfig.m() != 0) {
                // Example: with m() = 80 and a base height of 40 px, the new height is (int) (40 *
                // 0.8) = 32. Base sizes of 0 or below, such as wrap or match values, are left
                // unchanged.
                float scale = adConfig.m() / 100f;
                if (closeBaseSize == null) {
                    closeBaseSize = new int[]{layoutParams.width, layoutParams.height};
                }
                if (closeBaseSize[1] > 0) {
                    layoutParams.height = (int) (closeBaseSize[1] * scale);
                }
                if (closeBaseSize[0] > 0) {
                    layoutParams.width = (int) (closeBaseSize[0] * scale);
                }
                closeView.setLayoutParams(layoutParams);
            }
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nativeAdListener != null) {
                        nativeAdListener.onClose(VNativeCommAdView.this.nativeAd);
                    }
                }
            });
        }


    }

    /**
     * Does nothing unless close, countdown and skip views all exist. Otherwise it swaps the close
     * view for the countdown and skip views and restarts the timer for r() seconds, ticking each
     * second. A duration of 0 or less makes CountDownTimer call onFinish immediately.
     */
    private void setCountButton() {
        if (closeView == null || countdownView == null || notWaitView == null) {
            return;
        }
        closeView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
        notWaitView.setVisibility(View.VISIBLE);
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        skipTimer = new CountDownTimer(nativeAd.b().r() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                StringBuilder builder = new StringBuilder();
                // Whole seconds left, padded to two digits, so 7000 ms shows "07". The first tick
                // fires at start with slightly less than the full time, for example 14999 ms for
                // r() = 15, which shows "14".
                long seconds = millisUntilFinished / 1000;
                if (seconds < 10) {
                    builder.append(0);
                }
                builder.append(seconds);
                countdownView.setText(builder.toString());
                // The entry switch below fires when the rounded-up seconds are a multiple of 5.
                // With r() = 15, ticks near 15000, 10000 and 5000 ms move to entries 1, 2 and 3,
                // and the switching stops at the last entry of the list.
                countdownView.setEnabled(false);
                //每5s 切换到下一条广告数据
                if (0 < millisUntilFinished && 0 == (Math.ceil(millisUntilFinished / 1000f) % 5) && nativeAd != null &&
                        nativeAd.a().size() > 0 && currentIndex < nativeAd.a().size() - 1) {
                    //刷新
                    updateAdView((b) nativeAd.a().get(++currentIndex));
                }
            }

            @Override
            public void onFinish() {
                // When the timer ends, onShow is reported and the view falls back to close mode
                // using the outer ad's config.
                if (VNativeCommAdView.this.nativeAdListener != null) {
                    nativeAdListener.onShow();
                }
                setCloseButton(nativeAd.b());
            }
        };
        skipTimer.start();
        if (countdownView != null) {
            countdownView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VNativeCommAdView.this.nativeAdListener != null) {
                    }
                }
            });
        }
    }


    /**
     * Chooses controls from l(): 0 hides the option, close and countdown views; 1 uses the close
     * button; 2 runs a countdown unless protection is set. Other values leave these views as the
     * layout defines them. A null config returns before any of this.
     */
    private void setShowView(lj adConfig) {
        if (adConfig == null) {
            return;
        }
        // INVISIBLE keeps the CTA's space in the layout, so the surrounding views do not shift.
        if (!adConfig.o() && ctaView != null) {
            ctaView.setVisibility(View.INVISIBLE);
        }
        val = adConfig.l();
        if (val == 0) {
            //隐藏，任何按钮都不展示
            if (optionView != null) {
                optionView.setVisibility(View.GONE);
            }
            if (closeView != null) {
                closeView.setVisibility(View.GONE);
            }
            if (countdownView != null) {
                countdownView.setVisibility(View.GONE);
            }
        } else if (val == 1) {
            //点击关闭
            setCloseButton(adConfig);

        } else if (val == 2) {
            //点击倒计时
            protection = lr.a(getContext()).d(adConfig.d());
            // In countdown mode the result of lr's d() for the config's d() decides the branch:
            // true goes straight to the close button, false starts the timer.
            if (protection == true) {
                setCloseButton(adConfig);
            } else {
                setCountButton();
            }
        }


        if (notWaitView != null) {
            // Runs on every setShowView whenever a skip view exists, whatever the mode, before the
            // click handler is attached.
            lw.b(nativeAd);
            notWaitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VNativeCommAdView.this.nativeAdListener != null) {
                        nativeAdListener.onSkip(VNativeCommAdView.this.nativeAd);
                        lw.a(VNativeCommAdView.this.nativeAd);
                    }
                }
            });
        }

    }


    /**
     * Clears this frame and renders the entry according to its c() type: 1 uses a NativeResponse
     * and 2 a NativeADDataRef. An unknown type, or data that does not match its type, returns with
     * the frame left empty.
     */
    private void updateAdView(final b ad) {
        removeAllViews();
        switch (ad.c()) {
            case 1: {//百度
                final Object adData = ad.j();
                if (adData == null || !(adData instanceof NativeResponse)) {
                    return;
                }
                final NativeResponse response = (NativeResponse) adData;
                inflateBDNativeAd(response);
                OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls t() on the entry before passing the click to the SDK object.
                        ad.t();
                        ((NativeResponse) adData).b(v);
                    }
                };
                View clickView = getNativeAdOnClickView();
                // Registers the click view with the response before the listener is set; the
                // second SDK path has no such step.
                response.a(clickView);
                clickView.setOnClickListener(clickListener);
                // Badge settings come from the outer ad's config, not the entry's, so every
                // switched entry gets the same badge layout.
                updateAdInfoView(ad, nativeAd.b(), response.c(), h.b.c, h.b.a);

            }
            break;
            case 2: {//广点通
                final Object adData = ad.j();
                if (adData == null || !(adData instanceof NativeADDataRef)) {
                    return;
                }
                final NativeADDataRef response = (NativeADDataRef) adData;
                inflateGDTNativeAd(response);
                OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.t();
                        ((NativeADDataRef) adData).onClicked(v);
                    }
                };
                getNativeAdOnClickView().setOnClickListener(clickListener);
                updateAdInfoView(ad, nativeAd.b(), response.getIconUrl(), h.b.c, h.b.b);

            }
            break;
            default:
                break;
        }

    }

    /**
     * Shows the icon only for AppInstall entries, as a circular image from url; other types make
     * it INVISIBLE, keeping its space. It then rebuilds the badges on adImageContainer when a
     * config is present.
     */
    private void updateAdInfoView(b ad, lj adConfig, String url, int iconHolder, int imgRes) {
        if (iconView != null && ad != null) {
            if (ad.d() == AdType.AppInstall) {
                iconView.setVisibility(VISIBLE);
                loadCircleImage(getContext(), url, iconView, 0);
            } else {
                iconView.setVisibility(INVISIBLE);
            }
        }
        if (adConfig != null && adImageContainer != null) {
            // Adds overlay badges to the image container. Badges from the previous call are
            // removed first, so updating the same container does not stack duplicates.
            if (adLabelView != null) {
                adImageContainer.removeView(adLabelView);
                adLabelView = null;
            }
            if (adLogoView != null) {
                adImageContainer.removeView(adLogoView);
                adLogoView = null;
            }
            // The label is added only when iconHolder is non-zero and t() is true, positioned by
            // the u() corner code; the logo follows the same rule with v() and w().
            if (iconHolder != 0 && adConfig.t()) {
                TextView textView = new TextView(getContext());
                textView.setText(h.e.a);
                // Alpha 109 of 255 is about 43 % opacity black. The padding below is in pixels,
                // and the text size of 12 is in sp.
                textView.setBackgroundColor(Color.argb(109, 0, 0, 0));
                textView.setPadding(5, 0, 5, 0);
                textView.setTextSize(12);
                textView.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams mLayoutParams = generateLp(adConfig.u());
                adImageContainer.addView(textView, mLayoutParams);
                adLabelView = textView;
            }
            if (imgRes != 0 && adConfig.v()) {
                ImageView adIconView = new ImageView(getContext());
                adIconView.setImageResource(imgRes);
                RelativeLayout.LayoutParams lp = generateLp(adConfig.w());
                adImageContainer.addView(adIconView, lp);
                adLogoView = adIconView;
            }
        }

    }

    /**
     * Stops impression polling and the countdown. The timer reference is kept, and setCountButton
     * cancels it again without harm.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(checkImpressionAction);
        if (skipTimer != null) {
            skipTimer.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Logs every layout pass under the tag LBE-JD before the normal FrameLayout layout.
        iq.c("LBE-JD", "VNativeAdView onLayout");
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Sets native ad.
     *
     * @param nativeAd the native ad
     */
    public void setNativeAd(b nativeAd) {
        // containerView is required because rendering re-parents it into this frame.
        if (containerView == null) {
            throw new RuntimeException("can not call setNativeAd before view set");
        }
        // Passing the same instance again is ignored, so it neither re-renders nor restarts the
        // countdown. A new ad resets currentIndex to 0. A null ad or an empty a() list is stored,
        // but nothing is rendered.
        if (this.nativeAd != nativeAd) {
            this.nativeAd = nativeAd;
            currentIndex = 0;
            if (nativeAd != null && nativeAd.a().size() != 0) {
                lj adConfig = nativeAd.b();
                //是否为只有点击才能跳转的配置
                if (adConfig != null && 2 == adConfig.y()) {
                    // ctaOnly is only ever set to true here; it stays true for later ads until
                    // withCtaOnly(false) is called.
                    ctaOnly = true;
                }
                inflateOnNativeAdSet((b) nativeAd.a().get(0));
            }
        }
    }

    //对外提供倒计时接口
    public void restartCountdown() {
        // Restarts the timer from the full r() seconds without resetting currentIndex, so entry
        // switching continues from the entry now shown. An ad must have been set.
        setCountButton();
    }


    public void setOnNativeAdListener(NativeAdListener adNativeAdListener) {
        // val and protection are set by setNativeAd, so this call must come after it for the
        // immediate onShow in close or protected mode, where no countdown would report it.
        this.nativeAdListener = adNativeAdListener;
        if (val == 1 || protection) {
            adNativeAdListener.onShow();//弹框直接穿出sdk的状态
        }
    }

    /**
     * Sets cta only.
     *
     * @param ctaOnly the cta only
     * @return the cta only
     */
    public VNativeCommAdView withCtaOnly(boolean ctaOnly) {
        this.ctaOnly = ctaOnly;
        return this;
    }

    /**
     * Sets ctaView text view.
     *
     * @param ctaView the ctaView
     * @return the ctaView text view
     */
    public VNativeCommAdView withCtaView(TextView ctaView) {
        this.ctaView = ctaView;
        return this;
    }

    /**
     * Sets titleView text view.
     *
     * @param titleView the titleView
     * @return the titleView text view
     */
    public VNativeCommAdView withTitleView(TextView titleView) {
        this.titleView = titleView;
        return this;
    }

    /**
     * Sets subTitleView text view.
     *
     * @param subTitleView the subTitleView
     * @return the subTitleView text view
     */
    public VNativeCommAdView withSubTitleView(TextView subTitleView) {
        this.subTitleView = subTitleView;
        return this;
    }

    /**
     * Sets bodyView text view.
     *
     * @param bodyView the bodyView
     * @return the bodyView text view
     */
    public VNativeCommAdView withBodyView(TextView bodyView) {
        this.bodyView = bodyView;
        return this;
    }

    /**
     * Sets iconView view.
     *
     * @param iconView the iconView
     * @return the iconView view
     */
    public VNativeCommAdView withIconView(ImageView iconView) {
        this.iconView = iconView;
        return this;
    }

    /**
     * Sets imageView view.
     *
     * @param imageView the imageView
     * @return the imageView view
     */
    public VNativeCommAdView withImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    /**
     * Sets mediaView.
     *
     * @param mediaView the mediaView
     * @return the mediaView view
     */
    public VNativeCommAdView withMediaView(VMediaView mediaView) {
        this.mediaView = mediaView;
        return this;
    }

    /**
     * Sets ratingView view.
     *
     * @param ratingView the ratingView
     * @return the ratingView view
     */
    public VNativeCommAdView withRatingView(View ratingView) {
        this.ratingView = ratingView;
        return this;
    }

    /**
     * Sets mContainerView.
     *
     * @param containerView the containerView
     * @return the containerView view
     */
    public VNativeCommAdView withContainerView(ViewGroup containerView) {
        this.containerView = containerView;
        return this;
    }

    public VNativeCommAdView withAdImageContainer(RelativeLayout adImgContainer) {
        this.adImageContainer = adImgContainer;
        return this;
    }

    /**
     * Private; only the container constructor calls it.
     */
    private VNativeCommAdView withAnimView(ImageView adAnimView) {
        this.animView = adAnimView;
        return this;
    }

    public VNativeCommAdView withOptionView(View optionView) {
        this.optionView = optionView;
        return this;
    }

    public VNativeCommAdView withCountdownView(TextView countdownView) {
        this.countdownView = countdownView;
        return this;
    }


    public VNativeCommAdView withNotWaitView(TextView notWaitView) {
        this.notWaitView = notWaitView;
        return this;
    }

    public VNativeCommAdView withCloseView(View closeView) {
        this.closeView = closeView;
        return this;
    }


    public VNativeCommAdView withFullClickView(FrameLayout fullClickView) {
        this.fullClickView = fullClickView;
        return this;
    }


    /**
     * Listener for native ad events.
     */
    public static abstract class NativeAdListener {
        /**
         * Called from the close view's click with the ad passed to setNativeAd.
         */
        public abstract void onClose(b nativeAd);

        /**
         * Called when a countdown ends, or at once from setOnNativeAdListener in close or
         * protected mode; the default does nothing.
         */
        public void onShow() {

        }

        /**
         * Called when the skip view is clicked, with the outer ad; the default does nothing.
         */
        public void onSkip(b ad) {

        }

    }


}
