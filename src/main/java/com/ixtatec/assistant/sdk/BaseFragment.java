package com.ixtatec.assistant.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that loads its data lazily: lazyLoad runs once its view is made and each time it
 * becomes visible to the user after that.
 */
public class BaseFragment extends Fragment {
    private boolean viewReady;

    /**
     * Loads or refreshes the data the fragment shows. Does nothing unless overridden.
     */
    public void lazyLoad() {
    }

    /**
     * Redraws what the fragment shows from the data it holds. Does nothing unless overridden.
     */
    public void refreshData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewReady) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }
}
