package com.ixtatec.assistant.biz.resource.archive;

import com.ixtatec.assistant.biz.resource.MaterialPackageFragment;

/**
 * List page of game saves; its items open their detail as saves (page type 2).
 */
public class ArchiveFragment extends MaterialPackageFragment {

    @Override
    protected int getPageType() {
        return 2;
    }
}
