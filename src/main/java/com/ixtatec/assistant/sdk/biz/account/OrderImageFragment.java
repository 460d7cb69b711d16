package com.ixtatec.assistant.sdk.biz.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.ImageUploadLoader;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.sandbox.p.FileUtils;

import java.io.File;

/**
 * Step 1 of the purchase record: the user picks the order screenshot, which is uploaded at once;
 * getOrderImgUrl gives its address once the upload succeeded.
 */
public class OrderImageFragment extends Fragment implements View.OnClickListener {
    private static final int REQUEST_PICK_IMAGE = 1;

    private ImageView orderImageView;
    private String orderImgUrl;
    private String pickedPath;

    private LoaderManager.LoaderCallbacks<String> uploadCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new ImageUploadLoader(getContext(), pickedPath, "order/", ".jpg");
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            ((BaseActivity) getActivity()).hideProgress();
            onImageUploaded((String) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_fragment_order_image, container, false);
        orderImageView = (ImageView) root.findViewById(R.id.iv_order_image);
        orderImageView.setOnClickListener(this);
        return root;
    }

    /**
     * Address of the uploaded screenshot; null until one is uploaded.
     */
    public String getOrderImgUrl() {
        return orderImgUrl;
    }

    /**
     * The upload ended: url is the screenshot's address, or empty or null when it failed.
     */
    void onImageUploaded(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(R.string.AccountFragment_str_purchase_upload_fail);
        } else {
            orderImgUrl = url;
            ImageLoader.load(getContext(), url, orderImageView);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Copies the picked image into the cache, since the upload takes a file path, and uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            pickedPath = copyToCache(data.getData());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.AccountFragment_str_purchase_upload_fail);
            return;
        }
        ((BaseActivity) getActivity()).showProgress();
        getLoaderManager().restartLoader(uploadCallbacks.hashCode(), null, uploadCallbacks);
    }

    private String copyToCache(Uri uri) throws Exception {
        File file = new File(getContext().getCacheDir(), "order_image.jpg");
        FileUtils.copyToFile(getContext().getContentResolver().openInputStream(uri), file);
        return file.getAbsolutePath();
    }
}
