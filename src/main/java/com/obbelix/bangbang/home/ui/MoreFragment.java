/*
 * Builds the entry list of the more tab from a JSON layout stored in settings, or from the
 * built-in default, and routes taps on its entries to pages. onCreateView inflates the layout,
 * finds the title bar and row container, and registers a receiver for the composition tip.
 * onActivityCreated then hides the back button and runs the row builder, so the views must exist
 * before it runs. Each row is a vertical group of entry bars. Ids 1, 3, 4, 5 and 12 open fixed
 * pages, while any other id is a remote entry that is shown only with a URL and opens through a
 * scheme handler or a web page. The composition bar and the contest title and URL are kept in
 * fields while building.
 */
package com.obbelix.bangbang.home.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.comm.model.MoreDynamicListBean;
import com.obbelix.bangbang.comm.model.MoreDynamicListBean.MoreItemBean;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommFuctionEntryBar;
import com.obbelix.bangbang.comm.views.CommObbelixTitleBarView;
import com.obbelix.bangbang.utils.SchemeExecutor;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.List;

@SuppressLint({"UseSparseArrays", "ValidFragment"})
public class MoreFragment extends BaseMainFragment implements View.OnClickListener
{
    /**
     * TAG
     */
    public static final String TAG = MoreFragment.class.getSimpleName();

    /**
     * 作文通
     */
    private CommFuctionEntryBar compEntryBar;

    private CommObbelixTitleBarView titleBar;

    private LinearLayout dynamicRowLayout;

    private String contestTitle, contestUrl;
    
    // Fallback layout used when no config is stored: a list of rows, each row a list of items.
    // Here one row holds id 1 and a second holds ids 3, 4 and 5, all with empty icon and url, so
    // they use local icons and, being local ids, are still shown.
    private final String defaultConfig = "{\"list\":[[{\"id\":1,\"icon\":\"\",\"title\":\"老师答疑\",\"subTitle\":\"\",\"url\":\"\"}],[{\"id\":3,\"icon\":\"\",\"title\":\"作文助手\",\"subTitle\":\"作文大赛火热进行中\",\"url\":\"\"},{\"id\":4,\"icon\":\"\",\"title\":\"单词翻译\",\"subTitle\":\"\",\"url\":\"\"},{\"id\":5,\"icon\":\"\",\"title\":\"轻松学古文\",\"subTitle\":\"\",\"url\":\"\"}]]}";

    // Reads the stored layout JSON and fills dynamicRowLayout with one background group per
    // non-empty row, adding one entry bar per accepted item through addItemBar; it uses
    // dynamicRowLayout, so it must run after onCreateView.
    @SuppressLint("InlinedApi")
    private void hideSoftInput()
    {
        String jsonString = ObbelixSetting.getMorefragmentConfig();
        
        Log.e(TAG, "loadDynamicRowList start account:more_config" + UserManager.getCurUserId() + " data:" + jsonString);
        // An empty or null stored string falls back to defaultConfig.
        if (TextUtils.isEmpty(jsonString)) {
        	
        	Log.e(TAG, "load default");
        	jsonString = defaultConfig;
        	
        }
        
        // 解析放入list里面
        MoreDynamicListBean listBean = null;
        
        // A malformed string leaves listBean null, so no rows are added at all.
        try
        {
        	listBean = JSONToBeanHandler.fromJsonString(jsonString, MoreDynamicListBean.class);
        }
        catch (JSONFormatExcetion e)
        {
        	e.printStackTrace();
        }

        if (null != listBean)
        {
        	// 装载数据
        	List<List<MoreDynamicListBean.MoreItemBean>> rowData = listBean.getList();
        	
        	// One params instance is shared by every row group, giving each a 10dp top margin.
        	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = (int) getResources().getDimension(R.dimen.dp10);
            
            // 排版
        	for (int i = 0; i < rowData.size(); i++)
        	{
        		List<MoreDynamicListBean.MoreItemBean> items = rowData.get(i);
        		
        		// Null or empty rows are skipped, so they never produce an empty background group.
        		if (null == items || items.size() <= 0)
        		{
        			continue;
        		}
        		
        		// 每一行
        		LinearLayout rl = new LinearLayout(getApplicationContext());
        		rl.setOrientation(LinearLayout.VERTICAL);
        		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_entry_group_bg));
        		
        		rl.setLayoutParams(llp);
        		dynamicRowLayout.addView(rl);
        		
        		// 行里面的每一项
        		for (int j = 0; j < items.size(); j++)
        		{
        			// True only for the first item of each row; see addItemBar for its effect.
        			boolean needTopLine = false;
        			
        			if (j == 0)
        			{
        				needTopLine = true;
        			}
        			
        			MoreItemBean item = items.get(j);
        			
        			String moreUrl = item.getUrl();
        			int moreId = item.getId();
        			
        			// 只有本地的或者有url的远程项目才加进去
        			if (isRemoteItem(moreId))
        			{
        				// Example: an item with id 7 and an empty url is dropped, while id 4 with
        				// an empty url is still added because it is local.
        				if (StringUtil.isNotEmpty(moreUrl))
        				{
        					addItemBar(item, rl, needTopLine);
        				}
        			}
        			else
        			{
        				addItemBar(item, rl, needTopLine);
        			}
        		}
        	}
        }
    }
    
    // Creates one 55dp entry bar for an item, stores its id and url on the bar for onClick, sets
    // the local icon, title and hint, and appends it to the row group rl; with a null rl the bar
    // is not attached, but the field updates below still happen.
    @SuppressLint("InlinedApi")
	private void addItemBar(MoreItemBean item, LinearLayout rl, boolean needTopLine)
    {
    	RelativeLayout.LayoutParams rllp = null;
    	CommFuctionEntryBar itemBar = new CommFuctionEntryBar(getApplicationContext());
    	rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp55));
        itemBar.setLayoutParams(rllp);
        
        // 设置id和url用来跳转用
        itemBar.setMoreId(item.getId());
        itemBar.setMoreUrl(item.getUrl());
        
    	// getItemIcon returns null for remote ids, so such bars rely on the icon url loaded below.
    	itemBar.setIcon(getItemIcon(item.getId()));
    	itemBar.setIconSize((int) getResources().getDimension(R.dimen.dp33), (int) getResources().getDimension(R.dimen.dp33));
    	itemBar.setTitle(item.getTitle());
    	itemBar.setTvHintMessage(item.getSubTitle());
        
    	// Only the first item of a row gets an explicit call here, passing false; other items keep
    	// the bar's own default.
    	if (needTopLine)
    	{
            itemBar.setShowTopLine(!needTopLine);
    	}
    	
    	// icon url如果不为空则进行加载，否则就用本地现成的icon
    	if (!TextUtils.isEmpty(item.getIcon()))
    	{
    		// The downloaded icon replaces the local one asynchronously once loaded; a failed load
    		// leaves the local icon in place.
    		loadItemIcon(item.getIcon(), itemBar);
    	}
    	
    	// Id 3 is kept as compEntryBar so the red point can be refreshed by the receiver and
    	// cleared on tap; id 12 records the title and url that openContestPage uses. If several
    	// items share one of these ids, the last one built wins.
    	switch (item.getId())
    	{
    	case 3:
    		compEntryBar = itemBar;
    		updateRedPoint(compEntryBar);
    		break;
    	case 12:
    		// 比赛
    		contestTitle = item.getTitle();
    		contestUrl = item.getUrl();
    		break;
    	default:
    		break;
    	}
    	
    	// This fragment is the listener for every bar, which is why onClick can cast the view to
    	// CommFuctionEntryBar.
    	itemBar.setOnClickListener(this);
    	
    	if (null != rl)
    	{
    		rl.addView(itemBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp55)));
    	}
    }
    
    // Shows or hides the red point from the saved new-composition flag; a null bar, as when no id
    // 3 item was built, is ignored.
    private void updateRedPoint(CommFuctionEntryBar bar)
    {
    	if (null != bar)
    	{
    		if (ObbelixSetting.getNewComposition())
            {
                bar.showRedPoint();
            }
            else
            {
                bar.hideRedPoint();
            }
    	}
    }
    
    private void loadItemIcon(String iconUrl, final CommFuctionEntryBar bar)
    {
    	// The bundled icon is decoded only to read its size, so a downloaded icon is scaled to the
    	// same width and height as the local icons.
    	Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.more_clock_icon);
    	final int ih = defaultBitmap.getHeight();
     	final int iw = defaultBitmap.getWidth();
    	
    	ObbelixImageLoader.getInstance(getApplicationContext())
			.loadImage(iconUrl, new ObbelixImageLoader.ObbelixImageLoadingListener()
			{
				
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view)
				{
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
				{
					// A null bitmap leaves the current icon unchanged.
					if (null != bitmap)
					{
						bar.getIvIcon().setImageBitmap(BitmapUtil.scaleBitmap(bitmap, iw, ih));
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
				}
			});
    	
    }
    
    // Hands the url to a matching SchemeExecutor if one exists; otherwise opens it in
    // CommWebFragment under the item title.
    private void openItemTarget(String title, String url)
    {
    	// check if scheme
    	Uri uri = Uri.parse(url); 
    	
    	SchemeExecutor mScheme = null;
    	if (null != (mScheme = SchemeExecutor.findSchemeExecutor(uri)))
    	{
    		mScheme.execute(this, uri);
    		return;
    	}
    	
		// 打开web
    	Bundle bundle = new Bundle();
        bundle.putString("web_title", title);
        bundle.putString("web_url", url);
        openPage(CommWebFragment.class.getSimpleName() , bundle, CoreAnim.slide, true, true);
    }
    
    // Ids 1, 3, 4, 5 and 12 are local features with fixed pages; every other id counts as remote
    // and depends on its url both when building and when tapped.
    private boolean isRemoteItem(int moreId)
    {
    	switch (moreId)
    	{
    	case 1:
    		return false;
    	case 3:
    		return false;
    	case 4:
    		return false;
    	case 5:
    		return false;
    	// 比赛
    	case 12:
    		return false;
    	default:
    		return true;
    	}
    }
    
    // Maps local ids to bundled icons; remote ids get null.
    private Drawable getItemIcon(int moreId)
    {
    	Drawable icon = null;
    	
    	switch (moreId)
    	{
    	case 1:
    		icon = getResources().getDrawable(R.mipmap.more_living_icon);
    		break;
    	case 3:
    		icon = getResources().getDrawable(R.mipmap.more_comp_icon);
    		break;
    	case 4:
    		icon = getResources().getDrawable(R.mipmap.more_scan_icon);
    		break;
    	case 5:
    		icon = getResources().getDrawable(R.mipmap.more_guwen_icon);
    		break;
    		// 比赛
    	case 12:
    		icon = getResources().getDrawable(R.mipmap.more_contest_icon);
    		break;
    	default:
    		icon =  null;
    		break;
    	}
    	
    	return icon;
    }

    /**
     * 作文新提示广播的接收者.
     */
    private BroadcastReceiver newTipReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Refreshes only for the composition tip action, the one action registered in
            // onCreateView.
            if (intent.getAction().equals("com.obbelix.bangbang.broadcast.message_comp_new_tip"))
            {
                updateRedPoint(compEntryBar);
            }
        }
    };

    // Records the more_pv analytics event each time it is called, then returns the same code.
    @Override
    protected String getPageCode()
    {
        MobclickAgent.onEvent(getApplicationContext(), "more_pv");
        return "more_pv";
    }

    public MoreFragment()
    {
    	super();
    }

    // Runs after onCreateView has set titleBar and dynamicRowLayout, which both calls below need.
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        titleBar.hideBackButton();
        hideSoftInput();
    }

    /**
     * 打开直播页面.
     */
    private void openLivePage()
    {

        MobclickAgent.onEvent(getApplicationContext(), "more_live_click");
        UserEventHandler.addEvent(new UserEvent("more_live_click"));
        // Sets the publish type to live and asks the main side by broadcast to start live, flagged
        // to go to the web; this fragment opens no page itself.
        PublishHelper.setPublishType(PublishHelper.PUBLISH_TYPE_LIVE);
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.main_start_live");
        intent.putExtra("start_live_to_web", true);
        sendBroadcast(intent);
    }

    /**
     * 打开作文界面.
     */
    private void openCompositionPage()
    {
        // Clears the red point both on screen and in settings, so later receiver refreshes keep it
        // hidden, then notifies the main screen with a local broadcast.
        if (compEntryBar != null)
        {
            compEntryBar.hideRedPoint();
        }
        ObbelixSetting.saveNewComposition(false);

        Intent intent = new Intent("com.obbelix.bangbang.broadcast.message_more_to_main");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        MobclickAgent.onEvent(getApplicationContext(), "more_article_click");
        UserEventHandler.addEvent(new UserEvent("more_article_click"));

        openPage("CompMainFragment", new Bundle(), CoreAnim.slide, true, true);
        ObbelixSetting.saveIsCompDialog(true);
    }
    
    /**
     * 打开古文界面.
     */
    private void openClassicalsPage()
    {

        MobclickAgent.onEvent(getApplicationContext(), "more_classicals_click");
        UserEventHandler.addEvent(new UserEvent("more_classicals_click"));

        openPage("GuWenMainFragment", null, CoreAnim.slide, true, true);
        ObbelixSetting.saveIsGuwenDialog(true);
    }
    
    /**
     * 打开单词翻译
     */
    private void openTranslatePage()
    {

        MobclickAgent.onEvent(getApplicationContext(), "more_translate_click");
        UserEventHandler.addEvent(new UserEvent("more_translate_click"));
        
        Bundle bundle = new Bundle();
		// Passes index 2 under multi_camera_index, so the translate entry opens
		// CameraMultiFragment at that index.
		bundle.putInt("multi_camera_index", 2);
		openPage(CameraMultiFragment.class.getSimpleName(), bundle, CoreAnim.fade, true, true);
    }
    
    /**
     * 比赛
     */
    private void openContestPage()
    {
    	// Uses the title and url stored by addItemBar for id 12; both stay null if no such item
    	// was built.
    	UserEventHandler.addEvent(new UserEvent("more_contest_click"));
    	Bundle bundle = new Bundle();
        bundle.putString("web_title", contestTitle);
        bundle.putString("web_url", contestUrl);
        openPage(CommWebFragment.class.getSimpleName() , bundle, CoreAnim.slide, true, true);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.home_more_fragment, null);

        titleBar = (CommObbelixTitleBarView) rootView.findViewById(R.id.comm_titlebar);
        
        // 动态行的容器
        dynamicRowLayout = (LinearLayout) rootView.findViewById(R.id.home_more_dynamic_row_layout);

        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.message_comp_new_tip");
        registerReceiver(newTipReceiver, filter);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        unregisterReceiver(newTipReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resets the click timing used by isFastDoubleClick, so a tap right after returning is not
        // treated as a repeat.
        ViewUtil.clearLastClickTime();
    }

    @Override
    public void onPageReady()
    {

    }

    @Override
    public void onClick(View v)
    {
    	// Taps within 1500 ms of the last accepted one are ignored.
    	if (ViewUtil.isFastDoubleClick(1500L))
    	{
    		return;
    	}
    	
    	CommFuctionEntryBar bar = (CommFuctionEntryBar) v;
    	
    	// Every entry except translate, id 4, needs a network; without one a toast is shown and
    	// nothing opens.
    	int moreId = bar.getMoreId();
    	
    	// 检测网络
        if ((moreId != 4) && !NetWorkUtils.checkNetWork(getApplicationContext()))
        {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
            return;
        }
    	
    	// Remote ids go straight to their url. For example, id 7 opens via openItemTarget, while
    	// id 12 falls through to the switch even though it also has a url.
    	if (isRemoteItem(moreId))
    	{
    		openItemTarget((String) bar.getTitle(), bar.getMoreUrl());
    		return;
    	}
    	
    	switch (moreId)
    	{
    	case 1:
    		// 直播
    		openLivePage();
    		break;
    	case 3:
    		// 作文
    		openCompositionPage();
    		break;
    	case 4:
    		// 翻译
    		openTranslatePage();
    		break;
    	case 5:
    		// 古文
    		openClassicalsPage();
    		break;
    	// 比赛
    	case 12:
    		openContestPage();
    		break;
    	default:
    		break;
    	}
    }
}
