/*
 * Shows the app's own icon, label and version name on an about screen, all read from the package
 * manager under the running package's name. The BaseActivity hooks split the work: setContent
 * supplies the layout, initView finds the views and fills them, and initListener makes the back
 * arrow close the screen. initData does nothing here.
 */
package com.ixtatec.assistant.terrariabox.account.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;

public class AboutUsActivity extends BaseActivity {

    private ImageView appIcon;

    private TextView appName;

    private TextView appCode;

    private TextView appReserved;

    /**
     * Opens the screen from any context and passes the caller's page name and parameters as the
     * extras "fromPage" and "fromParams".
     */
    public static void start(Context context, String from,String fromParams) {
        context.startActivity(
                new Intent(context, AboutUsActivity.class)
                        .putExtra("fromPage", from)
                        .putExtra("fromParams", fromParams));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {

        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        appName = (TextView) findViewById(R.id.tv_app_name);
        appCode = (TextView) findViewById(R.id.tv_app_code);
        appReserved = (TextView) findViewById(R.id.tv_app_reserved);
        // The four views are set only after every lookup has succeeded, so if the lookup throws,
        // none of them is set and each keeps what the layout gave it.
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),0);
            Drawable drawable = applicationInfo.loadIcon(getPackageManager());
            String label = applicationInfo.loadLabel(getPackageManager()).toString();
            String versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            appIcon.setImageDrawable(drawable);
            appName.setText(label);
            // The version name gets a leading "V", so a versionName of "1.2.4470" shows as
            // "V1.2.4470".
            appCode.setText("V" + versionName);
            // The label and the reserved-rights string are joined with no separator, so any
            // spacing must come from the string resource.
            appReserved.setText(label + getString(R.string.str_app_reserved));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setContent() {
        return R.layout.activity_about_us;
    }
}
