package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceDataEntity;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceDetailDataEntity;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceEntity;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceTabEntity;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.BackendServer;

/** The resources tab: tab list, list pages page by page, and a resource's detail with its download bean. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class ResourceLoadersTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    @Test
    public void tabListLeadsToItsPagesAndEachItemToItsDetail() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);

        ResourceTabEntity tabs = new ResourceTabLoader(context, "/boxv2/material/get_tab").loadTab();
        assertEquals(0, tabs.getRc());
        List<ResourceTabEntity.ResourceTabs.Tabs> tabList = tabs.getData().getMaterialTab();
        assertEquals(4, tabList.size());

        int listTabs = 0;
        for (ResourceTabEntity.ResourceTabs.Tabs tab : tabList) {
            if (tab.getType() == 2 || tab.getType() == 3) {
                continue;
            }
            listTabs++;
            // A list page follows next_page_url until the server gives none.
            List<ResourceDataEntity.ItemEntity> items = new ArrayList<>();
            int pages = 0;
            for (String url = tab.getClickUrl(); !TextUtils.isEmpty(url); pages++) {
                ResourceEntity page = new ResourceListLoader(context, url).loadList();
                assertEquals(0, page.getRc());
                items.addAll(page.getData().getmaterial_list());
                url = page.getData().getLoadMoreUrl();
            }
            Set<Integer> ids = new HashSet<>();
            for (ResourceDataEntity.ItemEntity item : items) {
                ids.add(item.getResourceId());
            }
            assertEquals(items.size(), ids.size());
            assertEquals(tab.getType() == 1 ? 11 : 2, items.size());
            assertEquals(tab.getType() == 1 ? 2 : 1, pages);

            // Saves open as page type 2, material packs as 1; the type becomes the download's file type.
            ResourceDataEntity.ItemEntity item = items.get(items.size() - 1);
            int pageType = tab.getType() == 4 ? 2 : 1;
            ResourceDetailDataEntity.ItemDetailEntity detail = new ResourceDetailLoader(context,
                    "{\"fm_id\":" + item.getResourceId() + "}", item.getResourceId(), pageType).loadDetail()
                    .getData().getTerraria_detail();
            assertEquals(item.getTitle(), detail.getTitle());
            assertEquals(2, detail.getImages().length);
            DownloadInfo.DataBean.GameListBean bean = detail.getBean();
            assertEquals(item.getResourceId(), bean.getGameId());
            assertEquals(pageType, bean.getFileType());
            assertEquals(item.getDownload_url(), bean.getUrl());
            assertEquals("zip", bean.getFileSuffix());
        }
        assertEquals(2, listTabs);
    }

    @Test
    public void unknownResourceGivesNoDetailAndNoBackendGivesNoTabs() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        assertNull(new ResourceDetailLoader(context, "{\"fm_id\":999}", 999, 1).loadDetail().getData().getTerraria_detail());
        assertTrue(new ResourceDetailLoader(context, "{\"fm_id\":999}", 999, 1).loadDetail().getRc() != 0);

        BackendServer.stop();
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        ApiConfig.BASE_URL = "http://127.0.0.1:" + port;
        assertNull(new ResourceTabLoader(context, "/boxv2/material/get_tab").loadTab());
        assertNull(new ResourceListLoader(context, ApiConfig.BASE_URL + "/boxv2/material/get_list?tab=1&page=0").loadList());
    }
}
