package com.ixtatec.assistant;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.event.AdEventTracker;
import com.ixtatec.assistant.terrariabox.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks whether to leave the app, with an ad of the exit slot above the buttons once one is
 * loaded; a tap on the ad is the ad's click.
 */
public class InsertAdDialog extends Dialog implements View.OnClickListener {
    private final View adLayout;
    private final ImageView adImage;
    private final TextView adTitle;
    private InsertAdDialogListener listener;

    /**
     * Told when the user confirms leaving.
     */
    public interface InsertAdDialogListener {
        void onInsertAdConfirmed();
    }

    public InsertAdDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.insert_ad_dialog);
        adLayout = findViewById(R.id.ll_insert_ad);
        adImage = (ImageView) findViewById(R.id.iv_insert_ad);
        adTitle = (TextView) findViewById(R.id.tv_insert_ad_title);
        findViewById(R.id.tv_exit_confirm).setOnClickListener(this);
        findViewById(R.id.tv_exit_cancel).setOnClickListener(this);
    }

    public void setListener(InsertAdDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the first of ads; an empty list leaves the ad hidden.
     */
    public void setAds(List<IAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        IAd ad = ads.get(0);
        adTitle.setText(ad.getTitle());
        ImageLoader.loadImage(getContext(), ad.getImageUrl(), adImage);
        adLayout.setVisibility(View.VISIBLE);
        ad.onClick(adLayout, "MainTabActivity", "", new IAd.AdCallback() {
            @Override
            public void onImpression(IAd ad) {
                track("impression", ad);
            }

            @Override
            public void onClicked(IAd ad) {
                track("click", ad);
            }
        });
    }

    /**
     * Reports the ad's event to the tracker with its source, pid and detail, as the interstitial
     * does.
     */
    private static void track(String event, IAd ad) {
        Map<String, String> bundle = new HashMap<>();
        bundle.put("adSource", String.valueOf(ad.getAdFromType().getFrom()));
        bundle.put("adPid", ad.getPid());
        bundle.put("adDetail", ad.getAdDetail());
        AdEventTracker.track(event, ad.getAdPolicy().getPid(), ad.getBid(), bundle);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_exit_confirm) {
            if (listener != null) {
                listener.onInsertAdConfirmed();
            }
        } else {
            cancel();
        }
    }
}
