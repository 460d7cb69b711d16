package com.ixtatec.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.account.LoginActivity;
import com.ixtatec.assistant.sdk.biz.account.PurchaseRecordActivity;
import com.ixtatec.assistant.sdk.biz.account.beans.GetUserInfoBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoWrapper;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.TaskListActivity;
import com.ixtatec.assistant.terrariabox.account.activity.AboutUsActivity;
import com.ixtatec.assistant.terrariabox.account.activity.SettingActivity;
import com.ixtatec.assistant.terrariabox.account.activity.SuggestActivity;
import com.ixtatec.assistant.terrariabox.account.activity.WantContributeActivity;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.widgets.ToastUtils;

/**
 * The "mine" tab: the login state and coins from AppUserConfig, refreshed from the server while
 * logged in, the entries to the tasks, shop, purchase records, settings, feedback, contribute and
 * about screens, and the log-out.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    private static final int LOADER_USER_INFO = 0;
    private static final int LOADER_LOGOUT = 1;

    private TextView userNameView;
    private TextView coinsView;
    private TextView loginView;
    private View logoutView;

    /**
     * The user info (UserInfoLoader), stored as the login stores it, and the log-out
     * (LogoutLoader), after which the login is cleared whatever the server answered.
     */
    private final LoaderManager.LoaderCallbacks<Object> userCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @Override
        @SuppressWarnings("unchecked")
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return id == LOADER_LOGOUT ? new LogoutLoader(getActivity(), args) : new UserInfoLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            AppUserConfig user = AppUserConfig.getInstance();
            if (loader instanceof LogoutLoader) {
                user.loginOut();
            } else if (data != null && ((GetUserInfoBean) data).getRc() == 0 && user.isAppIsLogin()) {
                user.updateUserInfo(new UserInfoWrapper(user.getToken(), ((GetUserInfoBean) data).getData().getUserInfo()));
            }
            showUser();
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    };

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.account_fragment, container, false);
        userNameView = (TextView) root.findViewById(R.id.tv_user_name);
        coinsView = (TextView) root.findViewById(R.id.tv_user_coins);
        loginView = (TextView) root.findViewById(R.id.tv_login);
        logoutView = root.findViewById(R.id.ll_logout);
        int[] entries = {R.id.tv_login, R.id.ll_task, R.id.ll_market, R.id.ll_purchase_record,
                R.id.ll_setting, R.id.ll_suggest, R.id.ll_want_contribute, R.id.ll_about_us, R.id.ll_logout};
        for (int id : entries) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    /**
     * Login happens on other screens, so the state is read again each time the tab shows, and a
     * logged-in user's info is loaded from the server again.
     */
    @Override
    public void onResume() {
        super.onResume();
        showUser();
        if (AppUserConfig.getInstance().isAppIsLogin()) {
            getLoaderManager().restartLoader(LOADER_USER_INFO, null, userCallbacks);
        }
    }

    private void showUser() {
        AppUserConfig user = AppUserConfig.getInstance();
        if (user.isAppIsLogin()) {
            userNameView.setText(user.getUserNickName());
            coinsView.setText(getString(R.string.AccountFragment_str_coins, user.getCoins(), user.getProductName()));
            coinsView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            logoutView.setVisibility(View.VISIBLE);
        } else {
            userNameView.setText(R.string.AccountFragment_str_not_login);
            coinsView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        String page = null;
        switch (v.getId()) {
            case R.id.tv_login:
                showLoginWays();
                page = "LoginActivity";
                break;
            case R.id.ll_task:
                TaskListActivity.start(getActivity(), new Bundle());
                page = "TaskListActivity";
                break;
            case R.id.ll_market:
                MarketActivity.start(getActivity(), new Bundle());
                page = "MarketActivity";
                break;
            case R.id.ll_purchase_record:
                // Purchase records belong to an account, so a guest is sent to log in first.
                if (!AppUserConfig.getInstance().isAppIsLogin()) {
                    ToastUtils.show(R.string.AccountFragment_str_please_login);
                    showLoginWays();
                    page = "LoginActivity";
                } else {
                    PurchaseRecordActivity.start(getActivity(), new Bundle());
                    page = "PurchaseRecordActivity";
                }
                break;
            case R.id.ll_setting:
                SettingActivity.start(getActivity());
                page = "SettingActivity";
                break;
            case R.id.ll_suggest:
                SuggestActivity.start(getActivity(), "AccountFragment", "");
                page = "SuggestActivity";
                break;
            case R.id.ll_want_contribute:
                WantContributeActivity.start(getActivity());
                page = "WantContributeActivity";
                break;
            case R.id.ll_about_us:
                AboutUsActivity.start(getActivity(), "AccountFragment", "");
                page = "AboutUsActivity";
                break;
            case R.id.ll_logout:
                getLoaderManager().restartLoader(LOADER_LOGOUT, null, userCallbacks);
                break;
        }
        if (page != null) {
            EventTracker.onClickEvent("click_jump_" + page, page, "", "AccountFragment", "");
        }
    }

    /**
     * Offers the two logins LoginActivity knows and starts it with the extra it reads for the one
     * picked ("wechat" or "qq").
     */
    private void showLoginWays() {
        final String[] ways = {"wechat", "qq"};
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{getString(R.string.str_wechat), getString(R.string.str_share_qq)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putString(ways[which], ways[which]);
                                LoginActivity.start(getActivity(), bundle);
                            }
                        })
                .show();
    }
}
