package com.ixtatec.assistant;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.terrariabox.R;

import java.util.List;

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
        ad.onClick(adLayout, "MainTabActivity", "", null);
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
