/*
 * Runs the home screen of a diary app. It builds a swipeable pager of feature modules from a saved
 * layout and hosts a sliding side menu whose entries open other screens or dialogs. It also drives
 * cloud backup, restore and reminders. Session, membership and reminder state live in the sf
 * preferences file, and lock settings live in sf_setting. Child-screen results and module
 * callbacks go through handleRequestCode, which notifies every module and decides when
 * readyAutoBackup runs. Network calls run on plain threads that post result codes to Handler
 * fields, and those handlers update dialogs and preferences on the main thread.
 */
package com.daldetec.cherish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CustomeAddModuleListAdapter;
import com.adapter.CustomeListAdapter;
import com.adapter.ViewPagerAdapter;
import com.emoji.FaceConversionUtil;
import com.lorvivan.CustomeItem;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.daldetec.cherish.HomeWatcher.OnHomePressedListener;
import com.daldetec.cherish.MyCallBack.CallBack;
import com.daldetec.cherish.MyModule.MODE;
import com.daldetec.cherish.MyModule.TYPE;
import com.net.MyNetworkUnit;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sql.DButil;
import com.tool.EnUtils;
import com.tool.FileUnit;
import com.tool.MyCouldUnit;
import com.tool.NetTool;
import com.tool.TextUnit;
import com.ui.RotateAnimation;
import com.ui.UnlockView;
import com.ui.dragsortlistview.DragSortListView;
import com.ui.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.ui.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.ui.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgent.EScenarioType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the create buttons and every side-menu entry, dispatching by
 * view id in onClick. It also listens to the pager so that the module on a newly selected page
 * refreshes itself.
 */
public class MainActivity extends MyParentActivity implements
        OnClickListener ,
		ViewPager.OnPageChangeListener{


    /**
     * Request codes sent with startActivityForResult and also reused by the module update
     * callbacks in generateHome. handleRequestCode splits them into codes that trigger a backup
     * check at once and codes that only count toward the change threshold.
     */
    public final static int REQUEST_ADD_DIARY = 6001;
    public final static int REQUEST_VIEW_DIARY = 6002;
    public final static int REQUEST_CALENDAR = 6003;
    public final static int REQUEST_BOOKS = 6004;
    public final static int REQUEST_DAY = 6005;
    public final static int REQUEST_ACCOUNT = 6006;
    public final static int REQUEST_EVENT_CHANGE = 6007;
    public final static int REQUEST_SEARCH = 6008;
    public final static int REQUEST_SORT_BOOK = 6009;
	/**
	 * Used only by the calendar module's update callback, so calendar changes made inside the
	 * module are counted instead of triggering a backup immediately as REQUEST_CALENDAR does.
	 */
	public final static int REQUEST_CALENDAR_OTHER = 60031;

    /**
     * Name of the main preferences file that holds the keys below, except the lock keys, which go
     * to SF_SETTNG_NAME.
     */
    public final static String SF_NAME = "sf_diary";

    /**
     * Session id, copied into MyNetworkUnit.sessionId in onCreate and cleared by myQuit.
     */
    public final static String SF_KEY_SESSION = "_session";

    public final static String SF_KEY_EMAIL = "_user_email";

    public final static String SF_KEY_NICK = "_nick";

    public final static String SF_KEY_USER_NAME = "_user_name";

    /**
     * Stored password form; change_pwd_handler writes it as EnUtils.hashPwd of the new password
     * and the user name, and myQuit clears it.
     */
    public final static String SF_KEY_PWD = "_pwd";

    /**
     * Older expiry value read as an int; showMyDialog and refresh_my_info_handler copy it into
     * SF_KEY_VIP_NEW_VAILD when that long key is still 0.
     */
    public final static String SF_KEY_VIP_VAILD = "_v_vaild";

    /**
     * Membership expiry in seconds since the epoch, stored as a long; every reader multiplies it
     * by 1000 before comparing with System.currentTimeMillis(). The exact value 9999999999 is
     * shown as a lifetime membership.
     */
    public final static String SF_KEY_VIP_NEW_VAILD = "_v_new_vaild";

    /**
     * Membership level as an int; onCreate treats any non-zero value as a member, while
     * showMyDialog treats only values above 0 as opened.
     */
    public final static String SF_KEY_VIP = "_vip";

    public final static String SF_KEY_DEFAULT_BOOK = "_default_book";

    public final static String SF_KEY_DEFAULT_NEW_BOOK = "_default_new_book";

    public final static String SF_KEY_INPUT_MODE = "_input_mode";

    public final static String SF_KEY_AUTO_BACKUP = "_auto_backup";

    public final static String SF_KEY_ACTIVE_REDO_UNDO = "_active_rendo_unod";

    public final static String SF_KEY_AUTOSHOW_INPUT = "_autoshow_input";

    public final static String SF_KEY_DEFAULT_TEXT_FONT = "_default_text_font";

    /**
     * Theme code, 1 or 2; the night-mode entry flips it and handleSlidMenu labels the entry from
     * it.
     */
    public final static String SF_KEY_THEME = "_theme";

    public final static String SF_KEY_VIEW_WEL = "_view_welcome";

    public final static String SF_KEY_DIARY_COVER = "diary_cover";

    public final static String SF_KEY_DIARY_TITLE = "diary_title";

    /**
     * Time in milliseconds of the last successful backup, or of the first launch; backupRemind
     * measures its 5- and 7-day gaps from it, and -1 means it was never set.
     */
    public final static String SF_KEY_BACKUP_DATA = "backup_data";

    public final static String SF_KEY_PAPERS = "_papers";

    public final static String SF_KEY_THEMES = "_themes";

    /**
     * Count of minor changes since the last backup trigger; handleRequestCode increments it and
     * triggers readyAutoBackup at 36.
     */
    public final static String SF_KEY_COUNT_CHANGE = "_count_change";

    public final static String SF_KEY_FIRST_IN_VIEW_DIARY = "_first_in_view_diary";

    public final static String SF_KEY_FIRST_IN_COULD = "_first_in_could";

    public final static String SF_KEY_LOCK_USER = "_lock_user";

    public final static String SF_KEY_TIME_FIND_ACCOUNT = "_time_find_accout";

    public final static String SF_KEY_TIMELINE_COVER_TIP = "timeline_cover_tip";

    public final static String SF_KEY_AUTO_SCROLL_BOTTOM = "_auto_scroll_bottom";

    public final static String SF_KEY_BOOKS_SHOW_AS_LIST = "_book_show_list";

    /**
     * Unsaved draft text; a non-empty value makes onCreate show a toast about it on a later
     * launch.
     */
    public final static String SF_KEY_DRAFT = "_draft";

    public final static String SF_KEY_ACCOUNT_START_DAY = "_account_start_day";

    public final static String SF_KEY_ACCOUNT_FIRST_ADD_PIC = "_account_first_add_pic";

    /**
     * Number of automatic backups completed with the cached cloud credentials; readyAutoBackup
     * fetches fresh credentials once it reaches 48, and autoBackGetOSSHandler resets it to 0.
     */
    public final static String SF_KEY_COULD_BACKUP_PER = "_could_backup_per";

    /**
     * Id of an unfinished purchase; when present, onCreate reopens the pay screen.
     */
    public final static String SF_KEY_MYTRADE_ORDER_ID = "_mytrade_order_id";

    /**
     * Time in milliseconds after which non-members next see the cloud-space toast in
     * checkRemindToast.
     */
    public final static String SF_KEY_REMIND_OPEN_VIP_TOAST_TIME = "_remind_open_vip_toast_time";

    public final static String SF_KEY_REMIND_PROBATION = "_remind_probation";

    /**
     * Time in milliseconds after which showVipRemindRenewDialog may show its renewal toast again.
     */
    public final static String SF_KEY_REMIND_RENEW_VIP_TIME = "_remind_renew_vip_time";

    public final static String SF_KEY_SHOW_WORDS_COUNT = "_show_words_count";

    public final static String SF_KEY_EXPAND_ID_LIST = "_expand_book_id_list";

    public final static String SF_KEY_PROBATION = "_probation";

    /**
     * Largest clock reading seen in onResume; when the device clock reads earlier than this, the
     * stored value is used instead.
     */
    public final static String SF_KEY_LAST_LOCAL_TIME = "last_local_time";

    /**
     * Account creation time in seconds, stored as an int and shown as a date in showMyDialog.
     */
    public final static String SF_KEY_DATA_C = "_data_c";

    public final static String SF_KEY_IS_SEE_LETTER = "_is_see_letter";

    /**
     * Cloud key and secret in the form DataManager.en_os_key and en_os_sk hold; readyAutoBackup
     * passes them through EnUtils.decrypt before use, and several failure codes clear them so the
     * next backup refetches.
     */
    public final static String SF_KEY_COULD_KEY = "_could_key";

    public final static String SF_KEY_COULD_SK = "_could_sk";

    /**
     * Cloud folder name for backups; readyAutoBackup needs it together with the key and secret to
     * skip the credential fetch.
     */
    public final static String SF_KEY_COULD_FOLDER = "_could_folder";

    /**
     * Fallback copy of the home layout JSON, read by decodeCustomeStr only when the database
     * setting is missing.
     */
    public final static String SF_KEY_CUSTOME = "_custome";

    /**
     * Set by the "never" button of the member backup reminder; once true, backupRemind no longer
     * shows that dialog.
     */
    public final static String SF_NEVER_REMIND_ME_BUCKUP = "_remind_me_backup_never";

    /**
     * Set as soon as the non-member pay prompt is shown, so that prompt appears at most once.
     */
    public final static String SF_NEVER_REMIND_ME_PAY = "_remind_me_pay_never";

    /**
     * Set after the first "auto backup needs WIFI" message dialog so it is not shown again.
     */
    public final static String SF_REMIND_AUTOBACKUP_WIFI = "_remind_auto_backup_wifi";

    /**
     * Defaults to true; showVipRemindRenewDialog shows its full dialog while it is true and then
     * sets it to false.
     */
    public final static String SF_REMIND_RENEW_VIP = "_remind_renew_vip";

    public final static String SF_UID = "_uid";

    /**
     * Name of the second preferences file, which holds the "lock" mode (-1 off, 1 number, 2
     * pattern), "num_password" and "nine_password".
     */
    public final static String SF_SETTNG_NAME = "sf_setting";

    public final static String SF_IS_SHOW_NEW_YEAR = "isShow_new_year";

    /**
     * True until a member's first-launch restore flow ends (declined, nothing to restore, or
     * completed); while true, onCreate shows the first-launch prompts instead of the draft toast.
     */
    public final static String SF_IS_FIRST_IN = "diary_first_in";

    public final static String SF_IS_SEE_OLD_USER_LETTER = "diary_see_old_user";

    public final static String SF_IS_RELOGIN = "diary_relogin";


    /**
     * True when the app returns from outside: initial start, the home key, a long press, screen
     * lock, or after onDestroy. onResume runs the launch reminders only while it is true and then
     * clears it, so returning from a child screen does not repeat them.
     */
    public static boolean isFromLauncher = true;
    public static boolean isGetInFromMain = false;
    public static boolean isShowingLock = false;
    /**
     * When true, onResume resets the menu label once and clears the flag.
     */
    public static boolean isNewPay = false;
    
    /**
     * Set in onCreate to the app's private files directory; startAutoBackup copies the database
     * there, and missing-photo recovery also looks there.
     */
    public static String FOLDER_IN_APP_TEMP_PATH ;
    /**
     * Folders on external storage, computed once when the class loads; photos are looked up in
     * FOLDER_PHOTO_PATH before the private temp folder.
     */
    public static final String FOLDER_PATH = Environment.getExternalStorageDirectory().getPath() + "/daldeTec";
    public static final String FOLDER_TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + "/daldeTec/temp";
    public static final String FOLDER_PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + "/daldeTec/photo";
    public static final String FOLDER_COVER_PATH = Environment.getExternalStorageDirectory().getPath() + "/daldeTec/cover";
    public static final String FOLDER_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/daldeTec/cache";
    public static final String FOLDER_ACCOUNT_PIC_PATH = Environment.getExternalStorageDirectory().getPath() + "/daldeTec/accountPics";


    /**
     * Mirrors the membership state: onCreate sets it from SF_KEY_VIP being non-zero, while
     * refresh_my_info_handler sets it only when the server level equals 1.
     */
    public static boolean isVip = false;

    /**
     * Guards against starting a second automatic or manual cloud run while an automatic backup is
     * in progress. startAutoBackup sets it before its thread starts, and it is cleared by the
     * terminal codes of the auto-backup handlers, by a thrown error, and in onCreate and
     * onDestroy.
     */
    private static boolean isAutoBackuping = false;
    /**
     * Set when a returning member accepts the relogin prompt. While it is true, the cloud and
     * recovery dialogs lock down to restoring only. It is cleared when restore completes or finds
     * no backup.
     */
    public static boolean isFirstInVipRecovery = false;


    SharedPreferences sf;
    SharedPreferences sf_setting;

    // slid menu
    SlidingMenu mSlidingMenu;
    TextView tv_my;
    TextView tv_night_mode;
    LinearLayout ln_left_bg;
    ImageView left_bottom;
    RelativeLayout re_tip;
	/**
	 * Step of the guided tip overlay: -1 before it starts, 1 while showing the menu, and 2 for the
	 * page-swipe hint.
	 */
	int tip_step = -1;

    private HomeWatcher mHomeWatcher;
	ProgressDialog mProgressDialog;

	ViewPagerAdapter pagersAdapter;
	JazzyViewPager pagersView;
	Button btn_create;
	Button btn_create_bg;

	/**
	 * Modules in pager order; the list is built in step with the pager's views, so
	 * modules.get(pagersView.getCurrentItem()) is the visible module.
	 */
	ArrayList<MyModule> modules;
	/**
	 * Module instances cached across generateHome calls so a layout change reuses them; the
	 * night-mode switch nulls them so they are rebuilt with the new theme.
	 */
	ModuleAccount myModuleAccount;
	ModuleBooks myModuleBooks;
	ModuleCalendar myModuleCalendar;
	ModuleEvent myModuleEvent;
	ModuleTimeline myModuleTimeline;

	RotateAnimation rotateAnim = null;
	/**
	 * Result of the last cloud check in updateOssInfo_handler; true when the cloud holds a backup,
	 * which enables restore and the usage figures in showCould.
	 */
	boolean isHaveDb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers with MyActivityManager so that myQuit can finish every registered screen at
        // once.
        MyActivityManager.getInstance().pushOneActivity(MainActivity.this);
        sf = getSharedPreferences(SF_NAME , MODE_PRIVATE);
        sf_setting = getSharedPreferences(SF_SETTNG_NAME, MODE_PRIVATE);
        // Restores the saved session into the network unit before any request in this screen is
        // made; a missing session becomes an empty string.
        MyNetworkUnit.sessionId = sf.getString(SF_KEY_SESSION, "");

        if(sf.getInt(SF_KEY_VIP, 0) == 0){
            isVip = false;
        }else{
            isVip = true;
        }

        // The flag is static, so a new instance starts with no backup marked as running.
        isAutoBackuping = false;
        
		// Must be set before any backup copies the database into this folder.
		FOLDER_IN_APP_TEMP_PATH = this.getFilesDir().getPath();
        isGetInFromMain = true;
        ln_left_bg = (LinearLayout)findViewById(R.id.ln_left_bg);
        mSlidingMenu = (SlidingMenu)findViewById(R.id.slidingmenulayout);
        re_tip = (RelativeLayout)findViewById(R.id.re_tip);
        left_bottom = (ImageView)findViewById(R.id.left_bottom);
        left_bottom.setOnClickListener(this);
        // handleSlidMenu assigns tv_my, which onResume and checkRemindToast write to, so it has to
        // run here before the first onResume.
        handleSlidMenu();
        MobclickAgent.setScenarioType(MainActivity.this, EScenarioType.E_UM_NORMAL);

		btn_create = (Button)findViewById(R.id.btn_create);
        btn_create.setOnClickListener(this);

		btn_create_bg = (Button)findViewById(R.id.btn_create_bg);
        btn_create_bg.setOnClickListener(this);

		pagersView = (JazzyViewPager) findViewById(R.id.viewpager_home);
        pagersView.setTransitionEffect(TransitionEffect.Standard);
		pagersView.setOnPageChangeListener(this);
        // generateHome reads sf and fills pagersView, so both must be set before this call.
        generateHome();


        // A failure to create the cloud folder is only logged and does not stop startup.
        try {
            MyCouldUnit.createFolder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Loads the emoji conversion table off the main thread so startup is not blocked.
        new Thread(new Runnable() {
            public void run() {
                FaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();

        // Any home press, long press or screen lock marks the next onResume as a return from
        // outside, so the launch reminders run again.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                isFromLauncher = true;
            }

            @Override
            public void onHomeLongPressed() {
                isFromLauncher = true;
            }

            @Override
            public void onScreenLock() {
                isFromLauncher = true;
            }
        });
        mHomeWatcher.startWatch();

        // First launch: marks the old-user letter as seen and starts the backup-reminder clock
        // now, so backupRemind waits a full 5 or 7 days. Members get the relogin and restore
        // prompt, and non-members get the letter once.
        if(sf.getBoolean(SF_IS_FIRST_IN, true)){
            SharedPreferences.Editor et = sf.edit();
            et.putBoolean(SF_IS_SEE_OLD_USER_LETTER, true);
            et.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
            et.commit();
            if(isVip){
                showVipReloginDialog();
            }else{
                // SF_KEY_IS_SEE_LETTER is written before the letter shows, so the letter never
                // appears twice even if the app closes while it is open.
                if(!sf.getBoolean(SF_KEY_IS_SEE_LETTER, false)){
                    SharedPreferences.Editor ed = sf.edit();
                    ed.putBoolean(SF_KEY_IS_SEE_LETTER, true);
                    ed.commit();
                    showLetter();
                }
            }
        }else{
            // On later launches, a stored non-empty draft produces a reminder toast; a null or
            // empty draft shows nothing.
            String draft = sf.getString(SF_KEY_DRAFT, null);
            if(draft != null && !draft.equals("")){
                Toast.makeText(MainActivity.this, "您有未保存的草稿，新建写日记即可查看 :)", Toast.LENGTH_LONG).show();
            }
        }

        // A saved order id means a purchase was left unfinished, so the pay screen is reopened.
        String tradeOrderId = sf.getString(SF_KEY_MYTRADE_ORDER_ID, null);
        if(TextUnit.checkStringGood(tradeOrderId)){
            startActivity(new Intent(MainActivity.this,PayAcvitity.class));
        }

		try {
			// Defaults to -1 here, so a missing level skips the check. The expiry seconds are
			// scaled to milliseconds before comparing, and a missing expiry (0) counts as already
			// expired.
			int vip = sf.getInt(SF_KEY_VIP, -1);
			if(vip > 0){
				long vip_vaild_time = sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) * 1000;
				if(System.currentTimeMillis() > vip_vaild_time){
					Toast.makeText(this,"会员已到期",Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		long out = Integer.parseInt("04bd8", 16);
		Log.i(" logcat info " , " out is " + out); 
    }

	/**
	 * Rebuilds the pager from the saved layout. Each CustomeItem adds one cached or newly created
	 * module, and its root view is added in the same order. The last item with isEnter set becomes
	 * the starting page. Example: layout [TIMELINE, EVENT(isEnter)] gives pages 0 and 1, and the
	 * pager opens on 1.
	 */
	void generateHome(){
		List<CustomeItem> home_items = decodeCustomeStr();
		ArrayList<View> page_views = new ArrayList<View>();
		modules = new ArrayList<MyModule>();
		int enter_index = 0;
		for (int i = 0; i < home_items.size(); i++) {
			CustomeItem item = home_items.get(i);
			if(item.isEnter()){
				enter_index = i;
			}
			switch (item.getType()) {
			case TIMELINE:
				// Modules are created only on first use, so later rebuilds keep their state. Their
				// update callbacks report changes through handleRequestCode, using a code that
				// tells the other modules what changed.
				if(myModuleTimeline == null){
					myModuleTimeline = new ModuleTimeline(this, MODE.MODULE);
				}
				modules.add(myModuleTimeline);
				page_views.add(myModuleTimeline.rootView);
				break;
			case ACCOUNT:
				if(myModuleAccount == null){
					myModuleAccount = new ModuleAccount(this, MODE.MODULE);
				}
				modules.add(myModuleAccount);
				page_views.add(myModuleAccount.rootView);
				break;
			case BOOK:
				if(myModuleBooks == null){
					myModuleBooks = new ModuleBooks(this, MODE.MODULE);
	                myModuleBooks.setUpdateCallBack(new CallBack(){
	                    @Override
	                    public void callBack() {
	                        // Book changes use REQUEST_BOOKS, so they also trigger an immediate
	                        // backup check.
	                        handleRequestCode(REQUEST_BOOKS);
	                    }});
				}
				modules.add(myModuleBooks);
				page_views.add(myModuleBooks.rootView);
				break;
			case CALENDER:
				if(myModuleCalendar == null){
					myModuleCalendar = new ModuleCalendar(this, MODE.MODULE);
	                myModuleCalendar.setUpdateCallBack(new CallBack(){

	                    @Override
	                    public void callBack() {
	                        // Calendar changes use REQUEST_CALENDAR_OTHER, which counts toward the
	                        // 36-change threshold instead of triggering a backup at once.
	                        handleRequestCode(REQUEST_CALENDAR_OTHER);
	                    }});
				}
				modules.add(myModuleCalendar);
				page_views.add(myModuleCalendar.rootView);
				break;
			case EVENT:
				if(myModuleEvent == null){
					myModuleEvent = new ModuleEvent(this, MODE.MODULE);
					myModuleEvent.setUpdateCallBack(new CallBack(){

						@Override
						public void callBack() {
							// Event changes use REQUEST_EVENT_CHANGE, also a counted code.
							handleRequestCode(REQUEST_EVENT_CHANGE);
							
						}});
				}
				modules.add(myModuleEvent);
				page_views.add(myModuleEvent.rootView);
				break;
			}
		}
		// Clears the previous pages before attaching the new adapter, because cached module views
		// are added again and must not already sit in the pager.
		pagersView.removeAllViews();
		 pagersAdapter = new ViewPagerAdapter(page_views,pagersView);
		pagersView.setAdapter(pagersAdapter);
		
        // Guards against an entry index past the last page by falling back to the first page.
        if(enter_index >= page_views.size()){
        	enter_index = 0;
        }
		// Resets every module view to full opacity, so reused views from an earlier layout are
		// fully visible when shown again.
		for (MyModule m : modules) {
			ViewHelper.setAlpha(m.rootView, 1.0f);
		}
		pagersView.setCurrentItem(enter_index);
	}

	/**
	 * Reads the home layout JSON, first from the database setting "_key_home_custome" and then
	 * from preferences. The format is {"items":[{"name":..., "isEnter":bool}, ...]}. When neither
	 * source gives a usable string, or parsing throws, it returns and saves the default layout:
	 * TIMELINE as the entry page followed by EVENT.
	 */
	ArrayList<CustomeItem> decodeCustomeStr() {
		String str_custome = DButil.getInstance(this).findSettingValue(
				"_key_home_custome");
		if (str_custome == null) {
			str_custome = sf.getString(SF_KEY_CUSTOME, null);
		}
		ArrayList<CustomeItem> list = new ArrayList<CustomeItem>();
		try {
			// TextUnit.checkStringGood decides whether the stored string is worth parsing;
			// otherwise the default layout is used.
			if (TextUnit.checkStringGood(str_custome)) {
				JSONObject jsonObj = new JSONObject(str_custome);
				JSONArray jsonArray = jsonObj.getJSONArray("items");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemJson = jsonArray.getJSONObject(i);
					String name = itemJson.getString("name");
					CustomeItem item = new CustomeItem(name);
					item.setEnter(itemJson.getBoolean("isEnter"));
					list.add(item);
				}
			} else {
				CustomeItem timelineItem = new CustomeItem(TYPE.TIMELINE);
				timelineItem.setEnter(true);
				CustomeItem eventItem = new CustomeItem(TYPE.EVENT);
				list.add(timelineItem);
				list.add(eventItem);
				// Saving the default means the next call finds it in the database instead of
				// rebuilding it.
				saveCustomInfo(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomeItem timelineItem = new CustomeItem(TYPE.TIMELINE);
			timelineItem.setEnter(true);
			CustomeItem eventItem = new CustomeItem(TYPE.EVENT);
			list.add(timelineItem);
			list.add(eventItem);
			saveCustomInfo(list);
		}
		return list;
	}

	/**
	 * Writes the layout in the same JSON shape decodeCustomeStr reads, keeping list order and each
	 * isEnter flag. If building the JSON fails, a null value is stored, so the next decode falls
	 * back to preferences or the default.
	 */
	void saveCustomInfo(List<CustomeItem> list) {
		try {
			JSONObject rootObject = new JSONObject();
			JSONArray array = new JSONArray();
			for (CustomeItem item : list) {
				JSONObject itemObject = new JSONObject();
				itemObject.put("name", item.getName());
				itemObject.put("isEnter", item.isEnter());
				array.put(itemObject);
			}
			rootObject.put("items", array);

			DButil.getInstance(MainActivity.this)
					.addOrUpdateValue("_key_home_custome", rootObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			DButil.getInstance(MainActivity.this).addOrUpdateValue(
					"_key_home_custome", null);
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);


        // The reminders below run only when returning from outside the app, as tracked by
        // isFromLauncher.
        if(isFromLauncher){
            // Lifetime members skip the label update and both reminders. This return also skips
            // the flag reset at the end, so isFromLauncher stays true for them.
            if(sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) == 9999999999l){
                return;
            }

            try {
                // Keeps the largest clock reading seen. Example: stored 2000 and current 1500
                // gives targetT 2000, so winding the device clock back does not move the check
                // below backwards.
                long targetT = System.currentTimeMillis();
                long last_time = sf.getLong(SF_KEY_LAST_LOCAL_TIME, 0);
                if(targetT > last_time){
                    sf.edit().putLong(SF_KEY_LAST_LOCAL_TIME, targetT).commit();
                }else{
                    targetT = last_time;
                }
                if(sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) <= 9999999999l){

                    // A fixed window of epoch milliseconds decides whether the menu entry shows
                    // the promotional label and color or the plain label.
                    if(targetT >= 1518019200000l && targetT <= 1520006400000l){
                        tv_my.setText("个人中心  迎新年会员九折");
                        tv_my.setTextColor(getResources().getColor(R.color.newYearRed));
                    }else{
                        tv_my.setText("个人中心");
                        tv_my.setTextColor(getResources().getColor(R.color.text_color_left_menu));
                    }
                }

            } catch (Exception e) {
            }

            // Backup reminder first, then the membership toast or label, both only on a return
            // from outside.
            backupRemind();

            checkRemindToast();

        }


        try {
            // After a purchase, the promotional or expired label is replaced with the plain one
            // once.
            if(isNewPay){
                isNewPay = false;
                tv_my.setText("个人中心");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared so that coming back from child screens does not repeat the reminders.
        isFromLauncher = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows a reminder after a gap since SF_KEY_BACKUP_DATA. Members past 7 days get a
     * non-cancelable dialog with back-up-now, later and never. Non-members past 5 days get a
     * one-time pay prompt. A stored -1 disables both. Example: last backup at 1,000,000 ms gives a
     * member reminder once now reaches 605,800,000, since 86400000 * 7 = 604,800,000 fits in an
     * int.
     */
    void backupRemind(){
        long last_data = sf.getLong(SF_KEY_BACKUP_DATA, -1);
        if(isVip){
            if(last_data != -1 && System.currentTimeMillis() >= last_data + 86400000 * 7){
                if(!sf.getBoolean(SF_NEVER_REMIND_ME_BUCKUP, false)){
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
                    dialog.setContentView(R.layout.dialog_backup_remind7day);
                    dialog.setCancelable(false);

                    dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {


                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            // Starts the manual cloud flow, which fetches credentials and opens
                            // the cloud dialog.
                            checkVip();
                        }
                    });

                    dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            SharedPreferences.Editor editor = sf.edit();
                            // "Later" restarts the 7-day clock from now without marking a backup.
                            editor.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
                            editor.commit();
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.btn_never).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            SharedPreferences.Editor editor = sf.edit();
                            editor.putBoolean(SF_NEVER_REMIND_ME_BUCKUP, true);
                            editor.commit();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }


        }else{
            if(last_data != -1 && System.currentTimeMillis() >= last_data + 86400000 * 5){
                boolean isNeverShow = sf.getBoolean(SF_NEVER_REMIND_ME_PAY, false);
                if(!isNeverShow){
                    final Dialog dialog_condiser_pay = new Dialog(MainActivity.this, R.style.theme_myDialog);
                    dialog_condiser_pay.setContentView(R.layout.dialog_consider_pay);
                    dialog_condiser_pay.setCancelable(true);
                    dialog_condiser_pay.setCanceledOnTouchOutside(true);
                    dialog_condiser_pay.findViewById(R.id.btn_info).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog_condiser_pay.dismiss();
                            showOfficalVsercionInfo();
                        }
                    });

                    dialog_condiser_pay.findViewById(R.id.btn_go_pay).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog_condiser_pay.dismiss();
                            Intent intent = new Intent(MainActivity.this,PayAcvitity.class);
                            startActivity(intent);
                        }
                    });
                    dialog_condiser_pay.show();
                    // The never-show flag is written as soon as the prompt opens, so it appears at
                    // most once whatever the user picks.
                    SharedPreferences.Editor et = sf.edit();
                    et.putBoolean(SF_NEVER_REMIND_ME_PAY,true);
                    et.commit();
                }
            }
        }
    }
    
    /**
     * For non-members, the first call schedules a cloud-space toast 5 days out (432,000,000 ms).
     * Each later call past that time shows the toast and schedules the next one 5 days ahead. For
     * members, the menu label reflects whether the expiry, in seconds times 1000, has passed.
     */
    void checkRemindToast(){
    	try {
			if(!isVip){
				long toast_time = sf.getLong(SF_KEY_REMIND_OPEN_VIP_TOAST_TIME, -1);
				if(toast_time == -1){
					SharedPreferences.Editor editor = sf.edit();
					editor.putLong(SF_KEY_REMIND_OPEN_VIP_TOAST_TIME, System.currentTimeMillis() + 432000000);
					editor.commit();
				}else{
					if(System.currentTimeMillis() > toast_time){
						Toast.makeText(MainActivity.this, "数据有风险 建议开通云空间~", Toast.LENGTH_LONG).show();
						SharedPreferences.Editor editor = sf.edit();
						editor.putLong(SF_KEY_REMIND_OPEN_VIP_TOAST_TIME, System.currentTimeMillis() + 432000000);
						editor.commit();
					}
				}
			}else{
				long vip_vaild_time = sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) * 1000;
				if(System.currentTimeMillis() > vip_vaild_time){
					tv_my.setText("个人中心  (会员已过期)");
				}else{
					tv_my.setText("个人中心");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    void checkProbationTime(){
        if(sf.getInt(MainActivity.SF_KEY_VIP, 0) == 0){
        }
    }

    /**
     * Non-cancelable notice that the trial has ended. The first button only closes it, and the
     * second opens the pay screen.
     */
    void showProbationOverDialog(){
        final Dialog dialog_probation_over = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_probation_over.setContentView(R.layout.dialog_vip_probation_over);
        dialog_probation_over.setCancelable(false);
        dialog_probation_over.show();

        dialog_probation_over.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_probation_over.dismiss();
            }
        });

        dialog_probation_over.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_probation_over.dismiss();
                startActivity(new Intent(MainActivity.this, PayAcvitity.class));
            }
        });
    }

    /**
     * First-launch prompt for members. Accepting sets isFirstInVipRecovery and starts checkVip,
     * which leads to the locked restore dialog. Declining opens a second confirmation: confirming
     * the decline clears SF_IS_FIRST_IN and closes both dialogs, while going back closes only the
     * confirmation. Until one of these paths clears SF_IS_FIRST_IN, the prompt returns on every
     * launch.
     */
    void showVipReloginDialog(){
        final Dialog dialog_for_old = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_for_old.setContentView(R.layout.dialog_vip_relogin);
        dialog_for_old.setCancelable(false);
        ((Button)dialog_for_old.findViewById(R.id.btn_cancle)).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {

                final Dialog dialog_no_need = new Dialog(MainActivity.this, R.style.theme_myDialog);
                dialog_no_need.setContentView(R.layout.dialog_vip_relogin_no_need_recovery);
                dialog_no_need.setCancelable(false);
                dialog_no_need.show();
                
                dialog_no_need.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor et = sf.edit();
                        et.putBoolean(SF_IS_FIRST_IN, false);
                        et.commit();
                        dialog_no_need.dismiss();
                        dialog_for_old.dismiss();
                    }
                });
                
                dialog_no_need.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_no_need.dismiss();
                    }
                });
            }

        });

        ((Button)dialog_for_old.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                isFirstInVipRecovery = true;
                dialog_for_old.dismiss();
                SharedPreferences.Editor e_could = sf.edit();
                // Marks the cloud first-visit flag as done before the cloud flow opens.
                e_could.putBoolean(SF_KEY_FIRST_IN_COULD, false);
                e_could.commit();
                checkVip();
            }
        });

        dialog_for_old.show();
    }

    /**
     * The first call, while SF_REMIND_RENEW_VIP still has its default true, shows a full dialog,
     * sets the flag to false and schedules the next reminder 10 days out. Later calls show only a
     * toast, at most once per 10 days. 86400000 * 10 = 864,000,000 still fits in an int, and a
     * missing time (-1) is always in the past.
     */
    void showVipRemindRenewDialog(){
        if(!sf.getBoolean(SF_REMIND_RENEW_VIP, true)){
            try {
                if(System.currentTimeMillis() > sf.getLong(SF_KEY_REMIND_RENEW_VIP_TIME, -1)){
                    Toast.makeText(MainActivity.this, "亲，云备份已失效 建议及时续费会员:)", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putLong(SF_KEY_REMIND_RENEW_VIP_TIME, System.currentTimeMillis() + 86400000 * 10);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            SharedPreferences.Editor editor = sf.edit();
            editor.putBoolean(SF_REMIND_RENEW_VIP, false);
            editor.putLong(SF_KEY_REMIND_RENEW_VIP_TIME, System.currentTimeMillis() + 86400000 * 10);
            editor.commit();
            final Dialog dialog_renew = new Dialog(MainActivity.this, R.style.theme_myDialog);
            dialog_renew.setContentView(R.layout.dialog_vip_remind_renew);
            dialog_renew.setCancelable(false);
            dialog_renew.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    dialog_renew.dismiss();
                }
            });

            dialog_renew.findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    dialog_renew.dismiss();
                    startActivity(new Intent(MainActivity.this,PayAcvitity.class));
                }
            });
            dialog_renew.show();
        }
    }

    void showOfficalVsercionInfo(){
    	CommonHelper.showOfficalVsercionInfo(MainActivity.this);
    }

    /**
     * Shown to non-members who already have account entries: the first button opens the export
     * screen, and the second shows the paid-version info.
     */
    void showOutputAccoutn(){
        final Dialog dialog_old_user_account = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_old_user_account.setContentView(R.layout.dialog_old_user_account);
        dialog_old_user_account.setCanceledOnTouchOutside(true);
        dialog_old_user_account.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_old_user_account.dismiss();
                startActivity(new Intent(MainActivity.this, ExportActivity.class));
            }
        });

        dialog_old_user_account.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_old_user_account.dismiss();
                showOfficalVsercionInfo();
            }
        });
        dialog_old_user_account.show();
    }

    void showCouldInfo(){
        final Dialog dialog_could = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_could.setContentView(R.layout.dialog_could_more);
        dialog_could.setCanceledOnTouchOutside(true);
        dialog_could.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                dialog_could.dismiss();
            }
        });
        dialog_could.show();
    }

    /**
     * Welcome letter for new non-members; closing it by any means starts the two-step guided tip.
     */
    void showLetter(){
        final Dialog dialog_letter = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_letter.setContentView(R.layout.dialog_letter);
        dialog_letter.setCanceledOnTouchOutside(true);
		dialog_letter.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				re_tip.setVisibility(View.VISIBLE);
				tip_step = 1;
				actionTip();
			}
		});
        dialog_letter.show();
    }


	/**
	 * Runs the guided tip with delayed posts on the overlay view. Step 1 opens the side menu after
	 * 2 s, closes it after 4 s, then moves to step 2. Step 2 shows the swipe hint and hides the
	 * overlay after 3 s. Any other step value does nothing.
	 */
	void actionTip(){
		if(tip_step == 1){
			re_tip.findViewById(R.id.tv_1).setVisibility(View.VISIBLE);
			re_tip.findViewById(R.id.tv_2).setVisibility(View.GONE);
			((ImageView)re_tip.findViewById(R.id.img_tip)).setImageResource(R.drawable.tip_left_scroller);
			re_tip.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					 mSlidingMenu.toggle();
				}
			}, 2000);
			re_tip.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					 mSlidingMenu.toggle();
					 tip_step++;
					 actionTip();
				}
			}, 4000);
		}else if(tip_step == 2){
			re_tip.findViewById(R.id.tv_2).setVisibility(View.VISIBLE);
			re_tip.findViewById(R.id.tv_1).setVisibility(View.GONE);
			((ImageView)re_tip.findViewById(R.id.img_tip)).setImageResource(R.drawable.tip_right_scroller);
			re_tip.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					re_tip.setVisibility(View.GONE);
					Toast.makeText(MainActivity.this, "enjoy :)", Toast.LENGTH_LONG).show();
				}
			}, 3000);
		}
	}

    /**
     * Closes the database helper and stops the home watcher. It sets isFromLauncher so the next
     * instance runs its launch reminders, and it frees cached images.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DButil.close();
        try {
            mHomeWatcher.stopWatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isFromLauncher = true;
        
        try {
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
        }
        System.gc();
        // Static flag, so it is cleared here to keep a later instance from thinking a backup is
        // still running.
        isAutoBackuping = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the side menu while sliding is enabled; the event is still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && mSlidingMenu.isSlidingEnabled()) {
            mSlidingMenu.toggle();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the first back press of an exit attempt; 0 means none yet.
     */
    private long exitTime = 0;
	@Override
	public void onBackPressed() {
        // Back closes an open side menu first; otherwise the visible module may consume it. If the
        // module does not, two presses within 2000 ms finish the activity. Example: a press at
        // 10,000 ms shows the toast, and a press at 11,500 ms differs by 1,500, so the activity
        // finishes.
        if(mSlidingMenu.isMenuShowing()){
            mSlidingMenu.toggle();
        }else{
        	if(!modules.get(pagersView.getCurrentItem()).onBackPress()){
        		 if (System.currentTimeMillis() - exitTime > 2000) {
                     Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                     exitTime = System.currentTimeMillis();
                 } else {
                     finish();
                 }
        	}
        }
	}
    
    /**
     * Binds every side-menu entry to this activity's onClick and keeps tv_my and tv_night_mode as
     * fields for later label changes.
     */
    void handleSlidMenu() {
        tv_my = (TextView) this.findViewById(R.id.tv_my);
        TextView tv_calendar = (TextView) this.findViewById(R.id.tv_calendar);
        TextView tv_diarybook = (TextView) this.findViewById(R.id.tv_diary);
        TextView tv_memorial = (TextView) this.findViewById(R.id.tv_memorial);
        TextView tv_lock = (TextView) this.findViewById(R.id.tv_lock);
        TextView tv_about = (TextView) this.findViewById(R.id.tv_about);
        
        TextView tv_backup = (TextView) this.findViewById(R.id.tv_backup);
        TextView tv_custom = (TextView) this.findViewById(R.id.tv_custom);
        tv_night_mode = (TextView) this.findViewById(R.id.tv_night_mode);
        TextView tv_search = (TextView) this.findViewById(R.id.tv_search);
        TextView tv_account = (TextView) this.findViewById(R.id.tv_account);

        tv_my.setOnClickListener(this);
        tv_calendar.setOnClickListener(this);
        tv_diarybook.setOnClickListener(this);
        tv_memorial.setOnClickListener(this);
        tv_lock.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_backup.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
        tv_night_mode.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_account.setOnClickListener(this);
        // Theme 1 is the day theme, so the entry offers switching to night, and the other theme
        // offers switching back to day.
        if(sf.getInt(SF_KEY_THEME, 1) == 1){
            tv_night_mode.setText("夜间");
        }else{
            tv_night_mode.setText("日间");
        }


    }
    
    /**
     * The create buttons delegate to whichever module is on the current page.
     */
    void createStuff(){
    	modules.get(pagersView.getCurrentItem()).createStuff();
    }

    /**
     * Manual cloud entry point. It does nothing while an automatic backup runs; otherwise it shows
     * the blocking progress dialog and fetches cloud credentials on a thread. The getOss return
     * value becomes msg.what for getOSSHandler, which dismisses the progress dialog or continues
     * to the cloud check.
     */
    void checkVip(){
        if(!isAutoBackuping){
            showProgressDialog();
            new Thread(new Runnable() {
                public void run() {
                    getOSSHandler.sendEmptyMessage(new MyNetworkUnit().getOss());
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_bg:
            	createStuff();
                break;
            case R.id.btn_create:
            	createStuff();
                break;
            case R.id.tv_my:
                showMyDialog();
                break;
            case R.id.tv_calendar:
                startActivityForResult(new Intent(this, CalendarActivity.class),REQUEST_CALENDAR);
                break;
            case R.id.tv_diary:
                startActivityForResult(new Intent(this, BooksActivity.class),REQUEST_BOOKS);
                break;
            case R.id.tv_memorial:
                startActivityForResult(new Intent(this, MemorialActivity.class),REQUEST_DAY);
                break;
            case R.id.tv_account:
                // The account count matters only for non-members, to choose between the export
                // offer and the paid-version info.
                int accountSize = DButil.getInstance(this).fetchAllAccountEntiy().size();
                // Any positive result from validateVIPForFeature opens accounting, so expired
                // members (result 2) still get in here, unlike the custom-layout entry.
                if(CommonHelper.validateVIPForFeature(MainActivity.this) > 0){
                    Intent intent3 = new Intent(this, AccountActivity.class);
                    startActivityForResult(intent3,REQUEST_ACCOUNT);
                }else{
                   if(accountSize > 0){
                       showOutputAccoutn();
                   }else{
                   	showOfficalVsercionInfo();
                   	Toast.makeText(this, "亲，小爱会员专享记账功能哦~", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.tv_lock:
                showLockDialog();
                break;
            case R.id.tv_backup:
                // Manual backup needs membership and mounted external storage, and is refused with
                // a toast while an automatic backup is running.
                if(!isAutoBackuping){
                    if(isVip){
                        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            Toast.makeText(MainActivity.this,"本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                        }else{
                            checkVip();
                        }
                    }else{
                        showNoCouldDialog();
                    }
                }else{
                    Toast.makeText(MainActivity.this, "正在自动云备份,请查看通知栏信息~", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_night_mode:
                SharedPreferences.Editor editor = sf.edit();
                // Flips between themes 1 and 2 based on the theme currently applied, then
                // reinitialises ThemeManager so onCreate applies the new one.
                if(ThemeManager.THEME_CODE == 1){
                    editor.putInt(SF_KEY_THEME, 2);
                    editor.commit();
                }else{
                    editor.putInt(SF_KEY_THEME, 1);
                    editor.commit();
                }
                ThemeManager.init(MainActivity.this);
                // Dropping the cached modules makes generateHome build them again under the new
                // theme.
                myModuleTimeline = null;
                myModuleBooks = null;
                myModuleEvent = null;
                myModuleCalendar = null;
                myModuleAccount = null;
                // onCreate is run again on this same instance to apply the theme and rebuild every
                // view. The pending tip, letter and draft checks in it run again too. It starts a new
                // home watcher, so the current one stops first.
                mHomeWatcher.stopWatch();
                onCreate(null);
                break;
            case R.id.tv_custom:
                // validateVIPForFeature: 1 means active membership, 2 means expired, and any other
                // value means no membership.
                int vip = CommonHelper.validateVIPForFeature(MainActivity.this);
                if(vip == 1){
                    showCustomDialog();
                }else if(vip == 2){
                    Toast.makeText(this, "会员已到期,可在个人中心续费激活专享功能~", Toast.LENGTH_LONG).show();
                }else{
                    showNoCustomDialog();
                }
                break;
            case R.id.tv_search:
                 startActivityForResult(new Intent(this, SearchActivity.class),REQUEST_SEARCH);
            	break;
            case R.id.tv_about:
                 startActivity(new Intent(this, AboutActivity.class));
            	break;
            case R.id.left_bottom:
                Toast.makeText(MainActivity.this, "喵~", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    
    /**
     * Last notification built for backup status; both notification helpers overwrite it.
     */
    Notification backUpNotification;
    /**
     * Cancels and reposts the backup notification under id 10086, the id every backup notification
     * in this class uses, so only one is shown at a time.
     */
    void sendAutoBackupNotifi(){
        backUpNotification = null;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(10086);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.this);
        mBuilder.setContentTitle("自动备份")
                .setContentText("小爱努力云备份中")
                .setTicker("开始自动云备份")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_LOW).setSmallIcon(R.drawable.ic_launcher);

        backUpNotification = mBuilder.build();
        backUpNotification.flags = Notification.FLAG_ONGOING_EVENT;
        backUpNotification.flags = Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(10086, backUpNotification);
    }

    /**
     * Entry point for automatic backup. It needs an active member, no backup running and mounted
     * storage. On network type 1, an expired membership only notifies and reminds about renewal.
     * Otherwise it starts directly when cached credentials exist and fewer than 48 backups have
     * used them, or it refetches credentials through autoBackGetOSSHandler. Network types -1 and 0
     * only post the "needs WIFI" notice, and any other type does nothing.
     */
    public void readyAutoBackup(){
        if(isVip && !isAutoBackuping){
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                Toast.makeText(MainActivity.this,"自动备份失败 请在系统设置开启app的存储权限", Toast.LENGTH_LONG).show();

            }else{
                int netCode = NetTool.getAPNType(this);
                int auto_backup = sf.getInt(SF_KEY_AUTO_BACKUP, 0);
                System.out.println(" netcode ---> " + netCode);
                if(netCode == 1){
                    String o_key = sf.getString(SF_KEY_COULD_KEY, null);
                    String o_sk = sf.getString(SF_KEY_COULD_SK, null);
                    String o_folder = sf.getString(SF_KEY_COULD_FOLDER, null);
                    long vip_vaild_time = sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) * 1000;
                    int auto_backupcount = sf.getInt(SF_KEY_COULD_BACKUP_PER,0);
                    // The stored seconds are scaled to milliseconds first, and a missing expiry
                    // (0) is treated as expired.
                    if(vip_vaild_time < System.currentTimeMillis()){
                        sendNotifiWithMessage("云备份已失效，亲，你的会员已过期,建议及时续费 :)");
                        showVipRemindRenewDialog();
                    }else{
                        if(o_key != null && o_sk != null && auto_backupcount < 48
                                && o_folder != null){
                            // MyCouldUnit takes its credentials from these static DataManager
                            // fields, so they must be filled before startAutoBackup.
                            DataManager.ky = EnUtils.decrypt(o_key);
                            DataManager.sk = EnUtils.decrypt(o_sk);
                            DataManager.could_folder = o_folder;
                            startAutoBackup();
                        }else{
                            new Thread(new Runnable() {
                                public void run() {
                                    autoBackGetOSSHandler.sendEmptyMessage(new MyNetworkUnit().getOss());
                                }
                            }).start();
                        }
                    }
                }else if(netCode == -1 || netCode == 0){
                    sendNotifiWithMessage("自动备份失效 需要WIFI网络");
                	// The long explanation dialog shows only once; later attempts off WIFI post
                	// only the notification.
                	if(!sf.getBoolean(SF_REMIND_AUTOBACKUP_WIFI, false)){
                		 CommonHelper.showMsgDialog(MainActivity.this, "小爱温馨提示：亲，自动备份仅在WIFI网络下生效（考虑到手机流量），如需在移动网络下备份，可在侧栏【云空间】手动备份。此特性不再提醒，请留意通知栏的备份状态消息，确保及时地备份 :)");
                		 sf.edit().putBoolean(SF_REMIND_AUTOBACKUP_WIFI, true).commit();
                	}
                    // The notice is removed 5 s later, using btn_create only as a handle for the
                    // delayed post.
                    btn_create.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(10086);
                        }
                    }, 5000);
                }
            }
        }
    }

    /**
     * Posts msg under id 10086, replacing any earlier backup notification; it is removed when
     * tapped. Errors while building or posting are only logged.
     */
    void sendNotifiWithMessage(String msg){
    	try {
    		 NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.this);
    		        mBuilder.setContentTitle("爱日记")
    		                .setContentText(msg)
    		                .setTicker(msg)
    		                .setWhen(System.currentTimeMillis())
    		                .setPriority(Notification.PRIORITY_LOW)
    		                .setAutoCancel(true)
    		        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
    		        .setSmallIcon(R.drawable.ic_notifi_small);

    		        backUpNotification = mBuilder.build();
    		        backUpNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    		        mNotificationManager.notify(10086, backUpNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Result of the credential fetch for automatic backup, with the getOss code in msg.what. Any
     * code except -1 first saves the DataManager values and resets the per-credential count to 0.
     * Code 1 starts the backup; every other code clears isAutoBackuping. -1001, -1000 and 90007
     * also clear the stored credentials so the next attempt refetches, and -200 logs the user out.
     */
    Handler autoBackGetOSSHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if(code != -1){
                SharedPreferences.Editor ee = sf.edit();
                ee.putInt(SF_KEY_VIP, DataManager.vip);
                ee.putInt(SF_KEY_COULD_BACKUP_PER, 0);
                ee.putLong(SF_KEY_VIP_NEW_VAILD, DataManager.vip_vaild);
                ee.putString(SF_KEY_COULD_KEY, DataManager.en_os_key);
                ee.putString(SF_KEY_COULD_SK, DataManager.en_os_sk);
                ee.putString(SF_KEY_COULD_FOLDER, DataManager.could_folder);
                ee.commit();
            }

            if(code == 1){
                System.out.println(" ===== 自动备份联网验证成功 ");
                startAutoBackup();
            }else{
                isAutoBackuping = false;
                if(code == -1){
                    sendNotifiWithMessage("自动备份失败 网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试");
                }else if(code == -1001){
                    sendNotifiWithMessage("自动备份失败 云空间正在升级,暂时不能备份 :)");
                    SharedPreferences.Editor ed = sf.edit();
                    ed.putString(SF_KEY_COULD_KEY,null);
                    ed.putString(SF_KEY_COULD_SK,null);
                    ed.commit();
                }else if(code == -1000){
                    sendNotifiWithMessage("自动备份失败 云空间已升级，请下载最新的版本 :)");
                    SharedPreferences.Editor ed = sf.edit();
                    ed.putString(SF_KEY_COULD_KEY,null);
                    ed.putString(SF_KEY_COULD_SK,null);
                    ed.commit();
                }else if(code == 90006){
                }else if(code == 90007){
                    sendNotifiWithMessage("自动备份失败 您的皇冠会员已到期,请到个人中心续费 :)");
                    SharedPreferences.Editor ed = sf.edit();
                    ed.putString(SF_KEY_COULD_KEY,null);
                    ed.putString(SF_KEY_COULD_SK,null);
                    ed.putString(SF_KEY_COULD_FOLDER, null);
                    ed.commit();
                }else if(code == -200){
                    myQuit();
                }
            }
        }
    };

    /**
     * Sets the running flag on the main thread before the worker starts, so a second trigger is
     * refused. The worker copies my.db to temp.db in the private folder and uploads with
     * goBackup(true), whose results go to autoBackupHandler. A thrown error notifies and clears
     * the flag.
     */
    void startAutoBackup(){
        isAutoBackuping = true;
        sendNotifiWithMessage("小爱正在努力备份~");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUnit.copyFile(getDatabasePath("my.db").getPath(), FOLDER_IN_APP_TEMP_PATH+ "/temp.db");
                    new MyCouldUnit(MainActivity.this, autoBackupHandler).goBackup(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendNotifiWithMessage("自动备份失败 未知错误");
                    isAutoBackuping = false;
                }
            }
        }).start();
    }
    
    /**
     * Clears the session, password, user id and cloud credentials. It then finishes every
     * registered activity, opens the login screen and shows the relogin message.
     */
    void myQuit() {
    	SharedPreferences sf = getSharedPreferences(SF_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = sf.edit();
    	editor.putString(SF_KEY_SESSION, null);
    	editor.putString(SF_KEY_PWD, null);
    	editor.putInt(SF_UID, -1);
    	editor.putString(SF_KEY_COULD_KEY, null);
    	editor.putString(SF_KEY_COULD_SK, null);
    	editor.putString(SF_KEY_COULD_FOLDER, null);
    	editor.commit();
        MyActivityManager.getInstance().finishAllActivity();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        Toast.makeText(MainActivity.this, getResources().getString(R.string.reLogin),Toast.LENGTH_LONG ).show();
    }

    /**
     * Results of goBackup for automatic backup, read from msg.arg1. -3, -1 and -11 notify and
     * clear the running flag. Code 2 also records the backup time, adds one to the per-credential
     * count toward 48, and removes the notification after 5 s. Other arg1 values are ignored and
     * leave the flag set.
     */
    Handler autoBackupHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1){
                case -3:
                    isAutoBackuping = false;
                    sendNotifiWithMessage("自动备份失败 你的云端数据已超过上限");
                    break;
                case -1:
                    isAutoBackuping = false;
                    sendNotifiWithMessage("自动备份失败 请确保网络通畅或进行手动备份");
                    break;
                case -11:
                    isAutoBackuping = false;
                    sendNotifiWithMessage("自动备份失败 请调整手机时间为北京时间");
                    break;
                case 2:
                    isAutoBackuping = false;
                    sendNotifiWithMessage("自动备份完成");
                    int backup_count = sf.getInt(SF_KEY_COULD_BACKUP_PER, 0) + 1;
                    SharedPreferences.Editor ed = sf.edit();
                    ed.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
                    ed.putInt(SF_KEY_COULD_BACKUP_PER, backup_count);
                    ed.commit();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(10086);
                        }
                    },5000);
                    break;
            }
        }
    };

    /**
     * Pattern setup in three states. 3 checks the old pattern, then moves to 2. 2 takes a new
     * pattern into tempPattern, then moves to 1. 1 compares the repeat: a match saves the pattern
     * with lock mode 2 and closes, and a mismatch returns to 2. A pattern is the nine array values
     * concatenated; for example [1,2,3,6,9,0,0,0,0] gives "123690000".
     */
    void showNineUnlockDialog(int type){

        NineUnlockState = type;

        final Dialog nine_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        nine_dialog.setCanceledOnTouchOutside(true);
        nine_dialog.setContentView(R.layout.dialog_nine_lock);
        nine_dialog.show();
        
        final TextView tv_tip = (TextView)nine_dialog.findViewById(R.id.tv_tip);
        if(NineUnlockState == 3){
        	tv_tip.setText("请输入旧的图形");
        }else if(NineUnlockState == 2){
        	tv_tip.setText("请输入新的图形");
        }

        
        // The drawing area is the unlock width minus four dialog paddings.
        int padding_width =  getResources().getDimensionPixelSize(R.dimen.dialog_padding_width) * 4;
        UnlockView myUnlockView = (UnlockView)nine_dialog.findViewById(R.id.unlockView);
        myUnlockView.setSize(getResources().getDimensionPixelSize(R.dimen.unlock_width) - padding_width, 0);
        myUnlockView.setOnFinishDrawUnclockPattern(new UnlockView.OnFinishDrawUnclockPattern() {
            @Override
            public void onFinishDraw(int[] pattern) {
            	String input =""+pattern[0]+pattern[1]+pattern[2]+pattern[3]+pattern[4]+pattern[5]+pattern[6]+pattern[7]+pattern[8];
            	 if(NineUnlockState == 3 ){
                	 String old_p = sf_setting.getString("nine_password", null);
                	 if(old_p.equals(input)){
                		 NineUnlockState = 2;
                		 tv_tip.setText("请输入新的图形");
                		 Toast.makeText(MainActivity.this, "请输入新的图形", Toast.LENGTH_SHORT).show();
                	 }else{
                		 Toast.makeText(MainActivity.this, "图形错误", Toast.LENGTH_SHORT).show();
                	 }
                 }else if(NineUnlockState == 2){
                	 tempPattern = input;
                	 NineUnlockState = 1;
                	 tv_tip.setText("请再次输入新的图形");
                	 Toast.makeText(MainActivity.this, "再输一次", Toast.LENGTH_SHORT).show();
                 }else if(NineUnlockState == 1){
                	 if(tempPattern.equals(input)){
                		 SharedPreferences.Editor editor = sf_setting.edit();
                		 editor.putInt("lock", 2);
                		 editor.putString("nine_password", input);
                		 editor.commit();
                		 Toast.makeText(MainActivity.this, "九宫格已开启", Toast.LENGTH_SHORT).show();
                		 nine_dialog.dismiss();
                	 }else{
                		 NineUnlockState = 2;
                		 tv_tip.setText("请输入新的图形");
                		 Toast.makeText(MainActivity.this, "两次输入的图形不同", Toast.LENGTH_SHORT).show();
                	 }
                 }
            }
        });
    }
    
    /**
     * 密码锁
     */
    String tempPattern;
	/**
	 * Current state of showNineUnlockDialog: 3 verify old, 2 enter new, 1 confirm new.
	 */
	int NineUnlockState;
    /**
     * Lock settings. The radio group shows the current mode (-1 off, 1 number, 2 pattern). Picking
     * a mode with no stored secret opens its setup dialog instead of writing the mode, and the
     * setup dialog writes the mode only on success. The change button opens the change flow for
     * the current mode and does nothing when the lock is off.
     */
    void showLockDialog(){
        final Dialog password_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        password_dialog.setCanceledOnTouchOutside(true);
        password_dialog.setContentView(R.layout.dialog_lock_password);
        password_dialog.show();

        int lock = sf_setting.getInt("lock", -1);

        // The initial radio state is set before the change listener is attached, so restoring it
        // does not write anything.
        switch (lock) {
            case -1:
                ((RadioButton)password_dialog.findViewById(R.id.rb_close)).setChecked(true);
                break;
            case 1:
                ((RadioButton)password_dialog.findViewById(R.id.rb_num)).setChecked(true);
                break;
            case 2:
                ((RadioButton)password_dialog.findViewById(R.id.rb_nine)).setChecked(true);
                break;
        }

        // One editor is shared by all radio changes; each change commits right away.
        final SharedPreferences.Editor editor = sf_setting.edit();
        ((RadioGroup)password_dialog.findViewById(R.id.password_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                switch (id) {
                    case R.id.rb_close:
                        editor.putInt("lock",-1);
                        editor.commit();
                        break;
                    case R.id.rb_num:
                        String num_password = sf_setting.getString("num_password", null);
                        if(num_password == null){
                            showNewPasswordDialog();
                            password_dialog.dismiss();
                        }else{
                            editor.putInt("lock",1);
                            editor.commit();
                        }
                        break;
                    case R.id.rb_nine:
                        String nine_password = sf_setting.getString("nine_password", null);
                        if(nine_password == null){
                        	showNineUnlockDialog(2);
                            password_dialog.dismiss();
                        }else{
                            editor.putInt("lock",2);
                            editor.commit();
                        }
                        break;
                }
            }
        });


        Button btn_change_password = (Button)password_dialog.findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                int lock = sf_setting.getInt("lock", -1);

                switch (lock) {
                    case 1:
                        String num_password = sf_setting.getString("num_password", null);
                        password_dialog.dismiss();
                        if(num_password == null){
                            showNewPasswordDialog();
                        }else{
                        	showChangePassword();
                        }
                        break;
                    case 2:
                        password_dialog.dismiss();
                        String nine_password = sf_setting.getString("nine_password", null);
                        if(nine_password == null){
                        	showNineUnlockDialog(2);
                        }else{
                            showNineUnlockDialog(3);
                        }
                        break;
                }

            }
        });
    }
    
    /**
     * Creates a number lock. The first entry must have at least 4 characters and equal the second.
     * On success it stores the password and sets lock mode 1. Errors are checked in order: empty,
     * shorter than 4, then mismatch.
     */
    void showNewPasswordDialog(){
        final Dialog new_password_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        new_password_dialog.setCanceledOnTouchOutside(true);
        new_password_dialog.setContentView(R.layout.dialog_new_password);
        new_password_dialog.show();

        final EditText et_1 = (EditText) new_password_dialog.findViewById(R.id.et_1);
        final EditText et_2 = (EditText) new_password_dialog.findViewById(R.id.et_2);
        Button btn_ok = (Button) new_password_dialog.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) new_password_dialog.findViewById(R.id.btn_cancle);

        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new_password_dialog.dismiss();
            }
        });


        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(et_1.getText().toString().length() >= 4
                        && et_1.getText().toString().equals(et_2.getText().toString())){
                    SharedPreferences.Editor editor =sf_setting.edit();
                    editor.putInt("lock" , 1);
                    editor.putString("num_password", et_1.getText().toString());
                    editor.commit();
                    new_password_dialog.dismiss();
                    Toast.makeText(MainActivity.this, "密码锁已开启", Toast.LENGTH_SHORT).show();
                }else{
                    if(et_1.getText().toString().length() == 0){
                        Toast.makeText(MainActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    }else if(et_1.getText().toString().length() < 4){
                        Toast.makeText(MainActivity.this, "密码至少为4位", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(MainActivity.this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    
    /**
     * Changes the number lock. The stored password is read once when the dialog opens, the old
     * entry must equal it, the new one needs at least 4 characters, and both new entries must
     * match. The lock mode is left unchanged.
     */
    void showChangePassword(){
        final Dialog change_password_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        change_password_dialog.setCanceledOnTouchOutside(true);
        change_password_dialog.setContentView(R.layout.dialog_change_password);
        change_password_dialog.show();

        final EditText et_old = (EditText) change_password_dialog.findViewById(R.id.et_old);
        final EditText et_1 = (EditText) change_password_dialog.findViewById(R.id.et_1);
        final EditText et_2 = (EditText) change_password_dialog.findViewById(R.id.et_2);
        Button btn_ok = (Button) change_password_dialog.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) change_password_dialog.findViewById(R.id.btn_cancle);

        final String password  = sf_setting.getString("num_password", null);

        btn_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                change_password_dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!et_old.getText().toString().equals(password)){
                    Toast.makeText(MainActivity.this, "原密码错误", Toast.LENGTH_SHORT).show();
                }else if(et_1.getText().toString().length() < 4){
                    Toast.makeText(MainActivity.this, "密码至少为4位", Toast.LENGTH_SHORT).show();
                }else{
                    if(et_1.getText().toString().equals(et_2.getText().toString())){
                        SharedPreferences.Editor editor = sf_setting.edit();
                        editor.putString("num_password", et_1.getText().toString());
                        editor.commit();
                        change_password_dialog.dismiss();
                        Toast.makeText(MainActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(MainActivity.this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Kept as a field so change_pwd_handler can read the new password from it and dismiss it.
     */
    Dialog change_pwd_dialog;
    /**
     * Account dialog showing user name, nickname, creation date and membership. It is kept in
     * temp_my_dialog so refresh_my_info_handler can update it after the title is tapped. A level
     * of 0 shows not opened. Positive levels show a date, a lifetime label for 9999999999, or an
     * expired state when expiry * 1000 is in the past; negative levels leave those fields as laid
     * out.
     */
    void showMyDialog() {
        final Dialog my_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        my_dialog.setCanceledOnTouchOutside(true);
        my_dialog.setContentView(R.layout.dialog_my);
        my_dialog.show();

        temp_my_dialog = my_dialog;

        TextView tv_userName = (TextView) my_dialog.findViewById(R.id.tv_user_name);
        TextView tv_nick = (TextView) my_dialog.findViewById(R.id.tv_nick);
        TextView tv_vip = (TextView) my_dialog.findViewById(R.id.tv_vip);
        TextView tv_vip_vaild = (TextView) my_dialog.findViewById(R.id.tv_vip_vaild);
        TextView tv_c_time = (TextView) my_dialog.findViewById(R.id.tv_c_time);

        if(!isVip){
        	((ImageView)my_dialog.findViewById(R.id.img_crown)).setVisibility(View.GONE);
        }
        
        tv_userName.setText(sf.getString(SF_KEY_USER_NAME, ""));
        tv_nick.setText(sf.getString(SF_KEY_NICK, ""));
        // The int seconds times 1000l is computed as a long; an int product would overflow for any
        // real timestamp.
        tv_c_time.setText(TextUnit.getTimeStrYYMMDD(sf.getInt(SF_KEY_DATA_C, 0) * 1000l));
        int vip = sf.getInt(SF_KEY_VIP, 0);
        if (vip == 0) {
            tv_vip.setText("未开通");
            tv_vip.setTextColor(getResources().getColor(R.color.text_tips_red));
            tv_vip_vaild.setText("未开通");
            tv_vip_vaild.setTextColor(getResources().getColor(R.color.text_tips_red));
        } else if (vip > 0) {
            tv_vip.setText("已开通");

            // Migrates an older int expiry into the long key when the long key is still 0.
            if (sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) == 0) {
                SharedPreferences.Editor editor = sf.edit();
                editor.putLong(MainActivity.SF_KEY_VIP_NEW_VAILD,
                        sf.getInt(MainActivity.SF_KEY_VIP_VAILD, 0));
                editor.commit();
            }

            if (sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) == 9999999999l) {
                tv_vip_vaild.setText("终身荣誉会员");
            } else {
                if (sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) * 1000 < System.currentTimeMillis()) {
                    tv_vip.setText("已到期");
                    tv_vip.setTextColor(getResources().getColor(R.color.text_tips_red));
                    tv_vip_vaild.setTextColor(getResources().getColor(R.color.text_tips_red));
                }
                tv_vip_vaild.setText(TextUnit.getTimeStrYYMMDD(sf.getLong(
                        MainActivity.SF_KEY_VIP_NEW_VAILD, 0) * 1000));
            }

        }
        TextView tv_pwd = (TextView) my_dialog.findViewById(R.id.tv_pwd);
        tv_pwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                my_dialog.dismiss();
                showChangeMyPwdDialog();
            }
        });

        ((Button) my_dialog.findViewById(R.id.btn_view_vip))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showOfficalVsercionInfo();
                    }
                });

        ((Button) my_dialog.findViewById(R.id.btn_vip))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Lifetime members get a toast instead of the pay screen.
                        if (sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) >= 9999999999l) {
                            Toast.makeText(MainActivity.this, "已是永久会员~", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            my_dialog.dismiss();
                            startActivity(new Intent(MainActivity.this, PayAcvitity.class));
                        }
                    }
                });

        // Tapping the title refreshes membership from the server through refresh_my_info_handler.
        my_dialog.findViewById(R.id.tv_title).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showProgressDialog();
                        new Thread(new Runnable() {
                            public void run() {
                                refresh_my_info_handler.sendEmptyMessage(new MyNetworkUnit().getOss());
                            }
                        }).start();
                    }
                });

        try {
            long targetT = System.currentTimeMillis();
            long last_time = sf.getLong(SF_KEY_LAST_LOCAL_TIME, 0);
            // Same clock guard as onResume, but read-only here: the largest stored time wins over
            // an earlier device clock.
            if(targetT < last_time){
                targetT = last_time;
            }

            if(sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) <= 9999999999l){

                if(targetT >= 1518019200000l && targetT <= 1520006400000l){
                    ((Button) my_dialog.findViewById(R.id.btn_vip)).setText("会员9折迎新年");
                    ((Button) my_dialog.findViewById(R.id.btn_vip)).setTextColor(getResources().getColor(R.color.newYearRed));
                }
            }



        } catch (Exception e) {
        }

    }

    /**
     * Changes the account password on the server. All three fields must be filled, the new
     * password must be 6 to 18 characters and the two entries must match. The request then runs on
     * a thread and its result code goes to change_pwd_handler.
     */
    void showChangeMyPwdDialog() {
        change_pwd_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        change_pwd_dialog.setCanceledOnTouchOutside(true);
        change_pwd_dialog.setContentView(R.layout.dialog_change_my_pwd);
        change_pwd_dialog.show();

        final EditText et_old = (EditText) change_pwd_dialog.findViewById(R.id.et_old);
        final EditText et_1 = (EditText) change_pwd_dialog.findViewById(R.id.et_1);
        final EditText et_2 = (EditText) change_pwd_dialog.findViewById(R.id.et_2);
        Button btn_ok = (Button) change_pwd_dialog.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) change_pwd_dialog.findViewById(R.id.btn_cancle);

        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change_pwd_dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (et_old.getText().toString().length() == 0) {
                    Toast.makeText(MainActivity.this, "请输入旧密码", Toast.LENGTH_LONG).show();
                } else if (et_1.getText().toString().length() == 0) {
                    Toast.makeText(MainActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
                } else if (et_2.getText().toString().length() == 0) {
                    Toast.makeText(MainActivity.this, "请确认新密码", Toast.LENGTH_LONG).show();
                } else {
                    if (et_1.getText().toString().length() < 6 || et_1.getText().toString().length() > 18) {
                        Toast.makeText(MainActivity.this, "新密码必须为 6-18位数", Toast.LENGTH_LONG).show();
                    } else {
                        if (et_1.getText().toString().equals(et_2.getText().toString())) {
                            showProgressDialog();
                            new Thread(new Runnable() {
                                public void run() {

                                    MyNetworkUnit myNetworkUnit = new MyNetworkUnit();
                                    // The new password is trimmed for the request, while the 6-18
                                    // length check above uses the untrimmed text.
                                    int code = myNetworkUnit.changePwd(sf.getString(SF_KEY_USER_NAME, ""), et_old.getText().toString(), et_1.getText().toString().trim());

                                    change_pwd_handler.sendEmptyMessage(code);
                                }
                            }).start();
                        } else {
                            Toast.makeText(MainActivity.this, "两次输入的新密码不同", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Handles only RESULT_OK. The timeline module gets the raw result whatever the request, then
     * handleRequestCode notifies all modules and may back up, and finally the visible module
     * refreshes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	System.out.println(" main onActivityResult ," + requestCode+"|"+ resultCode);
    	if(resultCode == RESULT_OK){
    		 if (myModuleTimeline != null) {
    		        myModuleTimeline.handleOnResult(requestCode, resultCode, data);
			}
    		 
    		 handleRequestCode(requestCode);
    		 modules.get(pagersView.getCurrentItem()).updateByState();
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    /**
     * Every module decides from the code whether it must update. Diary, book, calendar and search
     * results call readyAutoBackup at once and reset the change count. Account, event,
     * memorial-day and in-module calendar changes add one to the count and call readyAutoBackup
     * when it reaches 36. Example: a stored 35 plus an event change gives 36, so a backup check
     * runs and 0 is stored. Other codes only reach the modules.
     */
    void handleRequestCode(int requestCode){
		for(MyModule m : modules){
			m.checkNeedUpdateByRequestCode(requestCode);
		}
		if(requestCode == REQUEST_ADD_DIARY ||
				requestCode == REQUEST_VIEW_DIARY || requestCode == REQUEST_BOOKS
			|| requestCode == REQUEST_CALENDAR || requestCode == REQUEST_SEARCH){
				// The count resets even when readyAutoBackup does nothing, for example for
				// non-members or while a backup runs.
				readyAutoBackup();
				SharedPreferences.Editor editor = sf.edit();
				editor.putInt(MainActivity.SF_KEY_COUNT_CHANGE, 0);
				editor.commit();
		}else if(requestCode == REQUEST_ACCOUNT || 
				requestCode == REQUEST_EVENT_CHANGE || requestCode == REQUEST_DAY
					|| requestCode == REQUEST_CALENDAR_OTHER){
			   int changeCount = sf.getInt(MainActivity.SF_KEY_COUNT_CHANGE, 0);

				   if (++changeCount >= 36) {
					   readyAutoBackup();
					   changeCount = 0;
				   }

                   SharedPreferences.Editor editor = sf.edit();
                   editor.putInt(MainActivity.SF_KEY_COUNT_CHANGE, changeCount);
                   editor.commit();
		}
    }
    
    /**
     * Cloud dialog for backup, restore and missing-photo recovery, opened after a successful
     * credential check.
     */
    Dialog backRecovery_dialog;
    void showCould(){
            backRecovery_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
            backRecovery_dialog.setCanceledOnTouchOutside(true);
            backRecovery_dialog.setContentView(R.layout.dialog_could);
            backRecovery_dialog.show();
            // Usage figures appear only when the check found a backup; otherwise the layout's text
            // stays.
            if (isHaveDb) {
                String sizeStr = TextUnit.FormetFileSize(DataManager.yunMemorySize);
                ((TextView) backRecovery_dialog.findViewById(R.id.tv_memory_size)).setText(sizeStr + "/1G");
                ((TextView) backRecovery_dialog.findViewById(R.id.tv_photo_size))
                        .setText(DataManager.yunFilesNum + "个");
            }



            // First-launch restore mode hides backup, missing photos, extra space and the tip, and
            // makes the dialog non-cancelable, leaving restore as the only action.
            if(isFirstInVipRecovery){
                backRecovery_dialog.findViewById(R.id.btn_backup).setVisibility(View.GONE);
                backRecovery_dialog.findViewById(R.id.tv_miss).setVisibility(View.GONE);

                backRecovery_dialog.findViewById(R.id.tv_morespace).setVisibility(View.GONE);
                backRecovery_dialog.findViewById(R.id.tv_tip).setVisibility(View.GONE);
                backRecovery_dialog.setCancelable(false);
                backRecovery_dialog.setCanceledOnTouchOutside(false);
            }

            backRecovery_dialog.findViewById(R.id.btn_backup).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // MyCouldUnit.MAX_SIZE (2^30 bytes) is the 1G shown in the usage text.
                            // At or above it, manual backup is refused.
                            if(DataManager.yunMemorySize >= MyCouldUnit.MAX_SIZE){
                                CommonHelper.showMsgDialog(MainActivity.this, "亲，你的云空间容量已达到最高上限，如需帮助可联系QQ客服 :)");
                            }else{
                                backRecovery_dialog.dismiss();
                                showBackupDialog();
                            }
                        }
                    });
            backRecovery_dialog.findViewById(R.id.btn_recovery).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (isHaveDb) {
                                backRecovery_dialog.dismiss();
                                showRecoveryDialog();
                            } else {
                                Toast.makeText(MainActivity.this, "没有可恢复数据", Toast.LENGTH_LONG).show();
                                // With nothing to restore, first-launch mode ends here and
                                // SF_IS_FIRST_IN is cleared so the prompt does not come back.
                                if(isFirstInVipRecovery){
                                    backRecovery_dialog.dismiss();
                                    isFirstInVipRecovery = false;
                                    SharedPreferences.Editor et = sf.edit();
                                    et.putBoolean(SF_IS_FIRST_IN, false);
                                    et.commit();
                                }
                            }
                        }
                    });
            backRecovery_dialog.findViewById(R.id.tv_miss).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (isHaveDb) {
                                backRecovery_dialog.dismiss();
                                showRecoveryMissDialog();
                            } else {
                                Toast.makeText(MainActivity.this, "没有可恢复数据", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            backRecovery_dialog.findViewById(R.id.tv_morespace).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showCouldInfo();
                        }
                    });
    }

    /**
     * Credential fetch for the manual cloud flow, with the getOss code in msg.what. Code 1 saves
     * level, expiry and credentials, then runs the cloud info check on a thread; the progress
     * dialog stays up until updateOssInfo_handler closes it. Other codes close it and report the
     * error. The first-launch restore mode gets a dialog instead of a toast for -1 and 90007, and
     * -200 logs out.
     */
    Handler getOSSHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if(code == 1){
                SharedPreferences.Editor ee = sf.edit();
                ee.putInt(SF_KEY_VIP, DataManager.vip);
                ee.putLong(MainActivity.SF_KEY_VIP_NEW_VAILD, DataManager.vip_vaild);
                ee.putString(SF_KEY_COULD_KEY, DataManager.en_os_key);
                ee.putString(SF_KEY_COULD_SK, DataManager.en_os_sk);
                ee.putString(SF_KEY_COULD_FOLDER, DataManager.could_folder);
                ee.commit();
                new Thread(new Runnable() {
                    public void run() {
                        new MyCouldUnit(MainActivity.this, updateOssInfo_handler).goCheckInfo();
                    }
                }).start();
            }else{
                mProgressDialog.dismiss();
                if(code == -1){
                    if(isFirstInVipRecovery){
                        CommonHelper.showMsgDialog(MainActivity.this, "网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试。你可随时在侧栏的【云空间】手动恢复数据 :");
                    }else{
                        Toast.makeText(MainActivity.this, "网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试", Toast.LENGTH_LONG).show();
                    }
                }else if(code == -1001){
                    Toast.makeText(MainActivity.this, "云空间正在进行升级，请稍后尝试 :)", Toast.LENGTH_LONG).show();
                }else if(code == -1000){
                    Toast.makeText(MainActivity.this, "云空间已升级，请前往应用市场下载最新的版本:)", Toast.LENGTH_LONG).show();
                }else if(code == 90006){
                    showOfficalVsercionInfo();
                }else if(code == 90007){
                    if(isFirstInVipRecovery){
                        CommonHelper.showMsgDialog(MainActivity.this, "亲，您的会员已到期，请先在个人中心续费，然后再进入【云空间】手动恢复数据哦 :");
                    }else{
                        CommonHelper.showMsgDialog(MainActivity.this, "亲，您的会员已到期，请先在个人中心续费哦。会员过期将失去云端同步功能，建议及时续费，确保数据安全 :)");
                    }
                }else if(code == -200){
                    myQuit();
                }
            }
        }
    };

    /**
     * Result of the cloud info check in msg.arg1. Codes 1 and -10 record whether a backup exists
     * and open the cloud dialog. -1 and -11 only show a toast, and the progress dialog is closed
     * for any code.
     */
    Handler updateOssInfo_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int code = msg.arg1;
            mProgressDialog.dismiss();
            switch (code) {
                case 1:
                    isHaveDb = true;
                    showCould();
                    break;
                case -10:
                    isHaveDb = false;
                    showCould();
                    break;
                case -1:
                    Toast.makeText(MainActivity.this, "网络繁忙 试试连接wifi,请【云空间】再次尝试", Toast.LENGTH_LONG).show();
                    break;
                case -11:
                    Toast.makeText(MainActivity.this, "请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Views of the manual backup dialog kept as fields so backup_handler can update them.
     */
    Dialog backup_dialog;
    TextView tv_backup_date;
    Button btn_start_backup;
    ProgressBar backup_progress_bar;
    TextView tv_backup_progress;
    /**
     * Manual backup dialog showing the last backup time, or none when the stored time is negative.
     * The start handler uses the progress bar and text that are assigned below; it can only run
     * after show, by which time they are set.
     */
    void showBackupDialog(){

        backup_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        backup_dialog.setCanceledOnTouchOutside(true);
        backup_dialog.setContentView(R.layout.dialog_backup);

        tv_backup_date = (TextView) backup_dialog.findViewById(R.id.tv_backup_date);
        long data = sf.getLong(SF_KEY_BACKUP_DATA, -1);
        if (data < 0) {
            tv_backup_date.setText("上次备份:无");
        } else {
            tv_backup_date.setText("上次备份:" + TextUnit.getTimeStrYYMMDDhhmm(data));
        }

        btn_start_backup = (Button) backup_dialog.findViewById(R.id.btn_start_backup);
        btn_start_backup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Backup is refused with a toast when external storage is not mounted or no diary
                // exists.
                List<DiaryInfo> infos = DButil.getInstance(MainActivity.this).fetchAllDiaryEntiy();
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(MainActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                } else if (infos.size() == 0) {
                    Toast.makeText(MainActivity.this, "还未添加日记 无法进行备份", Toast.LENGTH_LONG).show();
                } else {

                    // While uploading, touching outside is disabled and the back key is consumed,
                    // so the dialog stays until backup_handler reports an end code.
                    backup_dialog.setCanceledOnTouchOutside(false);
                    backup_dialog.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                            if (keycode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    btn_start_backup.setVisibility(View.GONE);
                    tv_backup_date.setText("小爱正在努力备份中...");
                    backup_progress_bar.setVisibility(View.VISIBLE);
                    tv_backup_progress.setVisibility(View.VISIBLE);
                    backup_progress_bar.setProgress(0);
                    tv_backup_progress.setText("已完成:0%");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // goBackup(false) reports progress and results to backup_handler.
                            new MyCouldUnit(MainActivity.this, backup_handler).goBackup(false);
                        }
                    }).start();
                }
            }
        });

        backup_progress_bar = (ProgressBar) backup_dialog.findViewById(R.id.backup_progress_bar);
        backup_progress_bar.setVisibility(View.GONE);
        tv_backup_progress = (TextView) backup_dialog.findViewById(R.id.tv_backup_progress);
        tv_backup_progress.setVisibility(View.GONE);

        backup_dialog.show();
    }

    /**
     * Manual backup results in msg.arg1. Code 1 updates progress from arg2 as a percent. Code 2
     * records the time and unlocks the dialog. -1 and -11 show an error, unlock and restore the
     * previous time text. Unlike the automatic handler, success here leaves the per-credential
     * count unchanged.
     */
    Handler backup_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 2:
                    Toast.makeText(MainActivity.this, "备份成功", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putLong(SF_KEY_BACKUP_DATA, System.currentTimeMillis());
                    editor.commit();
                    backup_dialog.setCanceledOnTouchOutside(true);
                    backup_dialog.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                            return false;
                        }
                    });
                    tv_backup_date.setText("上次备份:" + TextUnit.getTimeStrYYMMDDhhmm(System.currentTimeMillis()));
                    btn_start_backup.setVisibility(View.VISIBLE);
                    backup_progress_bar.setVisibility(View.GONE);
                    tv_backup_progress.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_backup_progress.setText("已完成:" + msg.arg2 + "%");
                    backup_progress_bar.setProgress(msg.arg2);
                    break;
                    case -1:
                        Toast.makeText(MainActivity.this, "网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试", Toast.LENGTH_LONG).show();
                        backup_dialog.setCanceledOnTouchOutside(true);
                        backup_dialog.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                                return false;
                            }
                        });
                        long data = sf.getLong(SF_KEY_BACKUP_DATA, -1);
                        if (data < 0) {
                            tv_backup_date.setText("上次备份:无");
                        } else {
                            tv_backup_date.setText("上次备份:" + TextUnit.getTimeStrYYMMDDhhmm(data));
                        }
                        btn_start_backup.setVisibility(View.VISIBLE);
                        backup_progress_bar.setVisibility(View.GONE);
                        tv_backup_progress.setVisibility(View.GONE);
                        break;
                    case -11:
                        Toast.makeText(MainActivity.this, "备份失败 请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
                        backup_dialog.setCanceledOnTouchOutside(true);
                        backup_dialog.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                                return false;
                            }
                        });
                        long data_t = sf.getLong(SF_KEY_BACKUP_DATA, -1);
                        if (data_t < 0) {
                            tv_backup_date.setText("上次备份:无");
                        } else {
                            tv_backup_date.setText("上次备份:" + TextUnit.getTimeStrYYMMDDhhmm(data_t));
                        }
                        btn_start_backup.setVisibility(View.VISIBLE);
                        backup_progress_bar.setVisibility(View.GONE);
                        tv_backup_progress.setVisibility(View.GONE);
                        break;
                }
        }
    };


    Dialog recovery_dialog;
    Button btn_recovery_default;
    TextView tv_recovery_progress;
    TextView tv_recovery_title;
    ProgressBar recovery_progress_bar;
    /**
     * Restore dialog. In first-launch mode it cannot be cancelled and restore starts without
     * confirmation; otherwise a confirmation warns that local data is replaced, not merged.
     */
    void showRecoveryDialog(){

        recovery_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        recovery_dialog.setCanceledOnTouchOutside(true);
        recovery_dialog.setContentView(R.layout.dialog_recovery);
        recovery_dialog.show();
        if(isFirstInVipRecovery){
            recovery_dialog.setCanceledOnTouchOutside(false);
            recovery_dialog.setCancelable(false);
        }

        btn_recovery_default = (Button) recovery_dialog.findViewById(R.id.btn_recovery_default);
        btn_recovery_default.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(MainActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                        } else {
                        	if(isFirstInVipRecovery){
                        		startRecover();
                        	}else{
                        		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("小爱提示");
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setMessage("将恢复最后一次备份的云端数据,本地内容将被覆盖(不会合并),此操作无法撤销");
                                builder.setPositiveButton("了解并继续",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                startRecover();
                                            }
                                        });
                                builder.setNegativeButton("取消", null);
                                builder.create().show();
                        	}
                        }
                    }
                });
        tv_recovery_title = (TextView) recovery_dialog.findViewById(R.id.tv_recovery_title);

        tv_recovery_progress = (TextView) recovery_dialog.findViewById(R.id.tv_recovery_progress);
        recovery_progress_bar = (ProgressBar) recovery_dialog.findViewById(R.id.recovery_progress_bar);
    }

    /**
     * Locks the dialog so back and outside touches do nothing, hides the start button and shows
     * progress. It then runs goRecovery on a thread, which reports to recovery_handler.
     */
    void startRecover() {
        recovery_dialog.setCanceledOnTouchOutside(false);
        recovery_dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        btn_recovery_default.setVisibility(View.GONE);

        tv_recovery_title.setText("小爱正在努力恢复中~");
        tv_recovery_progress.setVisibility(View.VISIBLE);
        tv_recovery_progress.setText("正在通信...");
        recovery_progress_bar.setProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MyCouldUnit(MainActivity.this, recovery_handler).goRecovery();
            }
        }).start();
    }

    /**
     * Restore results in msg.what, with progress percent in arg1. -1 and -11 reset the dialog and,
     * in first-launch mode, make it non-cancelable again, since the reset re-enables outside
     * touches. -10 means no backup and ends first-launch mode. Code 2 ends that mode too, closes
     * the dialog and opens the reboot dialog.
     */
    Handler recovery_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                	reSetRecoverDialog();
                	if(isFirstInVipRecovery){
                        recovery_dialog.setCanceledOnTouchOutside(false);
                        recovery_dialog.setCancelable(false);
                		 Toast.makeText(MainActivity.this, "网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试", Toast.LENGTH_LONG).show();
                	}else{
                		Toast.makeText(MainActivity.this, "网络异常，试试连接WIFI，有可能服务器正在维护，请不要着急稍后再尝试", Toast.LENGTH_LONG).show();
                	}
                    break;
                case -10:
                    reSetRecoverDialog();
                    Toast.makeText(MainActivity.this, "云端没有可用的备份数据", Toast.LENGTH_LONG).show();
                    if(isFirstInVipRecovery){
                        isFirstInVipRecovery = false;
                        SharedPreferences.Editor et = sf.edit();
                        et.putBoolean(SF_IS_FIRST_IN, false);
                        et.commit();
                        recovery_dialog.dismiss();
                    }
                    break;
                case -11:
                	reSetRecoverDialog();
                	if(isFirstInVipRecovery){
                        recovery_dialog.setCanceledOnTouchOutside(false);
                        recovery_dialog.setCancelable(false);
                		 Toast.makeText(MainActivity.this, "请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
                	}else{
                		Toast.makeText(MainActivity.this, "请调整手机时间为北京时间", Toast.LENGTH_LONG).show();
                	}	
                	break;
                case 1:
                    tv_recovery_progress.setText("正在恢复数据:" + msg.arg1 + "%");
                    recovery_progress_bar.setProgress(msg.arg1);
                    break;
                case 2:
                    if(isFirstInVipRecovery){
                        isFirstInVipRecovery = false;
                        SharedPreferences.Editor et = sf.edit();
                        et.putBoolean(SF_IS_FIRST_IN, false);
                        et.commit();
                    }
                    recovery_dialog.dismiss();
                    showRebootDialog();
                    break;
            }

        }
    };

    /**
     * Returns the restore dialog to its start state: title back, progress hidden, outside touch
     * and back key working, start button shown.
     */
    private void reSetRecoverDialog() {
        tv_recovery_title.setText("点击开始恢复");
        tv_recovery_progress.setVisibility(View.GONE);
        tv_recovery_progress.setText("  ");
        recovery_dialog.setCanceledOnTouchOutside(true);
        recovery_dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                return false;
            }
        });

        btn_recovery_default.setVisibility(View.VISIBLE);
    }
    


    Dialog recovery_miss_dialog;
    Button btn_recovery_miss_default;
    TextView tv_recovery_miss_progress;
    TextView tv_recovery_miss_title;
    ProgressBar recovery_miss_progress_bar;
    /**
     * Missing-photo recovery. It lists photo names from the database, keeps those found neither in
     * the external photo folder nor in the private temp folder, and asks the cloud only for those.
     * Example: names [a.jpg, b.jpg] with only a.jpg on external storage sends just [b.jpg]. With
     * none missing, it shows a toast and stops.
     */
    void showRecoveryMissDialog() {

        recovery_miss_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        recovery_miss_dialog.setCanceledOnTouchOutside(true);
        recovery_miss_dialog.setContentView(R.layout.dialog_recovery_miss);
        recovery_miss_dialog.show();

        btn_recovery_miss_default = (Button) recovery_miss_dialog.findViewById(R.id.btn_recovery_default);
        btn_recovery_miss_default.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(MainActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                        } else {

                            List<String> localPhotos = DButil.getInstance(MainActivity.this).fetchAllDiaryPhotos();
                            final ArrayList<String> missFiles = new ArrayList<String>();
                            for (String p : localPhotos) {
                                File sdFile = new File(FOLDER_PHOTO_PATH + "/" + p);
                                File tempFile = new File(FOLDER_IN_APP_TEMP_PATH + "/" + p);
                                File targetFile = null;
                                if (sdFile.exists()) {
                                    targetFile = sdFile;
                                } else if (tempFile.exists()) {
                                    targetFile = tempFile;
                                }
                                if (targetFile == null) {
                                    System.out.println(" p is " + p);
                                    missFiles.add(p);
                                }
                            }

                            if (missFiles.size() == 0) {
                                Toast.makeText(MainActivity.this, "没有缺失图片，无需恢复", Toast.LENGTH_LONG).show();
                            } else {
                                recovery_miss_dialog.setCanceledOnTouchOutside(false);
                                recovery_miss_dialog.setOnKeyListener(new OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                                        if (keycode == KeyEvent.KEYCODE_BACK) {
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                                btn_recovery_miss_default.setVisibility(View.GONE);

                                tv_recovery_miss_title.setText("小爱正在努力恢复中~");
                                tv_recovery_miss_progress.setVisibility(View.VISIBLE);
                                tv_recovery_miss_progress.setText("正在通信...");
                                recovery_miss_progress_bar.setProgress(0);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new MyCouldUnit(MainActivity.this, recovery_miss_handler).goRecoveryMiss(missFiles);
                                    }
                                }).start();
                            }
                        }
                    }
                });
        tv_recovery_miss_title = (TextView) recovery_miss_dialog.findViewById(R.id.tv_recovery_title);

        tv_recovery_miss_progress = (TextView) recovery_miss_dialog.findViewById(R.id.tv_recovery_progress);
        recovery_miss_progress_bar = (ProgressBar) recovery_miss_dialog.findViewById(R.id.recovery_progress_bar);
    }

    /**
     * Missing-photo results in msg.what: -1 resets the dialog, 1 shows arg1 as a percent, and 2
     * shows success and failure counts from DataManager. It then refreshes the timeline and books
     * modules that exist, ignoring errors from that refresh.
     */
    Handler recovery_miss_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    reSetRecoverMissDialog();
                    Toast.makeText(MainActivity.this, "出错了,请保持网络畅通，再试一次", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    tv_recovery_miss_progress.setText("正在恢复数据:" + msg.arg1 + "%");
                    recovery_miss_progress_bar.setProgress(msg.arg1);
                    break;
                case 2:
                    recovery_miss_dialog.dismiss();

                    CommonHelper.showMsgDialog(MainActivity.this, "恢复操作完成。成功" + DataManager.recoveryMissSuccessCount + "个，失败" + DataManager.recoveryMissFailCount
                            + "个。如发现还有缺失图片，可再次尝试恢复。如文件一直缺失，则表示该文件没有成功备份至云空间，无法恢复。(此为极小概率事件,可能是网络或系统原因)");

                    try {
                        if (myModuleTimeline != null) {
							myModuleTimeline.specialUpdate();
						}
						if (myModuleBooks != null) {
							myModuleBooks.specialUpdate();
						}
					} catch (Exception e) {
					}
                    break;
            }
        }
    };
    
    /**
     * Returns the missing-photo dialog to its start state, mirroring reSetRecoverDialog.
     */
    private void reSetRecoverMissDialog() {
        tv_recovery_miss_title.setText("找回缺失图片");
        tv_recovery_miss_progress.setVisibility(View.GONE);
        tv_recovery_miss_progress.setText("  ");
        recovery_miss_dialog.setCanceledOnTouchOutside(true);
        recovery_miss_dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                return false;
            }
        });

        btn_recovery_miss_default.setVisibility(View.VISIBLE);

    }

    /**
     * Shown after a full restore; it cannot be cancelled or closed with back, and its only button
     * finishes this activity.
     */
    void showRebootDialog() {
        final Dialog reboot_dialog = new Dialog(MainActivity.this, R.style.theme_myDialog);
        reboot_dialog.setCanceledOnTouchOutside(false);
        reboot_dialog.setCancelable(false);
        reboot_dialog.setContentView(R.layout.dialog_reboot);
        reboot_dialog.show();
        reboot_dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keycode, KeyEvent arg2) {
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        ((Button) reboot_dialog.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                reboot_dialog.dismiss();
                MainActivity.this.finish();
            }
        });
    }

    /**
     * 获取不到云空间 非会员显示高级版才有
     */
    void showNoCouldDialog() {
        final Dialog dialog_no_could = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_no_could.setContentView(R.layout.dialog_no_could);
        dialog_no_could.setCanceledOnTouchOutside(true);
        dialog_no_could.show();

        dialog_no_could.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_no_could.dismiss();
                showOfficalVsercionInfo();
            }
        });

        dialog_no_could.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_no_could.dismiss();
                startActivity(new Intent(MainActivity.this, PayAcvitity.class));
            }
        });
    }

    /**
     * 显示阁下专享弹窗
     */
    void showNoCustomDialog() {
        final Dialog dialog_no_custom = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_no_custom.setContentView(R.layout.dialog_no_custom);
        dialog_no_custom.setCanceledOnTouchOutside(true);
        dialog_no_custom.show();

        // This button opens the intro on top without dismissing this dialog.
        dialog_no_custom.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showCustomIntroDialog();
            }
        });

        dialog_no_custom.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_no_custom.dismiss();
                showOfficalVsercionInfo();
            }
        });
    }

	CustomeAddModuleListAdapter myAddCustomeModuleListAdapter;
	CustomeListAdapter myCustomeDragListadapter;
    /**
     * 获取自定义对话框
     */
	void showCustomDialog() {
    	  final Dialog dialog_custome = new Dialog(MainActivity.this, R.style.theme_myDialog);
          dialog_custome.setContentView(R.layout.dialog_custom);
          dialog_custome.setCanceledOnTouchOutside(true);
          dialog_custome.show();
          
          final DragSortListView listView = (DragSortListView)dialog_custome.findViewById(R.id.lv);
          myCustomeDragListadapter = new CustomeListAdapter(MainActivity.this, decodeCustomeStr(),new OnClickListener() {
			@Override
			public void onClick(View view) {
				int click_position = (Integer)view.getTag();
				String name = "";
				List<CustomeItem> data = myCustomeDragListadapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if(i == click_position){
                    	 name =  data.get(i).getName();
                    	data.get(i).setEnter(true);
                    }else{
                    	data.get(i).setEnter(false);
                    }
				}
                Toast.makeText(MainActivity.this, "已将<"+name+">设为显示入口", Toast.LENGTH_LONG).show();
                myCustomeDragListadapter.notifyDataSetChanged();
			}
		});
          listView.setAdapter(myCustomeDragListadapter);
          listView.setDragEnabled(true);
          listView.setDragListener(new DragSortListView.DragListener(){

			@Override
			public void drag(int from, int to) {
				// A drag from one position to another is a remove at the source followed by an
				// insert at the target.
				if(from != to){
		            CustomeItem item = (CustomeItem) myCustomeDragListadapter.getItem(from);
		            myCustomeDragListadapter.remove(from);//在适配器中”原位置“处删除”被拖动的项“  
		            myCustomeDragListadapter.insert(item, to);//在适配器中”目标位置“插入”被拖动的项“  
		    
		        }  
			}
          	
          });
          listView.setRemoveListener(new DragSortListView.RemoveListener(){

			@Override
			public void remove(int which) {
				myCustomeDragListadapter.remove(which);
			}
          	
          });
          dialog_custome.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

              @Override
              public void onClick(View arg0) {
            	  if(myCustomeDragListadapter.getCount() == 0){
            		  Toast.makeText(MainActivity.this, "请添加至少一个模块", Toast.LENGTH_LONG).show();
            	  }else{
            		  dialog_custome.dismiss();
            		  saveCustomInfo(myCustomeDragListadapter.getData());
                      generateHome();
                      mSlidingMenu.toggle();
            	  }
              }
          });

          dialog_custome.findViewById(R.id.tv_more_info).setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View arg0) {
                  showCustomIntroDialog();
              }
          });
          
          dialog_custome.findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View arg0) {
            	  final Dialog dialog_custome_add = new Dialog(MainActivity.this, R.style.theme_myDialog);
            	  dialog_custome_add.setContentView(R.layout.dialog_custome_add_module);
            	  dialog_custome_add.setCanceledOnTouchOutside(true);
            	  dialog_custome_add.show();
            	  
            	  ListView lv = (ListView)dialog_custome_add.findViewById(R.id.lv);
            	  List<CustomeItem> availableItems = new ArrayList<CustomeItem>();
            	  // Each module type may appear once, so types already in the list are left out of
            	  // the add choices.
            	  for (TYPE t : TYPE.values()) {
            		  boolean isFind = false;
					for (CustomeItem item : myCustomeDragListadapter.getData()) {
						if(item.getType() == t){
							isFind = true;
							break;
						}
					}
					if(!isFind){
						availableItems.add(new CustomeItem(t));
					}
				}
            	  myAddCustomeModuleListAdapter = new CustomeAddModuleListAdapter(MainActivity.this, availableItems);
            	  lv.setAdapter(myAddCustomeModuleListAdapter);
            	  lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						myCustomeDragListadapter.getData().add((CustomeItem)myAddCustomeModuleListAdapter.getItem(position));
						myCustomeDragListadapter.notifyDataSetChanged();
						dialog_custome_add.dismiss();
					}
				});
              }
          });
    }
    
    /**
     * 自定定义详情介绍
     */
    void showCustomIntroDialog() {
        final Dialog dialog_custom_intro = new Dialog(MainActivity.this, R.style.theme_myDialog);
        dialog_custom_intro.setContentView(R.layout.dialog_custom_intro);
        dialog_custom_intro.setCanceledOnTouchOutside(true);
        dialog_custom_intro.show();

        dialog_custom_intro.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog_custom_intro.dismiss();
            }
        });
    }

	
	/**
	 * Creates a new blocking progress dialog on each call and replaces the field. It cannot be
	 * cancelled and swallows the back key, so a handler must dismiss it.
	 */
	void showProgressDialog(){
		mProgressDialog = new ProgressDialog(MainActivity.this);
		mProgressDialog.setMessage("小爱正在努力加载..");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
		mProgressDialog.show();
	}


    Dialog temp_my_dialog;
    /**
     * Result of the manual membership refresh, with the getOss code in msg.what. -1 shows a
     * network error. Any other code saves level, expiry, key and secret from DataManager, but not
     * the folder. It sets isVip only when the level is 1 and updates the menu label and the open
     * account dialog.
     */
    Handler refresh_my_info_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if(mProgressDialog != null){
            	mProgressDialog.dismiss();
            }
            if(code == -1){
                Toast.makeText(MainActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
            }else{
                if(DataManager.vip == 1){
                    isVip = true;
                }else{
                    isVip = false;
                }
                SharedPreferences.Editor ee = sf.edit();
                ee.putInt(SF_KEY_VIP, DataManager.vip);
                ee.putLong(MainActivity.SF_KEY_VIP_NEW_VAILD, DataManager.vip_vaild);
                ee.putString(SF_KEY_COULD_KEY, DataManager.en_os_key);
                ee.putString(SF_KEY_COULD_SK, DataManager.en_os_sk);
                ee.commit();
                if(temp_my_dialog != null){
                    TextView tv_vip = (TextView) temp_my_dialog.findViewById(R.id.tv_vip);
                    TextView tv_vip_vaild = (TextView) temp_my_dialog.findViewById(R.id.tv_vip_vaild);
                    if(isVip){
						try {
							long vip_vaild_time = sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) * 1000;
							if(System.currentTimeMillis() > vip_vaild_time){
								tv_my.setText("个人中心  (会员已过期)");
							}else{
								tv_my.setText("个人中心");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                    if (!isVip) {
                        tv_vip.setText("未开通");
                        tv_vip_vaild.setText("未开通");
                    } else {
                        tv_vip.setText("已开通");
                        if (sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) == 0) {
                            SharedPreferences.Editor editor4 = sf.edit();
                            editor4.putLong(MainActivity.SF_KEY_VIP_NEW_VAILD,
                                    sf.getInt(MainActivity.SF_KEY_VIP_VAILD, 0));
                            editor4.commit();
                        }
                        if (sf.getLong(MainActivity.SF_KEY_VIP_NEW_VAILD, 0) == 9999999999l) {
                            tv_vip_vaild.setText("终身荣誉会员");
                        } else {
                            tv_vip_vaild.setText(TextUnit.getTimeStrYYMMDD(sf.getLong(
                                    MainActivity.SF_KEY_VIP_NEW_VAILD, 0) * 1000));
                        }
                    }
                }
            }

        }
    };

    /**
     * Result of the password change. Code 1 stores EnUtils.hashPwd of the trimmed new password
     * with the user name, then closes the dialog. 90004 means wrong user name or old password, and
     * any other code shows the network error.
     */
    Handler change_pwd_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            mProgressDialog.dismiss();
            if (code == 1) {
                sf.edit().putString(SF_KEY_PWD, EnUtils.hashPwd(((EditText) change_pwd_dialog.findViewById(R.id.et_1)).getText().toString().trim(), sf.getString(SF_KEY_USER_NAME, ""))).commit();
                change_pwd_dialog.dismiss();
                Toast.makeText(MainActivity.this, "修改密码成功", Toast.LENGTH_LONG)
                        .show();
            } else if (code == 90004) {
                Toast.makeText(MainActivity.this, "用户名或旧密码错误", Toast.LENGTH_LONG)
                        .show();
            } else{
            	Toast.makeText(MainActivity.this, getString(R.string.net_error), Toast.LENGTH_LONG)
                .show();
            }
        }
    };


	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}


	@Override
	public void onPageSelected(int arg0) {
		// The page index equals the module index, so the newly shown module refreshes itself.
		modules.get(arg0).updateByState();
	}
}
