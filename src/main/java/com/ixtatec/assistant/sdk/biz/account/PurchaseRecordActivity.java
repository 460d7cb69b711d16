/*
 * Walks the user through a two-step purchase record and uploads it. Step 0 collects an order image
 * in one fragment and step 1 collects a contact in another; confirming uploads the gathered
 * PurchaseRecordInfoBean through UploadInfoLoader. Each move sets the step field and the pager
 * page together, then calls updateStepUi to redraw the header. Swiping is off, so only the buttons
 * and the back key change pages, and each forward move checks its own input first. A successful
 * upload shows a modal dialog whose button opens DealProgressActivity and closes this screen.
 */
package com.ixtatec.assistant.sdk.biz.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.UploadInfoLoader;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.account.beans.CommonResultBean;
import com.ixtatec.assistant.sdk.biz.account.beans.PurchaseRecordInfoBean;
import com.ixtatec.assistant.widgets.CanDisScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header buttons and for the buttons inside both dialogs,
 * telling them apart by view identity in onClick.
 */
public class PurchaseRecordActivity extends BaseActivity implements View.OnClickListener {
    //视图
    private TextView titleView;
    private ImageView backButton;
    private TextView preStepButton;
    private CanDisScrollViewPager contentPager;
    private TextView nextButton;
    private TextView exitCancelView;
    private TextView exitSureView;
    private TextView successSureView;

    //对话框
    private Dialog exitDialog;
    private Dialog successDialog;

    //数据
    private int step = 0;
    /**
     * Filled in piece by piece as the user advances, and read by the upload loader when it is
     * created.
     */
    private PurchaseRecordInfoBean recordInfo;
    /**
     * initData fixes the page order: index 0 is the image page, index 1 the contact page. The
     * adapter may swap in restored instances.
     */
    private List<Fragment> fragments = new ArrayList<>();

    //页面
    private OrderImageFragment imageFragment;
    private ContactFragment contactFragment;

    private LoaderManager.LoaderCallbacks<CommonResultBean> uploadCallbacks = new LoaderManager.LoaderCallbacks() {
        // Ignored once the activity is finishing, so no dialog opens on a closing window. Anything
        // but a non-null bean with rc 0 counts as failure.
        public void handleUploadResult(Loader<CommonResultBean> loader, CommonResultBean bean) {
            if (isFinishing()) return;
            hideProgress();
            if (bean != null && bean.getRc() == 0) {
                showSuccessDialog();
            } else {
                com.ixtatec.assistant.widgets.ToastUtils.show(getString(R.string.AccountFragment_str_purchase_upload_fail));
            }
        }

        @Override
        public Loader<CommonResultBean> onCreateLoader(int id, Bundle args) {
            // Reads the recordInfo field rather than args, which are null, so the fields must be
            // filled before restartLoader is called.
            return new UploadInfoLoader(getApplicationContext(), recordInfo);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleUploadResult(loader, (CommonResultBean) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    private void initData() {
        recordInfo = new PurchaseRecordInfoBean();

        imageFragment = new OrderImageFragment();
        contactFragment = new ContactFragment();
        fragments.add(imageFragment);
        fragments.add(contactFragment);
        // The adapter is set only after both fragments are in the list, because getCount reads its
        // size.
        contentPager.setAdapter(new PurchaseRecordPagerAdapter(getSupportFragmentManager()));

        step = 0;
        contentPager.setCurrentItem(0);
        updateStepUi();
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PurchaseRecordActivity.class);
        intent.putExtras(bundle);
        // The new-task flag is always added, even when an activity context is passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        preStepButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        preStepButton = (TextView) findViewById(R.id.tv_pre_step);
        contentPager = (CanDisScrollViewPager) findViewById(R.id.vp_content);
        // Paging is disabled so the user cannot swipe past the image check onto the contact page.
        contentPager.setPagingEnabled(false);
        nextButton = (TextView) findViewById(R.id.tv_next_or_sure);
    }

    private void showExitDialog() {
        // Built once on first use and then reused; both of its buttons route to onClick here.
        if (exitDialog == null) {
            View exitDialogView = android.view.View.inflate(getApplicationContext(), R.layout.mine_upload_order_exit, null);
            exitCancelView = (TextView) exitDialogView.findViewById(R.id.tv_cancel);
            exitSureView = (TextView) exitDialogView.findViewById(R.id.tv_sure);
            exitCancelView.setOnClickListener(this);
            exitSureView.setOnClickListener(this);

            exitDialog = new Dialog(this, R.style.dialog);
            exitDialog.setContentView(exitDialogView);
        }
        exitDialog.show();
    }

    private void showSuccessDialog() {
        if (successDialog == null) {
            View successDialogView = android.view.View.inflate(getApplicationContext(), R.layout.mine_upload_order_success, null);
            successSureView = (TextView) successDialogView.findViewById(R.id.tv_success_sure);
            successSureView.setOnClickListener(this);

            successDialog = new Dialog(this, R.style.dialog);
            // Neither back nor an outside touch closes this dialog, so its confirm button is the
            // only way out.
            successDialog.setCanceledOnTouchOutside(false);
            successDialog.setCancelable(false);
            successDialog.setContentView(successDialogView);
        }
        successDialog.show();
    }

    private void updateStepUi() {
        if (step == 0) {
            backButton.setVisibility(View.VISIBLE);
            preStepButton.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.AccountFragment_str_next_step));
        } else if (step == 1) {
            backButton.setVisibility(View.GONE);
            preStepButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.AccountFragment_str_sure));
        }
        // The title shows a 1-based step number: step 0 gives 1 and step 1 gives 2.
        titleView.setText(String.format(getString(R.string.AccountFragment_str_purchase_title), step + 1));
    }

    @Override
    public void onBackPressed() {
        // On the contact page, back returns to the image page. On the image page, it asks for
        // confirmation instead of closing at once.
        if (step == 1) {
            step = 0;
            contentPager.setCurrentItem(0, true);
            updateStepUi();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            showExitDialog();
        } else if (v == preStepButton) {
            step = 0;
            contentPager.setCurrentItem(0, true);
            updateStepUi();
        } else if (v == nextButton && step == 0) {
            //验证是否提交图片
            recordInfo.orderImgUrl = imageFragment.getOrderImgUrl();
            // The URL is copied into recordInfo even when empty; only a non-empty URL moves the
            // flow to step 1.
            if (TextUtils.isEmpty(recordInfo.orderImgUrl)) {
                com.ixtatec.assistant.widgets.ToastUtils.show("请上传图片");
            } else {
                step = 1;
                contentPager.setCurrentItem(1, true);
                updateStepUi();
            }
        } else if (v == nextButton && step == 1) {
            // Both contact fields are stored before validation, but only an empty contact blocks
            // the upload; the contact type is not checked.
            recordInfo.contactType = contactFragment.getContactType();
            recordInfo.contact = contactFragment.getContact();
            if (TextUtils.isEmpty(recordInfo.contact)) {
                com.ixtatec.assistant.widgets.ToastUtils.show("请添加联系方式");
            } else {
                showProgress();
                // Restarting with the same id replaces any earlier upload, so a repeated confirm
                // sends a fresh request with the current recordInfo.
                getSupportLoaderManager().restartLoader(uploadCallbacks.hashCode(), null, uploadCallbacks);
            }
        } else if (v == exitCancelView) {
            exitDialog.dismiss();
        } else if (v == exitSureView) {
            exitDialog.dismiss();
            finish();
        } else if (v == successSureView) {
            successDialog.dismiss();
            DealProgressActivity.start(getApplicationContext());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before bindListeners and initData, because both use the views it
        // looks up.
        setContentView(R.layout.mine_activity_purchase_record);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed and dropped so they do not outlive the activity's window.
        super.onDestroy();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (successDialog != null) {
            successDialog.dismiss();
            successDialog = null;
        }
    }

    public class PurchaseRecordPagerAdapter extends FragmentPagerAdapter {
        public PurchaseRecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager may hand back a restored fragment, so the fields follow what is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            // Positions follow initData's order, so these casts match: 0 is the image page and 1
            // the contact page.
            if (position == 0) {
                imageFragment = (OrderImageFragment) fragment;
            } else if (position == 1) {
                contactFragment = (ContactFragment) fragment;
            }
            return fragment;
        }
    }
}
