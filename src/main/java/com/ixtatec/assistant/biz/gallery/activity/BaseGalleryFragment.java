package com.ixtatec.assistant.biz.gallery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the gallery's pages: onCreateView builds the page (createView sets rootView), then finds
 * its views, reads its data and binds its listeners, in that order.
 */
public abstract class BaseGalleryFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected Activity activity;
    protected LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        layoutInflater = inflater;
        createView(container);
        initView();
        initData();
        initListeners();
        return rootView;
    }

    protected abstract void createView(ViewGroup container);

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListeners();
}
