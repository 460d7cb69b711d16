package com.ixtatec.assistant.upgrade.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page link from the upgrade info.
 */
final class SelfUpgradeActivity$2 implements View.OnClickListener {
    private SelfUpgradeActivity activity;

    SelfUpgradeActivity$2(SelfUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Reads the static upgradeInfo. A null or unparsable link fails at startActivity.
        Uri uri = Uri.parse(SelfUpgradeActivity.upgradeInfo.getData().getGpMarketUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        activity.startActivity(intent);
    }

}
