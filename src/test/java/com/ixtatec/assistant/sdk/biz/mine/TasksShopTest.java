package com.ixtatec.assistant.sdk.biz.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.ixtatec.assistant.LoaderResults;
import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.AppConfig;
import com.ixtatec.assistant.ExchangeInfoLoader;
import com.ixtatec.assistant.ExchangeLoader;
import com.ixtatec.assistant.ShopInfoLoader;
import com.ixtatec.assistant.TaskRewardLoader;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.mine.market.beans.ExchangePageBean;
import com.ixtatec.assistant.sdk.biz.mine.market.beans.GoodsInfoBean;
import com.ixtatec.assistant.sdk.biz.mine.market.beans.MarketGoodsBean;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskRewardsBean;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import stubs.backend.BackendServer;

/** Task rewards, the shop and coin exchange through the app's loaders against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class TasksShopTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private Context context;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppConfig.token = null;
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    /** Logs in with the given body and keeps the server's token as the app does. */
    private static void login(String body) throws Exception {
        AppConfig.token = new JSONObject(ApiClient.postJson("/boxv2/user/login", body)).getJSONObject("data").getString("token");
    }

    private int coins() {
        return ((MarketGoodsBean) LoaderResults.await(new ShopInfoLoader(context))).getData().getUserInfo().getCoins();
    }

    private static Bundle claim(int taskTypeId, String taskId) {
        Bundle args = new Bundle();
        args.putInt("taskTypeId", taskTypeId);
        args.putString("taskId", taskId);
        return args;
    }

    @Test
    public void finishedTaskRewardIsTakenOnce() throws Exception {
        // a QQ login finishes the login task (type 1, task 101, 20 coins)
        login("{\"type\":\"qq\",\"authCode\":\"code-1\"}");
        int before = coins();

        TaskRewardsBean first = ((TaskRewardsBean) LoaderResults.await(new TaskRewardLoader(context, claim(1, "101"))));
        assertEquals(0, first.getRc());
        assertEquals(1, first.getData().getRewards().size());
        assertEquals(before + 20, first.getData().getUserCoins());
        assertEquals(before + 20, coins());

        TaskRewardsBean second = ((TaskRewardsBean) LoaderResults.await(new TaskRewardLoader(context, claim(1, "101"))));
        assertEquals(15007, second.getRc());
        assertEquals(before + 20, coins());
    }

    @Test
    public void unfinishedTaskGivesNoReward() throws Exception {
        login("{}");
        int before = coins();

        TaskRewardsBean answer = ((TaskRewardsBean) LoaderResults.await(new TaskRewardLoader(context, claim(2, "201"))));

        assertEquals(15005, answer.getRc());
        assertEquals(before, coins());
    }

    @Test
    public void marketListsGoodsOfEachArea() throws Exception {
        login("{}");

        MarketGoodsBean market = ((MarketGoodsBean) LoaderResults.await(new ShopInfoLoader(context)));

        assertEquals(0, market.getRc());
        Set<Integer> areas = new HashSet<>();
        for (GoodsInfoBean goods : market.getData().getGoodsInfo()) {
            areas.add(goods.getAreaType());
            assertFalse(goods.getGoodsId().isEmpty());
        }
        assertTrue(areas.contains(1) && areas.contains(2) && areas.contains(3));
        assertFalse(market.getData().getBoxInfo().isEmpty());
    }

    @Test
    public void exchangeWithTooFewCoinsIsRefused() throws Exception {
        login("{}");
        int before = coins();

        assertFalse(((ExchangePageBean) LoaderResults.await(new ExchangeInfoLoader(context, "noad"))).getData().isCanExchange());
        Bundle args = new Bundle();
        args.putString("goodsId", "noad");
        JSONObject answer = new JSONObject((String) LoaderResults.await(new ExchangeLoader(context, args)));

        assertEquals(15002, answer.getInt("rc"));
        assertEquals(before, coins());
    }

    @Test
    public void exchangeWithEnoughCoinsPaysForGameCoins() throws Exception {
        login("{\"type\":\"wechat\",\"authCode\":\"code-2\"}");
        LoaderResults.await(new TaskRewardLoader(context, claim(1, "101")));
        MarketGoodsBean.DataBean.UserInfoBean before = ((MarketGoodsBean) LoaderResults.await(new ShopInfoLoader(context))).getData().getUserInfo();

        Bundle args = new Bundle();
        args.putString("goodsId", "g100");
        JSONObject answer = new JSONObject((String) LoaderResults.await(new ExchangeLoader(context, args)));

        assertEquals(0, answer.getInt("rc"));
        MarketGoodsBean.DataBean.UserInfoBean after = ((MarketGoodsBean) LoaderResults.await(new ShopInfoLoader(context))).getData().getUserInfo();
        assertEquals(before.getCoins() - 40, after.getCoins());
        assertEquals(before.getInAppCoins() + 100, after.getInAppCoins());
    }
}
