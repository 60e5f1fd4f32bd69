/*
 * Runs the main screen. A navigation drawer swaps section fragments into the content frame, a
 * draggable panel holds a player fragment above a queue fragment, and a search view sits in the
 * action bar. On create it logs signing-certificate hashes, builds the drawer and panel, and
 * fetches the song list when online. It also starts and binds ServiceMusic and registers four
 * broadcast receivers. Ticks sent back by the service either run a SyncHelper update right away or
 * defer it through AppConfig.pendingUpdate while YoutubePlayerActivity.inBackground is set, and
 * that flag follows onResume and onPause.
 */
package com.cylezo.musictube.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.cylezo.musictube.R;
import com.cylezo.musictube.receiver.StatusReceiver;
import com.cylezo.musictube.receiver.AdsReceiver;
import com.cylezo.musictube.receiver.HelpUsReceiver;
import com.cylezo.musictube.receiver.FullScreenReceiver;
import com.cylezo.musictube.receiver.ReceiverCallback;
import com.cylezo.musictube.config.AppConfig;
import com.cylezo.musictube.model.AccountInfo;
import com.cylezo.musictube.fragment.BaseFragment;
import com.cylezo.musictube.fragment.ContentFragment;
import com.cylezo.musictube.fragment.DetailFragment;
import com.cylezo.musictube.fragment.MoreAppFragment;
import com.cylezo.musictube.fragment.PlaybackQueue;
import com.cylezo.musictube.fragment.YoutubePlayerFragment;
import com.cylezo.musictube.section.BottomPanelFragmentFactory;
import com.cylezo.musictube.section.ThirdSectionFactory;
import com.cylezo.musictube.section.SeventhSectionFactory;
import com.cylezo.musictube.section.NinthSectionFactory;
import com.cylezo.musictube.section.FirstSectionFactory;
import com.cylezo.musictube.section.SecondSectionFactory;
import com.cylezo.musictube.section.FifthSectionFactory;
import com.cylezo.musictube.section.EighthSectionFactory;
import com.cylezo.musictube.section.FourthSectionFactory;
import com.cylezo.musictube.section.TenthSectionFactory;
import com.cylezo.musictube.gui.gadget.DraggablePanel;
import com.cylezo.musictube.gui.gadget.DraggableListener;
import com.cylezo.musictube.gui.drawer.DrawerItem;
import com.cylezo.musictube.gui.drawer.DrawerHeader;
import com.cylezo.musictube.gui.drawer.DrawerEntry;
import com.cylezo.musictube.gui.drawer.DrawerAdapter;
import com.cylezo.musictube.helper.DialogHelper;
import com.cylezo.musictube.helper.SyncHelper;
import com.cylezo.musictube.helper.AnalyticsTracker;
import com.cylezo.musictube.helper.SongRetriever;
import com.cylezo.musictube.helper.RetrieveCallback;
import com.cylezo.musictube.helper.SongParser;
import com.cylezo.musictube.helper.PlaybackSettings;
import com.cylezo.musictube.util.ToastUtil;
import com.cylezo.musictube.util.Logger;
import com.cylezo.musictube.util.RandomUtil;
import com.cylezo.musictube.tictoe.ServiceMusic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Implements ServiceConnection itself, so the same object receives the connect and disconnect
 * callbacks for every bind made through serviceConnection.
 */
public class MainActivity extends BaseActivity implements ServiceConnection{

	/**
	 * Static section fragments are created once when the class loads and reused by every drawer
	 * selection, so each one keeps its instance across visits and across activity instances.
	 */
	public static BaseFragment firstTabFragment = FirstSectionFactory.newInstance(2);
	public static BaseFragment secondTabFragment = SecondSectionFactory.newInstance(7);
	public static BaseFragment fifthTabFragment = FifthSectionFactory.newInstance(14);
	public static BaseFragment thirdTabFragment= ThirdSectionFactory.newInstance(26);
	public static BaseFragment fourthTabFragment = FourthSectionFactory.newInstance(18);

	public static BaseFragment eighthTabFragment = EighthSectionFactory.newInstance(11);
	public static BaseFragment seventhTabFragment = SeventhSectionFactory.newInstance(20);
	public static BaseFragment ninthTabFragment = NinthSectionFactory.newInstance(25);
	public static BaseFragment tenthTabFragment = TenthSectionFactory.newInstance(15);
	/**
	 * Shown for drawer row 11; unlike the others it comes from a parameterless factory call.
	 */
	public static BaseFragment eleventhTabFragment = BottomPanelFragmentFactory.create();
	public static BaseFragment moreAppsFragment = new MoreAppFragment();

	/**
	 * Used only by showDefaultTab; showSection begins its own local transaction.
	 */
	FragmentTransaction fragmentTransaction;
	/**
	 * Static copy of the panel state, set by panelListener and cleared in handleBackPress; back
	 * presses read it to decide between minimizing the panel and the other cases.
	 */
	public static boolean panelMaximized = false;

	DrawerLayout drawerLayout;
	ListView drawerList;
	ActionBarDrawerToggle drawerToggle;

	private CharSequence originalTitle;
	private CharSequence currentTitle;

	private DraggablePanel draggablePanel;
	private Fragment topFragment;
	private Fragment bottomFragment;
	private AdsReceiver adsReceiver;
	private HelpUsReceiver helpUsReceiver;
	private FullScreenReceiver fullScreenReceiver;
	private StatusReceiver playingStatusReceiver;

	private MenuItem autoCacheMenuItem;

	final private Handler uiHandler = new Handler();
	private Drawable backgroundDrawable = null;
	private int backgroundColor = 0xFF666666;
	
	/**
	 * Holds the last drawer position passed to showSection, starting at 1.
	 */
	private int currentSection = 1;
	/** Messenger for communicating with service. */
	private Messenger serviceMessenger = null;
	/** Flag indicating whether we have called bind on the service. */
	boolean serviceBound;

	/**
	 * Passed to both bindService and unbindService, so unbinding always targets the connection
	 * that was bound.
	 */
	private ServiceConnection serviceConnection = this;
	/**
	 * Handler of incoming messages from service.
	 */
	private class MessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages arrive on the main thread, because this Handler is constructed during
			// activity construction, which runs on the main thread.
			switch (msg.what)
			{
			// Code 3 carries a tick count in arg1, which onPlaybackTick turns into an update, a
			// deferral or a service stop.
			case 3:
				MainActivity.this.onPlaybackTick(msg.arg1);
				break;
			case 4:
				msg.getData().getString("str1");
				break;
			default:
				// Any other code gets the base Handler's default handling.
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Set as replyTo on the register (1) and unregister (2) messages, so the service can send
	 * messages back to MessageHandler.
	 */
	final private Messenger replyMessenger = new Messenger(new MessageHandler());

	/**
	 * Holds headers and entries in display order; a row's index here is the position that
	 * DrawerItemClickListener passes to showSection.
	 */
	ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();

	private boolean isLoaded = false;

	private FragmentManager supportFragmentManager;

	@Override
	protected void onStart() {
		super.onStart();
		com.google.b.a.a.l.a((Context) this).a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The drawer and panel are built before the song list is requested and before the receivers
	 * are registered, so load callbacks and broadcasts always find drawerList and draggablePanel
	 * in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ihku4hamzmkb7yf8wl8uiyxl9bezqzbsqv9ils52r);

		// For each signing certificate of the package named by this string resource, a SHA-1
		// digest ("SHA") is logged in Base64 under tag "KeyHash:". A missing package or algorithm
		// is silently ignored and startup continues.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getString(R.string.hgv4ow7__rrwie209a_ne7pvufk7lynef4wx5sq07), 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
				Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		initActivity();
		initDrawer(savedInstanceState);
		initDraggablePanel();
		supportFragmentManager = context.getSupportFragmentManager();

		// When offline, onLoadFailed runs instead of the fetch, but service setup below still
		// happens.
		if(RandomUtil.isOnline(context)){
			loadSongList(savedInstanceState);
		}else{
			onLoadFailed();
		}
		initServices(savedInstanceState);

		// Each receiver wraps a ReceiverCallback; none of them fire until they are registered
		// further down.
		adsReceiver = new AdsReceiver(new ReceiverCallback() {
			@Override
			public void onMessage(String text) {
				SyncHelper.getInstance(context).showAds();
			}
		});

		fullScreenReceiver = new FullScreenReceiver(new ReceiverCallback() {

			@Override
			public void onMessage(String message) {
				onFullScreenBroadcast(message);
			}
		});

		helpUsReceiver = new HelpUsReceiver(new ReceiverCallback() {
			@Override
			public void onMessage(String text) {
				// The more-apps dialog opens only while AppConfig.showHelpUs is set; otherwise the
				// broadcast is dropped.
				if(AppConfig.showHelpUs)
					DialogHelper.showMoreApps(context, songInfo);
			}
		});

		playingStatusReceiver = new StatusReceiver(new ReceiverCallback() {

			@Override
			public void onMessage(String message) {
				// A null payload is ignored, so onYoutubePlayBroadcast can call equals on the
				// message.
				if(message != null){
					onYoutubePlayBroadcast(message);
				}
			}
		});

		// If any registration throws, all four receivers are unregistered and registered again. If
		// that retry throws at any step, the remaining calls are skipped and only a toast reports
		// it.
		if (context != null) {
			try {
				context.registerReceiver(playingStatusReceiver, new IntentFilter(
						"com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
				context.registerReceiver(adsReceiver, new IntentFilter(
						"com.cylezo.musictube.broadcast.ACTION_DISPLAY_ADS"));
				context.registerReceiver(helpUsReceiver, new IntentFilter(
						"com.cylezo.musictube.broadcast.ACTION_DISPLAY_HELP_US"));
				context.registerReceiver(fullScreenReceiver, new IntentFilter(
						"com.cylezo.musictube.broadcast.ACTION_FULL_SCREEN"));
			} catch (Exception e) {
				try {
					context.unregisterReceiver(playingStatusReceiver);
					context.unregisterReceiver(adsReceiver);
					context.unregisterReceiver(helpUsReceiver);
					context.unregisterReceiver(fullScreenReceiver);

					context.registerReceiver(playingStatusReceiver, new IntentFilter(
							"com.cylezo.musictube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
					context.registerReceiver(adsReceiver, new IntentFilter(
							"com.cylezo.musictube.broadcast.ACTION_DISPLAY_ADS"));
					context.registerReceiver(helpUsReceiver, new IntentFilter(
							"com.cylezo.musictube.broadcast.ACTION_DISPLAY_HELP_US"));
					context.registerReceiver(fullScreenReceiver, new IntentFilter(
							"com.cylezo.musictube.broadcast.ACTION_FULL_SCREEN"));

				} catch (Exception reException) {
					ToastUtil.showMessage(context, "UnregisterReceiver fail");
				}

			}
		}

	}
	
	/**
	 * Initializes DraggablePanel stuff
	 */
	private void initDraggablePanel() {

		// panelListener is a field initializer, so it is already non-null when it is attached here
		// in onCreate.
		draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
		draggablePanel.setDraggableListener(panelListener);

		createTopFragment();
		setupDraggablePanel();
	}	

	/**
	 * Method for creating top fragment instance
	 */
	private void createTopFragment() {

		topFragment = new YoutubePlayerFragment();
	}

	/**
	 * Setup the DraggablePanel
	 */
	private void setupDraggablePanel() {

		// The panel gets the fragment manager and both fragments, player on top and PlaybackQueue
		// below, before initializeView is called.
		draggablePanel.setFragmentManager(getSupportFragmentManager());
		draggablePanel.setTopFragment(topFragment);
		bottomFragment = new PlaybackQueue();
		draggablePanel.setBottomFragment(bottomFragment);
		draggablePanel.initializeView();


		// The panel starts hidden: GONE, minimized, then closed. Only showDraggablePanel makes it
		// visible again, when a play broadcast arrives.
		draggablePanel.setVisibility(View.GONE);
		draggablePanel.minimize();
		draggablePanel.close();

	}
	
	/**
	 * Runs when the panel is swiped off either side. It clears the background flag, broadcasts a
	 * stop, then runs a SyncHelper update with the current pendingUpdate value, so an update
	 * deferred by resumePlayback is passed along.
	 */
	private void stopYoutubePlayback(){
		YoutubePlayerActivity.inBackground = false;
		sendPlayerBroadcast("com.cylezo.musictube.broadcast.DATA_YOUTUBE_STOP");
		SyncHelper.getInstance(context).update(AppConfig.pendingUpdate);
	}

	/**
	 * bindServiceIfRunning binds only to a service that is already running. startMusicService then
	 * starts the service and binds unconditionally.
	 */
	private void initServices(Bundle savedInstanceState) {
		RandomUtil.init(context);
		new AnalyticsTracker(getApplicationContext()).start();
		AnalyticsTracker.setContext(context);
		AnalyticsTracker.trackScreen("Main Screen");
		SyncHelper.getInstance(context).init();
		bindServiceIfRunning();
		startMusicService();
		// Ads show at startup only when showAdsOnStart and pendingUpdate are both set and the
		// activity is in the foreground; the load callback repeats the same check after the list
		// arrives.
		if(AppConfig.showAdsOnStart && AppConfig.pendingUpdate && !YoutubePlayerActivity.inBackground){
			SyncHelper.getInstance(context).showAds();
		}
		
		// Copies the stored auto-cache setting into AppConfig, so the check mark set in
		// onCreateOptionsMenu starts from the stored value.
		AppConfig.autoCachePlaying = PlaybackSettings.getInstance(context).isAutoCachePlaying();
	}

	protected void loadSongList(Bundle savedInstanceState) {
		// On success the raw list and the default value are stored in PlaybackSettings and the
		// list is parsed into songInfo. The four after-load steps then run in order before the ad
		// check. Any error, whatever its size argument, goes to onLoadFailed.
		SongRetriever.retrieve(context, new RetrieveCallback() {

			@Override
			public void onSuccess(String listString) {
				PlaybackSettings.getInstance(context).setDefaultValue(defaultValue);
				PlaybackSettings.getInstance(context).setSongList(listString);
				songInfo = SongParser.parse(listString);

				setupAfterLoad();
				refreshAfterLoad();
				updateAfterLoad();
				finishLoad();

				if(AppConfig.showAdsOnStart && AppConfig.pendingUpdate && !YoutubePlayerActivity.inBackground){
					SyncHelper.getInstance(context).showAds();
				}

			}

			@Override
			public void onError(int size) {
				onLoadFailed();
			}
		});
	}

	/**
	 * Resetting inBackground here and setting it in onPause lets resumePlayback tell whether the
	 * screen is visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setActionBarTitle(getString(R.string.nujts6_qvjt8o9rlh5m906mdj2ftqrj398uoodz5h));
		YoutubePlayerActivity.inBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		YoutubePlayerActivity.inBackground = true;
	}

	/**
	 * Receivers are unregistered and the service unbound before super.onDestroy, and inBackground
	 * is left true so later ticks defer their updates.
	 */
	@Override
	protected void onDestroy() {
		if (context != null){
			context.unregisterReceiver(adsReceiver);
		}
		if (context != null && helpUsReceiver != null){
			context.unregisterReceiver(helpUsReceiver);
		}
		if (context != null && playingStatusReceiver != null){
			context.unregisterReceiver(playingStatusReceiver);
		}
		if (context != null && fullScreenReceiver !=null){
			context.unregisterReceiver(fullScreenReceiver);
		}
		unbindMusicService();
		YoutubePlayerActivity.inBackground = true;
		super.onDestroy();
	}

	private void onYoutubePlayBroadcast(String message) {
		// Only the exact DATA_YOUTUBE_PLAY string reveals and maximizes the panel; any other
		// status message is ignored.
		if(message.equals("com.cylezo.musictube.broadcast.DATA_YOUTUBE_PLAY")){
			showDraggablePanel();
		}
	}

	private void showDraggablePanel() {
		draggablePanel.setVisibility(View.VISIBLE);
		draggablePanel.maximize();
	}

	/**
	 * Runs only on a fresh start; it shows firstTabFragment, checks row 0 and closes the drawer.
	 */
	private void showDefaultTab(){
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, firstTabFragment);
		fragmentTransaction.commit();
		
		drawerList.setItemChecked(0, true);
		drawerList.setSelected(true);
		setTitle(getString(R.string.nujts6_qvjt8o9rlh5m906mdj2ftqrj398uoodz5h));
		drawerLayout.closeDrawer(drawerList);
	}
	
	private void initDrawer(Bundle savedInstanceState) {

		// Both titles start as the activity title; originalTitle is restored whenever the drawer
		// opens.
		currentTitle = originalTitle = getTitle();

		// Layout: header at row 0, five entries at rows 1–5, header at row 6, five entries at rows
		// 7–11. showSection's cases 1–5 and 7–11 match the entries, while header rows 0 and 6 fall
		// to its default branch.
		drawerItems.add(new DrawerHeader("My Account"));

		drawerItems.add(new DrawerEntry(
				getString(R.string.fvdzyq6r18j8bb6ifqcqxghw64dnmc8fl0qgr_ewx)
				, R.drawable.n9qy2ls750itabtkcgkj3s3rmk9gf8rtd7l4wgpe1));
		drawerItems.add(new DrawerEntry(
				getString(R.string.johnf1j8hpwil678jp_15sv35blesl_hahfpcz8qr)
				, R.drawable.mciewyqj_n9re6mu_48yw3teeoejdyyp9jvefslzq));
		drawerItems.add(new DrawerEntry(
				getString(R.string.x_xm4eziabskly6oe01c4kqg8mv3vu2vy1syl5_vf)
				, R.drawable.m5q9rwb0qflks0z04wqx766lhifkb7xtbf63pdlt6));
		drawerItems.add(new DrawerEntry(
				getString(R.string.dozmsyw5q7b96n4gcbrqls9vq41tilccwadlndwyg)
				, R.drawable.x3ze2uqi9k73fklxdqx3xr7uvzfy90w91kb5e8o52));
		drawerItems.add(new DrawerEntry(
				getString(R.string.qys906ym8qq6wkacdr77m1bk0kifdf575k2v6efhd)
				, R.drawable.abqybuufo9c2pilplyg6h6pfz8hg8crop9ycc8mto));

		drawerItems.add(new DrawerHeader("Charts Explorer"));
		drawerItems.add(new DrawerEntry(
				getString(R.string.kabekszyjkpc6qo9cuyv6rg2nnhgihbqqcxf1eu3f)
				, R.drawable.fgdfuv63laftqntv45t34zxcv7gk85us9ar8i2i0h));
		drawerItems.add(new DrawerEntry(
				getString(R.string.dk7f4mqlxutp0mlbd5c3n7mmetrssdai2uhwfa5m1)
				, R.drawable.iulbrjynb_y2ikhhkswa03dmrfl_kggdu3qoqis_m));
		drawerItems.add(new DrawerEntry(
				getString(R.string.xim6jlacuhc_2sb42et419jsixus6wjotikk4pw2w)
				, R.drawable.m5q9rwb0qflks0z04wqx766lhifkb7xtbf63pdlt6));
		drawerItems.add(new DrawerEntry(
				getString(R.string.bitp84dlqaqzoogsu65pf5yp_6v890ichzsmo88kw)
				, R.drawable.x3ze2uqi9k73fklxdqx3xr7uvzfy90w91kb5e8o52));
		drawerItems.add(new DrawerEntry(
				getString(R.string.batvoircf7dulq5ixcz9g08qqv8c04ddq3nxs07s9)
				, R.drawable.s79h15z_04cmrs13a2dau86ygnzkaa5z6uxc043i4));


		DrawerAdapter adapter = new DrawerAdapter(context, drawerItems);

		drawerLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);
		drawerList = (ListView) drawerLayout.findViewById(R.id.listview_drawer);
		
		drawerLayout.setDrawerShadow(R.drawable.gwivjo232bcayql5yjr3dm752fp1q71un1xiiiyp3,
				GravityCompat.START);

		// Set the adapter for the list view
		drawerList.setAdapter(adapter);

		// Set the list's click listener
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The toggle ties the action-bar home icon to the drawer. The two string resources are its
        // open and close descriptions.
        drawerToggle = new ActionBarDrawerToggle(	 
                context, drawerLayout,                   
                R.drawable.w0h5wb5rvrthottr7eiv97x96_cgxqpzw5yw70bsc,  
                R.string.c3k06le_va36c9ah8rnx7kc64uqrb0wzr5bpfrar1,  
                R.string.ewn7mywf3_o7x5f89g2fepzyweeuh3vk2cu0kd4ig
                ) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view); 
            }

            // When the drawer opens, the original title is restored and a maximized panel is
            // minimized, so the panel does not cover the drawer.
            public void onDrawerOpened(View drawerView) {
            	setActionBarTitle(originalTitle.toString());
                super.onDrawerOpened(drawerView);
                closeDraggablePanelIfOpen();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

		// After recreation the fragment manager restores the content frame itself, so the default
		// tab is replaced only on a fresh start.
		if(savedInstanceState == null) {
			showDefaultTab();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passing the new configuration on keeps the drawer toggle's state in step after a
		// configuration change.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void setTitle(CharSequence title) {
        // Stores the title and routes it to setActionBarTitle instead of the base implementation.
        currentTitle = title;
		setActionBarTitle(currentTitle.toString());
	}

	/**
	 * Minimizes the draggable panel if it is maximized
	 */
	private void closeDraggablePanelIfOpen(){
		if (draggablePanel.isMaximized()) {
			draggablePanel.minimize();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The SearchView is built in code and attached as the search item's action view. Its inner
		// text view and icon are found by resource name through getIdentifier, then recolored and
		// given a new image.
		getSupportMenuInflater().inflate(R.menu.menu_lib, menu);

		searchView = new SearchView(context);
		searchView.setQueryHint(getString(R.string.fk9ti6hp76fhdpccteq8970cq9r26vhih02lgqfli));
		searchView.setOnQueryTextListener(queryListener);
		searchView.setOnSuggestionListener(suggestionListener);

		//Setting SearchView text color
		int searchTextViewId = searchView.getContext().getResources().getIdentifier(context.getString(R.string.o494duijotbwgwiew4gg65tg62yjkgm0m5ud2qlv_), null, null);
		TextView searchTextView = (TextView) searchView.findViewById(searchTextViewId);
				
		searchTextView.setTextColor(context.getResources().getColor(R.color.bg_white_light));
		searchTextView.setHintTextColor(context.getResources().getColor(R.color.text_gray_light));
				
		int iconId = searchView.getContext().getResources()
		        .getIdentifier(context.getString(R.string.jo544n0nlbz5_l02apfzu4xr5fu8jvafz9g6j6xkv), null, null);
		ImageView iconView = (ImageView) searchView.findViewById(iconId);
		
		iconView.setImageResource(R.drawable.zxu2gxb4vhgyc1ny2fbjvsk6y1yzmxa087nmxfknv);

		// Attach the SearchView to the search menu item
		menu.findItem(R.id.actionSearch).setActionView(searchView);

		// Kept so toggleAutoCache can update the check mark. It stays null until the menu is
		// created, and each new menu's mark starts from the flag.
		autoCacheMenuItem = menu.findItem(R.id.actionAutoCachePlaying);
		autoCacheMenuItem.setChecked(AppConfig.autoCachePlaying);

		return true;
	}

	/**
	 * Title bar menu click listen
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case breaks out of the switch, so super.onOptionsItemSelected always runs, and its
		// result is returned, even for items handled here.
		switch (item.getItemId()) {
		case android.R.id.home:
            // The home button toggles the drawer: it closes it when open and opens it otherwise.
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                drawerLayout.openDrawer(drawerList);        
            }
			break;
		case R.id.actionSelectNationTop:
			showNationDialog(itemSelectListener);
			break;
		case R.id.actionSettings:
			openActivity(context, SettingsActivity.class);
			break;
		case R.id.actionFeedBack:
			sendFeedback();
			break;
		case R.id.actionRate:
			rateApp();
			break;
		case R.id.actionShare:
			share(getString(R.string.gmmwv3g3zvzxc6kz_q2xcxtkpn46pqpb2gt8o3ouf), 
					getString(R.string.t_bl6qlsxdgll21pqv4uq0jedx20q4sgr8zzk5eey));
			break;
		case R.id.actionSleepTime:
			showSleepTimer();
			break;
		case R.id.actionOtherApp:
			DialogHelper.showMoreApps(context, songInfo);
			break;
		case R.id.actionAutoCachePlaying:
			toggleAutoCache();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}	

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row's position is used directly as the section index, headers included.
			showSection(position);
		}
	}

	/**
	 * Example: tapping row 8 sets ContentFragment.mode to 11, titles the bar with the account name
	 * and swaps in eighthTabFragment. Tapping header row 6 reaches the default branch, commits an
	 * empty transaction and only checks that row. Case 13 has no drawer row.
	 */
	private void showSection(int sectionIndex) {
		currentSection = sectionIndex;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The account info is read for every call but used only for the titles of cases 7–11.
		AccountInfo accountInfo = PlaybackSettings.getInstance(context).getAccountInfo();
		switch (sectionIndex) {
		case 1:
			
			setTitle(getString(R.string.fvdzyq6r18j8bb6ifqcqxghw64dnmc8fl0qgr_ewx));
			fragmentTransaction.replace(R.id.content_frame,firstTabFragment);
			break;
		case 2:
			
			setTitle(getString(R.string.johnf1j8hpwil678jp_15sv35blesl_hahfpcz8qr));
			fragmentTransaction.replace(R.id.content_frame,secondTabFragment);
			break;
		case 3:
			
			setTitle(getString(R.string.x_xm4eziabskly6oe01c4kqg8mv3vu2vy1syl5_vf));
			fragmentTransaction.replace(R.id.content_frame,thirdTabFragment);
			break;
		case 4:
			setTitle(getString(R.string.dozmsyw5q7b96n4gcbrqls9vq41tilccwadlndwyg));
			fragmentTransaction.replace(R.id.content_frame,fourthTabFragment);
			break;
		case 5:
			setTitle(getString(R.string.qys906ym8qq6wkacdr77m1bk0kifdf575k2v6efhd));
			fragmentTransaction.replace(R.id.content_frame,fifthTabFragment);
			break;
		case 7:
			setTitle(getString(R.string.rl7nm8nnsa_l3kvbqh4isa8l2yk2cmskxxlb3oidb
					, accountInfo.getName()));
			
			fragmentTransaction.replace(R.id.content_frame,seventhTabFragment);
			break;
		case 8:
			currentSection = 8;
			setTitle(getString(R.string.lhsdgt9vufkjxp13rni5o2ctd3xmcgxhgcygiyh9f
					, accountInfo.getName()));
			ContentFragment.mode = 11;
			fragmentTransaction.replace(R.id.content_frame, eighthTabFragment);
			break;
		case 9:
			currentSection = 9;
			setTitle(getString(R.string.vxepiheeki40jdj55ror4muf146q98bnckpf82_n_
					, accountInfo.getName()));

			// The static DetailFragment.level is assigned before the transaction is committed;
			// rows 9, 10 and 11 each set their own value.
			DetailFragment.level = 25;
			
			fragmentTransaction.replace(R.id.content_frame, ninthTabFragment);
			break;
		case 10:
			currentSection = 10;
			setTitle(getString(R.string.gul0x7gqrccqpf3rgalqp0z9whvtlxjdufs7u_dtz
					, accountInfo.getName()));
			DetailFragment.level = 16;
			
			fragmentTransaction.replace(R.id.content_frame, tenthTabFragment);
			break;
		case 11:
			currentSection = 11;
			setTitle(getString(R.string.d0k1easedhtlm3k83s0sxh0m30_sjbzu64e_onxku
					, accountInfo.getName()));
			DetailFragment.level = 33;
			
			fragmentTransaction.replace(R.id.content_frame, eleventhTabFragment);
			break;
		case 13:
			setTitle(getString(R.string.p7vurwhho7dc52j2awjh43kxnh5_pbsr3z5mnn4ka));
			
			fragmentTransaction.replace(R.id.content_frame, moreAppsFragment);
			break;
		default:
			break;
			
		}

		// Commits even when no branch added a replace, so the drawer still closes on header taps.
		fragmentTransaction.commit();
		
		drawerList.setItemChecked(sectionIndex, true);
		drawerList.setSelected(true);
		drawerLayout.closeDrawer(drawerList);
	}
	
	/**
	 * Opens MusicYDetailActivity titled with the account name, with type_playlist 5 added to the
	 * bundle. It is reached from the history cancel and save listeners.
	 */
	private void showMyPlaylists() {
		Bundle bundle = createBundle(11
				, getString(R.string.lhsdgt9vufkjxp13rni5o2ctd3xmcgxhgcygiyh9f,
						PlaybackSettings.getInstance(context).getAccountInfo().getName())
				, "0", 0);
		bundle.putInt("type_playlist", 5);
		
		openActivityWithExtras(context, MusicYDetailActivity.class, bundle);
	}

	/**
	 * Same as showMyPlaylists but titled from the user info and built with a different first
	 * argument. It is reached from the playlist dialog listeners.
	 */
	private void showPlaylistDetail() {
		Bundle bundle = createBundle(8
				, getString(R.string.yto_gepnvw904kel5zx26yeicnjutyh2yq3jb4sq1,
						PlaybackSettings.getInstance(context).getUserInfo().getName())
				, "0", 0);
		bundle.putInt("type_playlist", 5);
		
		openActivityWithExtras(context, MusicYDetailActivity.class, bundle);
	}
	
	/**
	 * Flips only the in-memory AppConfig flag. The check mark is updated only if the menu has
	 * already been created.
	 */
	private void toggleAutoCache(){
		if(AppConfig.autoCachePlaying == true){
			AppConfig.autoCachePlaying = false;
		}else{
			AppConfig.autoCachePlaying = true;
		}
		if (autoCacheMenuItem != null) {
			autoCacheMenuItem.setChecked(AppConfig.autoCachePlaying);
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Wraps the service binder and sends code 1 with replyTo so the service can send messages
		// back. A RemoteException means the service is already gone and is ignored.
		serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = replyMessenger;
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Clearing the messenger makes unbindMusicService skip its unregister message.
		serviceMessenger = null;
	}

	/**
	 * tickInterval must be non-zero, since % by zero throws. Example with interval 5: ticks 0, 5
	 * and 10 call resumePlayback, and so does -5 because -5 % 5 is 0. Tick -3 gives -3 % 5 = -3,
	 * so it takes the negative branch and stops the service.
	 */
	private void onPlaybackTick(int ticks) {
		if (ticks  % AppConfig.tickInterval ==0) {
			resumePlayback();
		} else if(ticks < 0) {
			stopMusicService();
		}
	}

	/**
	 * In the foreground the update runs now; in the background it is recorded in pendingUpdate,
	 * which stopYoutubePlayback and the startup ad checks read later.
	 */
	private void resumePlayback() {
		if (!YoutubePlayerActivity.inBackground) {
			SyncHelper.getInstance(context).update(true);
		}else{
			AppConfig.pendingUpdate = true;
		}
	}
	
	public void startMusicService(){
		// The static ServiceMusic.time is set before the service starts, and again in
		// stopMusicService.
		ServiceMusic.time = AppConfig.serviceTime;
		context.startService(new Intent(context, ServiceMusic.class));
		bindMusicService();
		Logger.info("-------Start Service--------");
	}
	
	public void stopMusicService(){
		ServiceMusic.time = AppConfig.serviceTime;
		// Unbinding comes before stopService because a BIND_AUTO_CREATE binding keeps a service
		// alive even after stopService.
		unbindMusicService();
		context.stopService(new Intent(context, ServiceMusic.class));
		Logger.info("-------Stop Service--------");
	}

	/**
	 * Binds activity to service, if service is running.
	 */
	private void bindServiceIfRunning()
	{
		if (ServiceMusic.isRunning())
			bindMusicService();
	}

	/**
	 * Binds activity to service.
	 */
	private void bindMusicService()
	{
		// BIND_AUTO_CREATE creates the service if it is not already running.
		context.bindService(new Intent(context, ServiceMusic.class), 
				serviceConnection,Context.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	/**
	 * Unbinds activity from service.
	 */
	private void unbindMusicService()
	{
		// The flag is cleared before unbinding, so a second call, for example from onDestroy after
		// a tick has stopped the service, does nothing. Any exception from unbindService is
		// swallowed.
		if (serviceBound)
		{
			if (serviceMessenger != null)
			{
				try
				{
					// Code 2 with replyTo is sent before unbinding so the service can drop this
					// client.
					Message msg = Message.obtain(null, 2);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				}
				catch (RemoteException e)
				{
					// messenger was already invalid - there's no one to receive our message
				}
			}
			serviceBound = false;
			try {
				context.unbindService(serviceConnection);
			} catch (Exception e) {
			}
		}
	}

	private void setPanelHeightScreen(){
		// Sizes the top view to the full display height in pixels, as reported by Display.getSize.
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;
		draggablePanel.setTopViewHeight(screenHeight);
	}

	private void setPanelHeightDefault(){
		Resources r = getResources();
		// 200 dp is converted to pixels for the current density; at density 2.0 it gives 400 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				200.0F, 
				r.getDisplayMetrics());

		draggablePanel.setTopViewHeight(px);
	}

	private void onFullScreenBroadcast(String message){
		// Any message other than DATA_FULL_SCREEN, including an unknown one, restores the 200 dp
		// height.
		if(message.equals("com.cylezo.musictube.broadcast.DATA_FULL_SCREEN")){
			setPanelHeightScreen();
		}else{
			setPanelHeightDefault();
		}
	}

	/**
	 * Initializes Draggable listener stuff
	 */
	DraggableListener panelListener = new DraggableListener() {

		@Override
		public void onMinimized() {
			// Keeps panelMaximized in step with the panel and broadcasts the new view state to
			// listeners.
			panelMaximized = false;
			sendViewBroadcast("com.cylezo.musictube.broadcast.DATA_VIEW_MINIMIZE");
		}

		@Override
		public void onMaximized() {

			panelMaximized = true;

			sendViewBroadcast("com.cylezo.musictube.broadcast.DATA_VIEW_MAXIMIZE");
		}

		@Override
		public void onClosedToLeft() {
			// Closing to either side has the same effect: it stops playback through
			// stopYoutubePlayback.
			stopYoutubePlayback();
		}

		@Override
		public void onClosedToRight() {
			stopYoutubePlayback();
		}

	};

	/*
	 * Action when Back Button is Pressed
	 */
	@Override
	public void onBackPressed() {
		handleBackPress();

	}

	/**
	 * Three cases. A maximized panel is minimized. Otherwise, if the "detail" fragment is visible,
	 * the back stack is popped, and nothing happens when the stack is empty. In every remaining
	 * case the exit dialog opens.
	 */
	private void handleBackPress(){
		if(panelMaximized){
			draggablePanel.minimize();
			panelMaximized = false;
		}else{
			Fragment fragment = context.getSupportFragmentManager().findFragmentByTag("detail");
			if(fragment != null && fragment.isVisible()){
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {  
					getSupportFragmentManager().popBackStack();  
				} 
			}else{
			    showExitDialog();
			}
		}
		
	}
	
	private void showExitDialog(){
		String contentTitle = getString(R.string.vn44a900mst_59zq4yuco33q04g9avrbho529g1_8);
		String contentText = getString(R.string.nany25s1mxguykk95wiew2nkfqfbndigqhq8wl9y1);
		
		// The account's exit title and text are used when they are non-empty; an empty value falls
		// back to the string resource.
		String title = accountInfo.getExitTitle().length() > 0 ? 
				accountInfo.getExitTitle() : contentTitle;
		String text = accountInfo.getExitText().length() > 0 ? 
				accountInfo.getExitText() : contentText;
				
		// Confirm, share and cancel map to exitConfirmListener, exitShareListener and
		// exitCancelListener.
		DialogHelper.showConfirmDialog(context,
				   getString(R.string.ruv37ngex9h9l28jpgwdaq3uqa82h3j6e1mrt1jrw),  
				   title, true,
				   getString(R.string.j6hmxexdmr4d6onta2ibm85nnxfpeds_98f7leaw0),
				   text, exitConfirmListener, exitShareListener, exitCancelListener);
	}

	private DialogInterface.OnClickListener shareDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// dialogItems is replaced first, so the tag index read in itemSelectListener points
			// into this same list.
			dialogItems = getNations();
			DialogHelper.showListDialog(context, 
					getString(R.string.lf5f7kzhsle2lxrmq8xnr08m5448rkrbp7s1yfi9i), 
					dialogItems, itemSelectListener);
		}
	};

	private DialogInterface.OnClickListener playlistDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			DialogHelper.dismiss();
			showPlaylistDetail();
		}
	};

	private DialogInterface.OnClickListener playlistDialogSaveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Marks both the nation and the history as changed before the detail screen opens.
			PlaybackSettings.getInstance(context).setNationChanged(true);
			PlaybackSettings.getInstance(context).setHistoryChanged(true);
			DialogHelper.dismiss();
			showPlaylistDetail();
		}
	};

	private DialogInterface.OnClickListener historyDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Loads history items into dialogItems for itemDeleteListener to index.
			dialogItems = getHistoryItems();
			DialogHelper.showListDialog(context, 
					getString(R.string.m_ylaorhdngefyk91biydlv45bfv2_xk51un4a42j), 
					dialogItems, itemDeleteListener);
		}
	};

	private DialogInterface.OnClickListener historyDialogCancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			DialogHelper.dismiss();
			showMyPlaylists();
		}
	};

	private DialogInterface.OnClickListener historyDialogSaveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			PlaybackSettings.getInstance(context).setHistoryChanged(true);
			PlaybackSettings.getInstance(context).setNationChanged(true);
			DialogHelper.dismiss();
			showMyPlaylists();
		}
	};

	private View.OnClickListener itemSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {

			// Each row's tag must be an Integer index into the current dialogItems; a missing tag
			// fails on unboxing.
			int itemIndex = (Integer) view.getTag();

			DialogHelper.dismiss();
			DialogHelper.dismissList();
			// The previous selection is cleared before the chosen item is marked, so at most one
			// item stays selected.
			clearSelection();
			dialogItems.get(itemIndex).setSelected(true);
			PlaybackSettings.getInstance(context).setNation(dialogItems.get(itemIndex));
			// The default-nation flag and the toast shown both depend on whether the chosen value
			// is the default nation.
			if(isDefaultNation(dialogItems.get(itemIndex).getValue())){
				PlaybackSettings.getInstance(context).setDefaultNation(true);
				ToastUtil.showShort(context, R.string.ytm0x4fyyw6yogch6fryd4fhnc260ft2fuvuysf3d);
			}else{
				PlaybackSettings.getInstance(context).setDefaultNation(false);
				ToastUtil.showShort(context, R.string.jqucx0yj69pfxj_ouc126n4mup39lykcwsthifaj8);
			}

			PlaybackSettings.getInstance(context).setNationChanged(true);
			ToastUtil.showLong(context, R.string.t4giq6q6ta2vb3i5n7oo1ibqljq7j7i83j8z95zzx);
		}
	};

	private View.OnClickListener itemDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {

			int itemIndex = (Integer) view.getTag();

			DialogHelper.dismiss();
			DialogHelper.dismissList();
			// Same selection pattern as itemSelectListener, but the chosen item is stored as the
			// history item and only the history is flagged as changed.
			clearSelection();
			dialogItems.get(itemIndex).setSelected(true);
			PlaybackSettings.getInstance(context).setHistoryItem(dialogItems.get(itemIndex));
			PlaybackSettings.getInstance(context).setHistoryChanged(true);
		}
	};

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// After searching and closing the search view, resumePlayback either runs an update or
			// defers it, depending on the background flag.
			search(query);
			closeSearchView();
			
			resumePlayback();
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			loadSuggestions(newText);
			// Returning false leaves SearchView's default handling in place after suggestions are
			// requested.
			return false;
		}
	};

	SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {
		@Override
		public boolean onSuggestionSelect(int position) {
			// Returning false keeps the default behavior for keyboard selection.
			return false;
		}

		@Override
		public boolean onSuggestionClick(int position) {
			Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
			// Reads the "suggest_text_1" column of the clicked row and sets it as the query with
			// submit set to true, which runs onQueryTextSubmit.
			String selected_item = cursor.getString(cursor
					.getColumnIndex("suggest_text_1"));
			searchView.setQuery(selected_item, true);
			return true;
		}
	};

	private DialogInterface.OnClickListener exitShareListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// This resource is the same package name used for the signature lookup in onCreate. It
			// is opened when the account has no share package.
			String defaultValue = context.getString(R.string.hgv4ow7__rrwie209a_ne7pvufk7lynef4wx5sq07);
			String value = accountInfo.getSharePackage().length() > 0 ? accountInfo.getSharePackage() : defaultValue;
			openApp(value);
		}
	};

	private DialogInterface.OnClickListener exitConfirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// With finishOnExit, SyncHelper is released and only this activity finishes. Otherwise
			// cleanUp runs and the whole process is killed.
			if(AppConfig.finishOnExit){
				SyncHelper.getInstance(context).release();
				finish();
			}else{
				cleanUp();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}
	};

	private DialogInterface.OnClickListener exitCancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			DialogHelper.dismiss();
		}

	};

}
