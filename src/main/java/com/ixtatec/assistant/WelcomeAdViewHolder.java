package com.ixtatec.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;

/**
 * Holds the views of one ad row, looked up once so recycled rows skip findViewById.
 */
public class WelcomeAdViewHolder {
    public View itemView;
    public View titleBackground;
    public ImageView coverImage;
    public TextView titleText;

    public WelcomeAdViewHolder(View itemView) {
        this.itemView = itemView;
        this.titleBackground = itemView.findViewById(R.id.v_title_background);
        this.coverImage = (ImageView) itemView.findViewById(R.id.iv_show);
        this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
    }

    public void bind(AdPolicyLoader.AdPolicyItem item, boolean isSelected) {
        // A null item or null value leaves the row exactly as it was last bound.
        if (item == null || item.getValue() == null) {
            return;
        }

        titleBackground.setSelected(isSelected);
        titleText.setTextColor(coverImage.getContext().getResources().getColor(R.color.c_45B9FF));
    }
}
