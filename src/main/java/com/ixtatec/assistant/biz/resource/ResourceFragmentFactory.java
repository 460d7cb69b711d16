package com.ixtatec.assistant.biz.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtatec.assistant.biz.resource.archive.ArchiveFragment;

/**
 * Makes the list page of a resource tab whose type has no page of its own in ResourceFragment.
 */
public class ResourceFragmentFactory {

    /**
     * Tab type of the saves tab.
     */
    public static final int TYPE_ARCHIVE = 4;

    /**
     * A saves list for the saves tab, a material pack list for any other type; requestUrl is the
     * tab's list URL.
     */
    public static Fragment create(int type, String requestUrl) {
        Fragment fragment = type == TYPE_ARCHIVE ? new ArchiveFragment() : new MaterialPackageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("requestUrl", requestUrl);
        fragment.setArguments(arguments);
        return fragment;
    }
}
