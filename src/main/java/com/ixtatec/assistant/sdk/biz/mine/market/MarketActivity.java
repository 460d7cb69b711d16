/*
 * Shows a market screen with purchasable goods grouped into three areas, plus a horizontal row of
 * downloadable companion apps. onCreate binds the views, listeners and adapters. Each onResume
 * restarts a loader. Its result is split by area type into three lists, each sorted by amount and
 * drawn by its own GoodsAdapter. Box entries, minus this app's own package, feed BoxAdapter. The
 * adapters hold references to the activity's list fields, so those lists are cleared and refilled
 * in place, never replaced. Finishing the activity releases the pay lock held in PluginProvider.
 */
package com.ixtatec.assistant.sdk.biz.mine.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.download.task.DownloadTaskInfo;
import com.download.view.DownloadButton;
import com.ixtatec.assistant.DownloadDao;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.ShopInfoLoader;
import com.ixtatec.assistant.sdk.AppConfig;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.mine.market.beans.GoodsInfoBean;
import com.ixtatec.assistant.sdk.biz.mine.market.beans.MarketGoodsBean;
import com.ixtatec.assistant.sdk.biz.mine.task.TaskListActivity;
import com.ixtatec.assistant.sdk.sandprovider.PluginProvider;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressLinearLayout;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Switches the screen between its loading, content and error states; initAdapter puts it into
	 * loading first.
	 */
	private ProgressLinearLayout progressLayout;
	//游戏币 类型  钻石 类型  广告 类型
	private TextView tvTypeGold, tvTypeDiamond, tvTypeAd;
	//游戏币商品 列表  钻石商品 列表  广告商品 列表  下载框列表
	private RecyclerView rlGoldShop, rlDiamondShop, rlAdShop, rvBoxList;

	private View vGrayLine;
	//返回键  免费钻石或金币入口  当前所持钻石数 当前所持游戏币
	private ImageView ivBack, ivFreeDiamondAndGold;
	private TextView tvMineDiamond, tvMineGold;
	//游戏币商品adapter 钻石商品adapter 广告商品adapter 下载栏adapter
	private GoodsAdapter goldGoodsAdapter, diamondGoodsAdapter, adGoodsAdapter;
	private BoxAdapter boxAdapter;

	/**
	 * These three lists are handed by reference to their adapters in initAdapter, so showGoods
	 * must clear and addAll rather than assign new lists, or the adapters would keep drawing the
	 * old data.
	 */
	private List<GoodsInfoBean> goldGoods = new ArrayList<>();
	private List<GoodsInfoBean> diamondGoods = new ArrayList<>();
	private List<GoodsInfoBean> adGoods = new ArrayList<>();

	/**
	 * Maps area type to the goods of that area; showGoods rebuilds it on each call and reads only
	 * keys 1, 2 and 3.
	 */
	private Map<Integer, List<GoodsInfoBean>> goods = new HashMap<>();
	/**
	 * BoxAdapter reads this list directly for its count and items, so it too is only mutated in
	 * place.
	 */
	private List<MarketGoodsBean.DataBean.BoxInfoBean> boxesInfos = new ArrayList<>();

	/**
	 * currency takes the user info's coins and is shown in the diamond count view; inAppCoinCount
	 * takes the in-app coins and is shown in the gold count view.
	 */
	private int inAppCoinCount, currency;

	/**
	 * Must run after setContentView, because every lookup below returns a view from the inflated
	 * layout. The gold title is the string resource formatted with the product name.
	 */
	private void findViews()
	{
		//设置标题
		String configName = AppUserConfig.getInstance().getProductName();
		TextView tvGoldName = (TextView) findViewById(R.id.tv_gold_name);
        tvGoldName.setText(String.format(getString(R.string.mine_market_gold), configName));

		progressLayout = (ProgressLinearLayout) findViewById(R.id.progressLayId);
		//游戏币商品 类型  钻石 类型  广告 类型
		tvTypeGold = (TextView) findViewById(R.id.tv_type_gold);
		tvTypeDiamond = (TextView) findViewById(R.id.tv_type_diamond);
		tvTypeAd = (TextView) findViewById(R.id.tv_type_ad);
		//游戏币商品 列表  钻石商品 列表  广告商品 列表
		rlGoldShop = (RecyclerView) findViewById(R.id.rl_market_gold_shop);
		rlDiamondShop = (RecyclerView) findViewById(R.id.rl_market_diamond_shop);
		rlAdShop = (RecyclerView) findViewById(R.id.rl_market_ad_shop);

		vGrayLine = findViewById(R.id.v_gray_line);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivFreeDiamondAndGold = (ImageView) findViewById(R.id.iv_free_diamond_and_gold);

		tvMineDiamond = (TextView) findViewById(R.id.tv_mine_diamond_count);
		tvMineGold = (TextView) findViewById(R.id.tv_mine_gold_count);

		rvBoxList = (RecyclerView) findViewById(R.id.rv_mine_market_box_header);
	}

	/**
	 * A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is
	 * added in that case.
	 */
	public static void start(Context context, Bundle bundle)
	{
		Intent intent = new Intent(context, MarketActivity.class);
		intent.putExtras(bundle);
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * An empty or null list returns early and leaves whatever was shown before. Otherwise goods
	 * are grouped by area type. For example, items with areas 2, 1, 2 give {2: [first, third], 1:
	 * [second]}. Each present area shows its header, titled with the area name of its first item,
	 * and its list sorted ascending by amount. For example, amounts 60, 1, 20 become 1, 20, 60.
	 * Absent areas are hidden.
	 */
	private void showGoods(List<GoodsInfoBean> goodsInfos)
	{
		if (goodsInfos == null || goodsInfos.size() == 0)
		{
			return;
		}
		goods.clear();
		for (GoodsInfoBean goodsInfoBean : goodsInfos)
		{
			List<GoodsInfoBean> sameAreaGoodsInfos;
			if (goods.containsKey(goodsInfoBean.getAreaType()))
			{
				sameAreaGoodsInfos = goods.get(goodsInfoBean.getAreaType());
			}
			else
			{
				sameAreaGoodsInfos = new ArrayList<>();
				goods.put(goodsInfoBean.getAreaType(), sameAreaGoodsInfos);
			}
			sameAreaGoodsInfos.add(goodsInfoBean);
		}
		//处理游戏币商品区
		if (goods.containsKey(2))
		{
			tvTypeGold.setVisibility(View.VISIBLE);
			tvTypeGold.setText(goods.get(2).get(0).getAreaName());
			rlGoldShop.setVisibility(View.VISIBLE);
			goldGoods.clear();
			goldGoods.addAll(goods.get(2));
			Collections.sort(goldGoods, new Comparator<GoodsInfoBean>()
			{
				@Override
				public int compare(GoodsInfoBean o1, GoodsInfoBean o2)
				{
					return o1.getGoodsAmount() - o2.getGoodsAmount();
				}
			});
			goldGoodsAdapter.notifyDataSetChanged();
		}
		else
		{
			tvTypeGold.setVisibility(View.GONE);
			rlGoldShop.setVisibility(View.GONE);
		}
		//处理钻石商品区
		if (goods.containsKey(1))
		{
			tvTypeDiamond.setVisibility(View.VISIBLE);
			tvTypeDiamond.setText(goods.get(1).get(0).getAreaName());
			rlDiamondShop.setVisibility(View.VISIBLE);
			diamondGoods.clear();
			diamondGoods.addAll(goods.get(1));
			Collections.sort(diamondGoods, new Comparator<GoodsInfoBean>()
			{
				@Override
				public int compare(GoodsInfoBean o1, GoodsInfoBean o2)
				{
					return o1.getGoodsAmount() - o2.getGoodsAmount();
				}
			});
			diamondGoodsAdapter.notifyDataSetChanged();
		}
		else
		{
			tvTypeDiamond.setVisibility(View.GONE);
			rlDiamondShop.setVisibility(View.GONE);
		}
		//处理广告去除商品区
		if (goods.containsKey(3) && AppConfig.AppFlags)
		{
			tvTypeAd.setVisibility(View.VISIBLE);
			tvTypeAd.setText(goods.get(3).get(0).getAreaName());
			rlAdShop.setVisibility(View.VISIBLE);
			vGrayLine.setVisibility(View.VISIBLE);
			adGoods.clear();
			adGoods.addAll(goods.get(3));
			Collections.sort(adGoods, new Comparator<GoodsInfoBean>()
			{
				@Override
				public int compare(GoodsInfoBean o1, GoodsInfoBean o2)
				{
					return o1.getGoodsAmount() - o2.getGoodsAmount();
				}
			});
			adGoodsAdapter.notifyDataSetChanged();
		}
		else
		{
			tvTypeAd.setVisibility(View.GONE);
			rlAdShop.setVisibility(View.GONE);
			vGrayLine.setVisibility(View.GONE);
		}
	}

	/**
	 * getPackageInfo throws when the package is not installed; the catch turns that, or any other
	 * failure, into false.
	 */
	private boolean isPackageInstalled(String pakName)
	{
        try {
            return getPackageManager().getPackageInfo(pakName, 0) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

	private void setListener()
	{
		ivBack.setOnClickListener(this);
		ivFreeDiamondAndGold.setOnClickListener(this);
	}

	/**
	 * Each GoodsAdapter gets an array of placeholder drawables that it cycles through by position.
	 * For the four-entry diamond array, position 5 uses index 5 % 4 = 1. The box row uses a
	 * horizontal layout manager built on the activity context.
	 */
	private void initAdapter()
	{
		progressLayout.showLoading();

        goldGoodsAdapter = new GoodsAdapter(goldGoods,
                new int[]{R.drawable.mine_market_gold1, R.drawable.mine_market_gold1, R.drawable.mine_market_gold1});
        LinearLayoutManager goldLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rlGoldShop.setLayoutManager(goldLayoutManager);
        rlGoldShop.setAdapter(goldGoodsAdapter);

        diamondGoodsAdapter = new GoodsAdapter(
                diamondGoods,
                new int[]{R.drawable.mine_market_diamond1,
                        R.drawable.mine_market_diamond20, R.drawable.mine_market_diamond60,
                        R.drawable.mine_market_diamond100});
        LinearLayoutManager diamondLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rlDiamondShop.setLayoutManager(diamondLayoutManager);
        rlDiamondShop.setAdapter(diamondGoodsAdapter);

        adGoodsAdapter = new GoodsAdapter(adGoods, new int[]{
                R.drawable.mine_market_ad_free7, R.drawable.mine_market_ad_free30
        });
        LinearLayoutManager adGoodsLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rlAdShop.setLayoutManager(adGoodsLayoutManager);
        rlAdShop.setAdapter(adGoodsAdapter);

		boxAdapter = new BoxAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvBoxList.setLayoutManager(layoutManager);
		rvBoxList.setAdapter(boxAdapter);
	}

	/**
	 * restartLoader discards any previous loader with this id, so each call starts a fresh load
	 * instead of returning a cached result. The id is the callbacks object's hash code.
	 */
	private void getData()
	{
		getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
	}

	/**
	 * Creates a ShopInfoLoader for each restart and routes its result to handleGoodsResult;
	 * nothing is done when a loader resets.
	 */
	private LoaderManager.LoaderCallbacks<MarketGoodsBean> loaderCallbacks = new LoaderManager.LoaderCallbacks<MarketGoodsBean>()
	{

		@Override
		public Loader<MarketGoodsBean> onCreateLoader(int id, Bundle args)
		{
			return new ShopInfoLoader(MarketActivity.this);
		}

		@Override
		public void onLoadFinished(Loader<MarketGoodsBean> loader, MarketGoodsBean data)
		{
			handleGoodsResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<MarketGoodsBean> loader)
		{

		}

		// Skips work once the activity is finishing, because views may no longer be usable. Goods,
		// boxes and balances are updated only when rc is 0 and data is present. The message check
		// runs whatever rc is. If data or its parts are null, the resulting exception is caught
		// and the error view with its retry button replaces the content.
		public void handleGoodsResult(Loader<MarketGoodsBean> loader, MarketGoodsBean data)
		{
			if (isFinishing())
			{
				return;
			}
			progressLayout.showContent();
			try
			{
				if (data.getRc() == 0 && data.getData() != null)
				{
					showGoods(data.getData().getGoodsInfo());
					boxesInfos.clear();
					boxesInfos.addAll(data.getData().getBoxInfo());
					boxAdapter.notifyDataSetChanged();
					removeOwnBoxes();
					// The user info is read without a null check; a null value throws into the
					// catch below and shows the load error.
					MarketGoodsBean.DataBean.UserInfoBean userInfoBean = data.getData().getUserInfo();

					currency = userInfoBean.getCoins();
					inAppCoinCount = userInfoBean.getInAppCoins();
					tvMineDiamond.setText(String.valueOf(currency));
					tvMineGold.setText(String.valueOf(inAppCoinCount));
				}
				if (data.getData().getShowMsg().isIsShow())
				{
					ToastUtils.show(data.getData().getShowMsg().getMsg());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showLoadError();
			}
		}

	};

	/**
	 * Matches are collected first and removed afterwards with removeAll, so the indexed loop never
	 * runs over a list that shrinks under it. Only entries whose package name equals this app's
	 * own are dropped.
	 */
	private void removeOwnBoxes()
	{
		int count = boxesInfos.size();
		List<MarketGoodsBean.DataBean.BoxInfoBean> removed = new ArrayList<>();


		for (int i = 0; i < count; i++)
		{
			MarketGoodsBean.DataBean.BoxInfoBean boxInfoBean = boxesInfos.get(i);
			if (TextUtils.equals(boxInfoBean.getBoxPkgName(), getPackageName()))
			{
				removed.add(boxInfoBean);
			}
		}

		boxesInfos.removeAll(removed);
	}

	/**
	 * The retry listener puts the layout back into loading and calls getData, which reruns the
	 * loader from the start.
	 */
	private void showLoadError()
	{
		progressLayout.showError(
				R.drawable.common_no_net_connect,
				getResources().getString(R.string.progressActivityErrorButton),
				getResources().getString(R.string.common_no_net),
				getResources().getString(R.string.progressActivityErrorButton),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						progressLayout.showLoading();
						getData();
					}
				});
	}

	/**
	 * Releasing the pay lock here covers the back button, which calls finish, as well as any other
	 * path that finishes the activity.
	 */
	@Override
	public void finish()
	{
		super.finish();
		PluginProvider.releasePayLock();
	}

	/**
	 * The back icon finishes the screen. The free diamond and gold icon opens the task list with a
	 * title taken from a string resource.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				//返回键
				finish();
				break;
			//免费钻石或金币入口
			case R.id.iv_free_diamond_and_gold:
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.mine_item_get_gold));
				TaskListActivity.start(this, bundle);
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity_market);
		findViews();
		setListener();
		initAdapter();
	}

	/**
	 * Reloading on every resume refreshes balances and goods after the user returns from a
	 * purchase or exchange screen. Notifying every adapter also rebinds the box row, so installed
	 * state is checked again.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		getData();
		goldGoodsAdapter.notifyDataSetChanged();
		diamondGoodsAdapter.notifyDataSetChanged();
		adGoodsAdapter.notifyDataSetChanged();
		boxAdapter.notifyDataSetChanged();
	}


	/**
	 * Displays one area's goods in a horizontal row. The list it is given is the activity's live
	 * list, so notifyDataSetChanged alone shows new contents.
	 */
	class GoodsAdapter extends RecyclerView.Adapter
	{
		private Context context = MarketActivity.this;
		private List<GoodsInfoBean> goods;
		private int[] goodDrawableIds;

		public GoodsAdapter(List<GoodsInfoBean> goods, int[] goodDrawableIds)
		{
			this.goods = goods;
			this.goodDrawableIds = goodDrawableIds;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createGoodsViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindViewHolder((GoodsViewHolder) holder, position);
		}

		@Override
		public int getItemCount()
		{
			// A null list counts as zero items.
			return goods == null ? 0 : goods.size();
		}

		public GoodsViewHolder createGoodsViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = LayoutInflater.from(context).inflate(R.layout.mine_market_goods_item, parent, false);
			return new GoodsViewHolder(itemView);
		}

		public void bindViewHolder(GoodsViewHolder holder, int position)
		{
			// goodsInfo is final so the click listener below can capture this row's item. The
			// cycled drawable serves as both placeholder and error image while the remote image
			// loads.
			final GoodsInfoBean goodsInfo = goods.get(position);
			ImageLoader.loadWithPlaceholder(context, goodsInfo.getGoodsImage(),
					holder.picView,
                    goodDrawableIds[position % goodDrawableIds.length],
                    goodDrawableIds[position % goodDrawableIds.length]);

			// The amount and price texts are rendered with Html.fromHtml, so markup sent in them
			// is formatted, not shown literally.
			holder.amountText.setText(Html.fromHtml(goodsInfo.getGoodsAmountText()));
			holder.priceText.setText(Html.fromHtml(goodsInfo.getPriceText()));
			holder.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//区域类型 1:钻石  2:游戏币  3:去广告
					if (goodsInfo.getAreaType() == 1)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("GoodInfoBean", goodsInfo);
						PayGoodsActivity.launch(context, bundle);
					}
					else if (goodsInfo.getAreaType() == 2)
					{
						Bundle bundle = new Bundle();
						bundle.putString("goodsId", goodsInfo.getGoodsId());
						ExchangeGoldActivity.start(context, bundle);
					}
					else if(goodsInfo.getAreaType() == 3)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("goodsId", goodsInfo.getGoodsId());
						ExchangeGoldActivity.start(context, bundle);
					}
				}
			});
		}

		/**
		 * Caches the item container, picture and two text views so binding does not search the
		 * layout again.
		 */
		class GoodsViewHolder extends RecyclerView.ViewHolder
		{
			private LinearLayout container;
			private ImageView picView;
			private TextView amountText;
			private TextView priceText;

			public GoodsViewHolder(View itemView)
			{
				super(itemView);
				container = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
				picView = (ImageView) itemView.findViewById(R.id.iv_goods_pic);
				amountText = (TextView) itemView.findViewById(R.id.tv_goods_desc);
				priceText = (TextView) itemView.findViewById(R.id.tv_goods_price);
			}
		}
	}

	/**
	 * Lists the downloadable apps from boxesInfos, showing an open button for installed ones and a
	 * download button otherwise.
	 */
	class BoxAdapter extends RecyclerView.Adapter
	{
		private Context context = MarketActivity.this;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createBoxViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindViewHolder((BoxViewHolder) holder, position);
		}

		@Override
		public int getItemCount()
		{
			return boxesInfos.size();
		}

		public BoxViewHolder createBoxViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = LayoutInflater.from(context).inflate(R.layout.mine_market_download_item, parent, false);
			return new BoxViewHolder(itemView);
		}

		public void bindViewHolder(BoxViewHolder holder, int position)
		{
			if (boxesInfos == null)
			{
				return;
			}
			final MarketGoodsBean.DataBean.BoxInfoBean box = boxesInfos.get(position);
			ImageLoader.load(context, box.getBoxIconUrl(), holder.icon);
			holder.nameText.setText(box.getBoxName());
			// Visibility of both buttons is set on every bind, because recycled holders may still
			// show the state of another package.
			if (isPackageInstalled(box.getBoxPkgName()))
			{
				holder.openButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setVisibility(View.GONE);
				holder.openButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The launch intent comes from the package manager for the box's package
						// name.
						Intent intent = getPackageManager().getLaunchIntentForPackage(box.getBoxPkgName());
						startActivity(intent);
					}
				});
			}
			else
			{
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.openButton.setVisibility(View.GONE);
				// The icon URL is wrapped in a ResourceDownloadInfo and passed to the download
				// button as JSON. The package name serves as the task key.
				ResourceDownloadInfo info = new ResourceDownloadInfo();
				info.setResourceLogo(box.getBoxIconUrl());
				holder.downloadButton.setDownloadInfo(box.getBoxPkgName(), box.getBoxName(), 2, box.getBoxDownloadUrl(), JsonUtils.toJson(info), new DownloadButton.OnInstallListener()
				{
					@Override
					public void onInstall()
					{
						// Looks up the finished download task by the same package name used as its
						// key, then opens the downloaded file with the Android package-archive
						// MIME type to start installation.
						DownloadTaskInfo info = DownloadDao.getTaskById(getApplicationContext(), box.getBoxPkgName());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(info.getFilePath())), "application/vnd.android.package-archive");
						startActivity(intent);
					}
				});
			}
		}

		/**
		 * Holds the icon, name and the two alternative buttons, only one of which is visible at a
		 * time.
		 */
		class BoxViewHolder extends RecyclerView.ViewHolder
		{
			private ImageView icon;
			private TextView nameText;
			private TextView openButton;
			private DownloadButton downloadButton;

			public BoxViewHolder(View itemView)
			{
				super(itemView);
				icon = (ImageView) itemView.findViewById(R.id.iv_header_item_icon);
				nameText = (TextView) itemView.findViewById(R.id.tv_header_game_name);
				downloadButton = (DownloadButton) itemView.findViewById(R.id.tv_header_download);
				openButton = (TextView) itemView.findViewById(R.id.tv_header_open);
			}
		}
	}
}
