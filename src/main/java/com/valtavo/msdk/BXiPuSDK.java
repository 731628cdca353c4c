/*
 * Implements the platform SDK's shared behaviour around a server-driven startup and a background
 * report queue. init stores the callback, applies the orientation mode and initializes SdkManager,
 * then checks for an upgrade. nextInit, which fetches remote config, loads accounts, queues
 * activation and starts the worker thread, runs only when the upgrade response offers no download
 * URL, is empty, or fails to parse with an error other than SOServertReturnErrorException.
 * Activation and role reports are RequestEntity objects appended to one static synchronized list,
 * which the worker thread POSTs from the head on a growing retry schedule. The current user from
 * SdkManager gates pay, role reports and the floating menu ball, and the exit and upgrade dialogs
 * share one static builder.
 */
package com.valtavo.msdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import app.image.DrawableLoader;
import app.image.SdkManager;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.custom.view.ConfirmDialog;
import com.valtavo.msdk.entity.BallMenuEntity;
import com.valtavo.msdk.entity.RequestEntity;
import com.valtavo.msdk.entity.RoleEntity;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WelcomeActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

abstract class BXiPuSDK implements PlatformSdk {
	
	public static final int WX_PAY = XiPuConfigInfo.WX_PAY; //微信支付

    /**
     * Position codes for showBallMenu, which passes the value unchanged to the MenuBallImageView
     * constructor.
     */
    public static final int LEFT_TOP = 100;
    public static final int LEFT_CENTER = 101;
    public static final int LEFT_BOTTOM = 102;
    
    public static final int RIGHT_TOP = 103;
    public static final int RIGHT_CENTER = 104;
    public static final int RIGHT_BOTTOM = 105;
    
    /**
     * 标记本类的TAG
     */
    private final static String TAG = BXiPuSDK.class.getName();
    
    /**
     * Tags stored on each queued RequestEntity; sendRequest compares the tag only against
     * THREAD_NAME_ACTIVATE to decide whether the response body must be parsed.
     */
    private String THREAD_NAME_ACTIVATE = "activate";
    private String THREAD_NAME_CREATEROLE = "createrole";
    private String THREAD_NAME_LOGINROLE = "loginrole";
    private String THREAD_NAME_UPGRADEROLE = "upgraderole";
    
    /**
     * Static, so every instance shares a single ball; showBallMenu replaces it, and hideBallMenu
     * sets it to null only after detaching its wrapper layout.
     */
    private static MenuBallImageView mBallIV;
    
    /*全局CallBack*/
    private XiPuSDKCallback mCallback;
    
    /**
     * Overwritten by each of exit, checkUpgradeAgain and upgradeBuilder, so it always holds the
     * builder of the most recently built dialog.
     */
    private static ConfirmDialog.Builder builder;
    
    /**
     * Filled by handleUpgradeInfo from the upgrade response; the URL is read again later, when the
     * upgrade dialog's button is pressed.
     */
    private String mUpgradeDownloadUrl;
    private String mUpgradeTitle;
    private String mUpgradeDescription;
    
    /**
     * Pending server reports. activate, createRole, loginRole and upgradeRole append to the tail,
     * and the worker thread reads and removes only at index 0.
     */
    private static List<RequestEntity> mRequestEntityList = Collections.synchronizedList(new ArrayList<RequestEntity>());
    
    /**
     *  SDK平台外的初始化,包含SDK内部的初始化操作
     */
    @Override
	public void init(Activity activity, XiPuSDKCallback callback, int mode) {
		
    	// The callback is stored first because the exit dialog's confirm button calls
    	// mCallback.exit().
    	mCallback = callback;
    	
    	// The mode must be set before setRequestedOrientation, which reads it back through
    	// SdkManager.getMode().
    	SdkManager.setMode(mode);
    	
    	setRequestedOrientation(activity);
    	
    	SdkManager.init(activity);
    	
    	// Everything in nextInit waits on this: it runs only from the upgrade callback once no
    	// download is offered.
    	upgrade(activity);
	}
    
	private void nextInit(Activity activity) {
		// activate runs before the thread starts, so a queued activation entry sits at the head of
		// the list when the worker first looks. If the device is already activated or offline,
		// nothing is queued.
		SdkManager.fetchRemoteConfig(activity);
    	
    	SdkManager.loadAccounts(activity);
    	
    	activate(activity);
    	
    	// Each call starts a new thread whose loop never exits.
    	runRequestThread(activity);
	}
	
    @Override
	public void thirdInit() {}
    
  
	@Override
	public void welcome(Activity activity) {
		
		Intent intent = new Intent(activity, WelcomeActivity.class);
		
		activity.startActivity(intent);
		
	}
  

	@Override
	public void login(Activity activity) {
		
		/* 重新登录前清空当前用户并隐藏悬浮球 */
		
		if(SdkManager.getCurrentUser() != null){
			// The user is cleared before LoginActivity opens, and the ball is hidden because
			// showBallMenu draws it only for a current user.
			SdkManager.setCurrentUser(null);
			hideBallMenu();
		}
		
		Intent intent = new Intent(activity, LoginActivity.class);
		
		activity.startActivity(intent);
		
	}
	
	@Override
	public void onCreate(Activity activity, Intent intent) {
	}
	

	@Override
	public void onStart() {
	}
	
	@Override
	public void onRestart(Activity activity) {
	}
	
	@Override
	public void onResume(Activity activity) {
	}
	
	@Override
	public void onPause(Activity activity) {
		// Only the ball's popup is dismissed here; the ball view itself stays attached.
		whenDismiss();
	}
	
	@Override
	public void onStop(Activity activity) {
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
	}
	
	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void pay(Activity activity, RoleEntity role,int amount,String cpCallback) {
		
		// All three conditions are required: a logged-in user, a non-null role and a positive
		// amount. For example, amount 0 does nothing in production and only shows a toast in the
		// test environment.
		if(SdkManager.getCurrentUser() != null
				&& role != null
				&& amount > 0 ){
			
			// verifyRole returns true when any role field is empty, so this branch is the
			// incomplete case.
			if (verifyRole(role) ) {
	            //toast 角色参数不全
	        	if(SdkManager.isTestEnv()){
	        		SOToastUtil.toastShowLong(activity, "pay() RoleEntity parameter is not complete");
	        	}
	        
	        } else {
				//打开支付页面
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra("server_id", role.getServerid());
				intent.putExtra("server_name", role.getServername());
				intent.putExtra("role_id", role.getRoleid());
				intent.putExtra("role_name", role.getRolename());
				intent.putExtra("role_level", role.getRolelevel());
				intent.putExtra("vip_level", role.getViplevel());
				intent.putExtra("remainder", role.getRemainder());
				// The amount travels as a String, for example 600 becomes "600".
				intent.putExtra("amount", amount+"");
				intent.putExtra("cp_callback", cpCallback);
				activity.startActivity(intent);
	        }
			
		}else{
        	
        	if(SdkManager.isTestEnv()){
        		SOToastUtil.toastShowLong(activity, "pay() parameter is not complete");
        	}
            
        }
		
	}
	
	@Override
	public XiPuSDKCallback getCallback(){
		return mCallback;
	}

	void runRequestThread(final Activity activity){
    	
    	Thread thread = new Thread(new Runnable() {
			
			// A field of the runnable, reassigned on every send and disconnected in sendRequest's
			// finally block.
			HttpsURLConnection connection = null;
			
			@Override
			public void run() {
				
				// Each pass blocks until the network is up and the list is non-empty, then looks
				// only at the head entry.
				while(true){
					
					waitForNetwork(activity);
					
					waitForRequests();
					
					// The list is synchronized, as other threads append through add; only this
					// thread removes.
					RequestEntity entity = mRequestEntityList.get(0);
					
					long curTime = System.currentTimeMillis();
					
					// Retry schedule by send count, measured from the entry's creation timestamp:
					// 0 sends at once, then 15 s, 30 s, 60 s, 5 min, 30 min and 2 h for counts 1
					// to 6; after that it is dropped. For example an entry made at t=0 that failed
					// twice is tried again at t=30 s.
					if( entity.getCount() == 0 ){
						
						SOLogUtil.i(TAG, "0",SdkManager.isTestEnv());
						
						sendRequest(activity, entity);
						
					}else if(	(Math.abs(entity.getTimestamp() - curTime) >= 15 * 1000)
							&& 	(entity.getCount() == 1) ){
						
						SOLogUtil.i(TAG, "1",SdkManager.isTestEnv());
						
						sendRequest(activity, entity);
						
					}else if(	(Math.abs(entity.getTimestamp() - curTime)  >= 30 * 1000)
							&& 	(entity.getCount() == 2) ){
						
						SOLogUtil.i(TAG, "2",SdkManager.isTestEnv());
						
						sendRequest(activity, entity);
						
					}else if(	(Math.abs(entity.getTimestamp() - curTime)  >= 60 * 1000 )
							&& 	(entity.getCount() == 3) ){
						
						SOLogUtil.i(TAG, "3",SdkManager.isTestEnv());
						
						sendRequest(activity, entity);
						
					}else if(	(Math.abs(entity.getTimestamp() - curTime)  >= 5 * 60 * 1000)
							&& 	(entity.getCount() == 4) ){
						
						SOLogUtil.i(TAG, "4",SdkManager.isTestEnv());
						
						sendRequest(activity, entity);
						
					}else if(	(Math.abs(entity.getTimestamp() - curTime)  >= 30 * 60 * 1000)
							&& 	(entity.getCount() == 5) ){
						
						SOLogUtil.i(TAG, "5",SdkManager.isTestEnv());
						
						sendRequest(activity, entity);
						
					}else if(	(Math.abs(entity.getTimestamp() - curTime)  >= 2 * 60 * 60 * 1000)
							&& 	(entity.getCount() == 6) ){
						
						SOLogUtil.i(TAG, "6",SdkManager.isTestEnv());
						
						sendRequest(activity, entity);
						
					}else if( entity.getCount() > 6 ){
						
						// Its last send failed: it leaves the head so later entries are sent.
						mRequestEntityList.remove(0);
						
					}
					
				}
					
			}
			
			/**
			 * 	当列表为空时,线程进入休眠,每隔一秒唤醒线程一次
			 */
			private void waitForRequests() {
				// An interrupt is logged and the wait continues, so interrupting does not end it.
				while(mRequestEntityList.isEmpty()){
					
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			/**
			 * 	当无网络连接时,线程进入休眠,每隔一秒唤醒线程一次
			 */
			private void waitForNetwork(Activity activity) {
				// An interrupt is logged and the wait continues, so interrupting does not end it.
				while( ! SONetworkUtil.isNetworkAvailable(activity)){
					
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			private void sendRequest(Activity activity, RequestEntity entity){
				
                // The entity's URL and parameter map are wrapped here; getParamsStr supplies the
                // POST body.
                SORequestParams params = new SORequestParams(entity.getUrl(), entity.getParams());
				
				try 
		        {
					URL url = new URL(params.getUrl());
		            connection = (HttpsURLConnection) url.openConnection();
		            connection.setRequestMethod("POST");
		            connection.setDoOutput(true);
		            connection.setUseCaches(false);
		            // Both connect and read time out after 8 seconds; a timeout lands in the catch
		            // below.
		            connection.setConnectTimeout(8000);
		            connection.setReadTimeout(8000);

		            // No body is written when the params string is null; the POST is then sent
		            // empty.
		            if (params.getParamsStr() != null)
		            {
		                OutputStream outputStream = connection.getOutputStream();
		                outputStream.write(params.getParamsStr().getBytes());
		                outputStream.flush();
		                outputStream.close();
		            }

		            // Only 200 counts as delivered. Any other code moves the entity from the head
		            // to the tail so later entries get a turn, and its count still grows in the
		            // finally block.
		            if (200 == connection.getResponseCode())
		            {
		                // Only activation replies are read; other successful reports are dropped
		                // after the status check.
		                if(THREAD_NAME_ACTIVATE.equals(entity.getTag())){
		                	InputStream streamIn = connection.getInputStream();
				            BufferedReader br = new BufferedReader(new InputStreamReader(streamIn,"UTF-8"));
				            StringBuffer response = new StringBuffer();
				            String line = "";
				            while ((line = br.readLine()) != null)
				            {
				                response.append(line);
				            }
				            streamIn.close();
		                	
		                	// Index 1 of the mapped array is parsed as a JSON object holding
		                	// "channel". If getString throws because the key is absent, the catch
		                	// skips the removal below, so the entity stays at the head and is
		                	// retried on schedule.
		                	String[] msgArray = SOJsonMapper.fromJson(response.toString());
							// True only when msgArray[2] is "0". The channel is then read
							// whether or not activation was marked.
							if("0".equals(msgArray[2])) {
					        	SdkManager.setActivated(activity);
					        }
			                JSONObject msgJson =  new JSONObject(msgArray[1]);
			                SdkManager.setChannel(activity,msgJson.getString("channel"));
		                }
		                
		                // Index 0 is still this entity, because only this thread removes items and
		                // others only append.
		                mRequestEntityList.remove(0);
		                
		            }else{
		            	mRequestEntityList.remove(0);
		            	mRequestEntityList.add(entity);
		            }

		        } catch (Exception e) {
		        	e.printStackTrace();
		        }finally{
		        	// The count rises after every attempt, including successful ones. An entity at
		        	// count 6 that fails becomes 7, and the next pass removes it.
		        	entity.setCount(entity.getCount()+1);
		        	connection.disconnect();
		        }
				
			}
		});
		
		thread.start();
		
	}
	
	
	@Override
	public void activate(Activity activity) {
		
		// Activation is sent only while SdkManager reports the device as not activated;
		// sendRequest marks it when the reply's status is "0".
		if( ! SdkManager.checkActivated(activity)){
			
			// When offline, nothing is queued, so activation is attempted again only on a later
			// call to activate.
			if( ! SONetworkUtil.isNetworkAvailable(activity)  ){
		       	SOToastUtil.toastShow(
		       			activity, 
		       			SOCommonUtil.S(activity, "xp_tip_network"));
		       	
			}else{
				HashMap<String, String> params = SdkManager.buildDeviceParams(activity);
	    		
	    		params.put("app_id", SdkManager.getAppId());
	    		
	    		// Count 0 means the worker sends it on its next pass with no delay; the timestamp
	    		// anchors later retry delays.
	    		RequestEntity entity = new RequestEntity(XiPuConfigInfo.ACTIVATE_URL, params, THREAD_NAME_ACTIVATE, System.currentTimeMillis(), 0);
	    		
	    		mRequestEntityList.add(entity);
	    		
	    		
			}
    		
		}
		
	}
	
	
	
	@Override
	public void createRole(Activity activity, RoleEntity role) {
		
		// Role reports need a logged-in user, because each one carries the current access token.
		if(SdkManager.getCurrentUser() == null) {
            SOToastUtil.toastShow(
            		activity,
            		SOCommonUtil.S(activity, "xp_tip_user_not_login"));
        }else {
	        if (verifyRole(role) ) {
	            //toast 角色参数不全
	        	if(SdkManager.isTestEnv()){
	        		SOToastUtil.toastShowLong(activity, "createRole() RoleEntity parameter is not complete");
	        	}
	        } else {
	            // A false result means this server, role and level were not recorded before, so
	            // the report is queued only the first time.
	            if(!verificationOrSet(activity,"createRole", role)){
	            	HashMap<String, String> params = SdkManager.buildDeviceParams(activity);
		    		
		    		params.put("app_id", SdkManager.getAppId());
		    		params.put("accesstoken", SdkManager.getAccessToken());
		    		params.put("server_id", role.getServerid());
		    		params.put("server_name", role.getServername());
		    		params.put("role_id", role.getRoleid());
		    		params.put("role_name", role.getRolename());
		    		params.put("role_level", role.getRolelevel());
		    		params.put("vip_level", role.getViplevel());
		    		params.put("remainder", role.getRemainder());
		    		
		    		RequestEntity entity = new RequestEntity(XiPuConfigInfo.CREATEROLE_URL, params, THREAD_NAME_CREATEROLE, System.currentTimeMillis(), 0);
		    		
		    		mRequestEntityList.add(entity);
	            }
	        }
        }
		
	}
	
	
	/**
	 * 检查该角色事件是否已记录,未记录时记录下来
	 */
	private Boolean verificationOrSet(Activity activity,String key, RoleEntity role) {
    	Boolean hasAlreadySet = false;

    	// Key example: "createRole:s1:r9:10". The mark is written here, before the request is
    	// queued or sent, and later calls with the same key return true.
    	key =  key + ":" + role.getServerid() + ":" + role.getRoleid() + ":" + role.getRolelevel();
    	
    	if( ! SdkManager.getBooleanPref(activity,key) ){
    		SdkManager.setBooleanPref(activity,key);
    		hasAlreadySet = false;
    	}else{
    		hasAlreadySet = true;
    	}

        return hasAlreadySet;
    }
	
	
	/**
	 * 角色参数有任一为空时返回true
	 */
	private boolean verifyRole(RoleEntity role) {
		// True when any of the seven fields is empty or null, so callers treat true as incomplete
		// parameters.
		return (
		    TextUtils.isEmpty(role.getServerid()) || 
		    TextUtils.isEmpty(role.getServername()) ||
		    TextUtils.isEmpty(role.getRoleid()) ||  
		    TextUtils.isEmpty(role.getRolename()) || 
		    TextUtils.isEmpty(role.getRolelevel()) || 
		    TextUtils.isEmpty(role.getViplevel()) || 
		    TextUtils.isEmpty(role.getRemainder())
				);
	}
	
	
	@Override
	public void loginRole(Activity activity, RoleEntity role) {
		
		if(SdkManager.getCurrentUser() == null) {
            SOToastUtil.toastShow(
            		activity,
            		SOCommonUtil.S(activity, "xp_tip_user_not_login"));
        }else {
	        if (verifyRole(role) ) {
	            //toast 角色参数不全
	        	if(SdkManager.isTestEnv()){
	        		SOToastUtil.toastShowLong(activity, "loginRole() RoleEntity parameter is not complete");
	        	}
	        } else {
	        	
	        	// Unlike createRole and upgradeRole, no verificationOrSet check is made, so every
	        	// loginRole call queues a report.
	        	HashMap<String, String> params = SdkManager.buildDeviceParams(activity);
	    		
	    		params.put("app_id", SdkManager.getAppId());
	    		params.put("accesstoken", SdkManager.getAccessToken());
	    		params.put("server_id", role.getServerid());
	    		params.put("server_name", role.getServername());
	    		params.put("role_id", role.getRoleid());
	    		params.put("role_name", role.getRolename());
	    		params.put("role_level", role.getRolelevel());
	    		params.put("vip_level", role.getViplevel());
	    		params.put("remainder", role.getRemainder());
	    		
	    		RequestEntity entity = new RequestEntity(XiPuConfigInfo.LOGINROLE_URL, params, THREAD_NAME_LOGINROLE, System.currentTimeMillis(), 0);
	    		mRequestEntityList.add(entity);
	    		
	        } 
        }
		
	}

	@Override
	public void upgradeRole(Activity activity, RoleEntity role) {
		
		if(SdkManager.getCurrentUser() == null) {
            SOToastUtil.toastShow(
            		activity,
            		SOCommonUtil.S(activity, "xp_tip_user_not_login"));
        }else {
	        if (verifyRole(role) ) {
	            //toast 角色参数不全
	        	if(SdkManager.isTestEnv()){
	        		SOToastUtil.toastShowLong(activity, "upgradeRole() RoleEntity parameter is not complete");
	        	}
	        } else {
	            // The dedupe key includes the level, so each new level is reported once: level 10
	            // and level 11 give different keys.
	            if(!verificationOrSet(activity,"upgradeRole", role)){
	            	HashMap<String, String> params = SdkManager.buildDeviceParams(activity);
		    		
		    		params.put("app_id", SdkManager.getAppId());
		    		params.put("accesstoken", SdkManager.getAccessToken());
		    		
		    		params.put("server_id", role.getServerid());
		    		params.put("server_name", role.getServername());
		    		params.put("role_id", role.getRoleid());
		    		params.put("role_name", role.getRolename());
		    		params.put("role_level", role.getRolelevel());
		    		params.put("vip_level", role.getViplevel());
		    		params.put("remainder", role.getRemainder());
		    		
		    		RequestEntity entity = new RequestEntity(XiPuConfigInfo.ROLEUPGRADE_URL, params, THREAD_NAME_UPGRADEROLE, System.currentTimeMillis(), 0);
		    		
		    		mRequestEntityList.add(entity);
	            }
	        } 
        }
		
	}

	/**
	 * 	退出确认框
	 */
	private ConfirmDialog.Builder exit(final Activity activity) {
    	
        // Each call builds a fresh builder and stores it in the shared static field.
        builder = new ConfirmDialog.Builder(activity);
        
        builder.setMessage(SOCommonUtil.S(activity, "xp_is_exit")).
        setConfirmText(SOCommonUtil.S(activity, "xp_yes")).
        setCancelText(SOCommonUtil.S(activity, "xp_no")).setCancelable(true);

        builder.setConfirmListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm button hands the exit to the game's callback; this listener does not
				// dismiss the dialog.
				mCallback.exit();
			}
		});

        builder.setCancelListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
        
		return builder;
    }
	
	
	/**
     * 	显示退出框
     * @param activity 当前activity 对象
     */
    public void exitShow(Activity activity){
    	// A new dialog is created on every call.
    	exit(activity).create().show();
    }
    
    /**
     * remove消息球
     */
    public void hideBallMenu(){
    	if(mBallIV != null ) {
    		if(mBallIV.popupWindow != null){
    			mBallIV.popupWindow.dismiss(); 
    		}
    		// The ball sits inside a RelativeLayout wrapper added by showBallMenu, so the wrapper
    		// is what gets removed from the content view.
    		RelativeLayout rl= (RelativeLayout)mBallIV.getParent();
    		if( rl != null){
    			ViewGroup vg= (ViewGroup)rl.getParent();
            	if(vg != null){
            		vg.removeView(rl);
                	// The field is cleared only when both the wrapper and its parent exist;
                	// otherwise the old reference stays.
                	mBallIV = null;
            	}
    		}
    	}
    }
    
    /**
     * 	显示消息球
     * @param activity 当前activity 对象
     * 		  position 需要显示的位置
     */
    @SuppressLint({"InflateParams", "UseSparseArrays" })
	public void showBallMenu(final Activity activity,final int position) {
    	// The view work is posted to the UI thread, so callers may invoke this from any thread.
    	activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	
		    	// No ball is shown without a logged-in user.
		    	if(SdkManager.getCurrentUser() != null) {
		    		ViewGroup view = (ViewGroup) activity.findViewById(android.R.id.content);  
		    		RelativeLayout rl = new RelativeLayout(activity);
			    	
			    	if(mBallIV != null) {
			    		// Any existing ball is removed first, so at most one ball is attached at a
			    		// time.
			    		hideBallMenu();
	                }
			    	mBallIV = new MenuBallImageView(activity,position);
			    	mBallIV.setClickable(true);
			    	
			    	List<BallMenuEntity > list = SdkManager.getBallMenuList();
	                 
			    	if(list != null && list.size() >= 0  ){
			    		  
						RadioGroup group = setupMenuItem(activity, list);
						
						// Height is 69dp plus 38dp per visible item, converted to pixels. For
						// example, 3 shown items give 69 + 114 = 183dp.
						int height = SODensityUtil.dip2px(activity,69 + countShownItems(list) * 38 );
	                    mBallIV.setMenuLayout(group, height);
			    	}
			    	rl.addView(mBallIV);
			    	view.addView(rl); 
		    		
		    	}
		    }});
    }
    
    /**
     * Counts entries whose is_show equals 1; other values count as hidden.
     */
    private int countShownItems(List<BallMenuEntity> list) {
    	int count=0;
    	for(int i=0;i<list.size();i++){
    		count+=list.get(i).getIs_show()==1?1:0;
    	}
		return count;
	}

	/**
	 * Finds a RadioButton in the given layout by resource id name, attaches the browser-opening
	 * listener, and shows it only when is_show equals 1.
	 */
	private void setupMenuItem(Activity activity, LinearLayout layout,
			BallMenuEntity entity, String string) {

		RadioButton browser = (RadioButton) layout.findViewById(SOCommonUtil.getRes4Id(activity, string));  
 	    browser.setOnClickListener(menuItemOnClickListener(activity, entity));

		browser.setVisibility(entity.getIs_show() == 1 ? View.VISIBLE : View.GONE);
		
	}
	

	private RadioGroup setupMenuItem(final Activity activity,List<BallMenuEntity> list) {
		
             
		// Horizontal group 40dp high, centred vertically; one button is added per entry with
		// is_show equal to 1.
		RadioGroup group = new RadioGroup(activity);
		group.setOrientation(RadioGroup.HORIZONTAL);//设置水平
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
		  RadioGroup.LayoutParams.WRAP_CONTENT,
		  SODensityUtil.dip2px(activity, 40)
		  );
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		group.setLayoutParams(layoutParams);
		
		
		for(int i=0;i<list.size();i++){
			final BallMenuEntity entity = list.get(i);
             if(entity.getIs_show()==1){
            	 final RadioButton button = (RadioButton) LayoutInflater
             		.from(activity).inflate(SOCommonUtil.getRes4Lay(activity, "xp_bubble_item"), null); 
                // The index counts hidden entries too, so the default icon is picked by list
                // position. For example, i = 7 uses xp_icon_bubble_2.
                Drawable drawable = activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_icon_bubble_"+i%5)); 
                // Bounds are 60 by 60 pixels, not dp.
                drawable.setBounds(0, 0,60, 60);
                button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                
                // When the entry has an icon URL, the remote drawable replaces the default one
                // once DrawableLoader reports it loaded.
                if(!TextUtils.isEmpty(entity.getIcon())) {
                	DrawableLoader imageLoader = new DrawableLoader();
                	imageLoader.loadDrawable(entity.getIcon(), new DrawableLoader.LoadCallback() {
						
						@Override
						@SuppressLint("NewApi")
						public void onDrawableLoaded(Drawable drawable, String url) {
							drawable.setBounds(0, 0,60, 60); //要保证在setCompoundDrawables之前调用，否则不起作用
							button.setCompoundDrawables(null, drawable, null, null);
						}
					});
					
				}
                
                button.setText(entity.getMenu_name());
                // Every menu button opens BrowserActivity on the entry's base_url.
                button.setOnClickListener(menuItemOnClickListener(activity, entity));
                button.setLayoutParams(new RadioGroup.LayoutParams(
              		  RadioGroup.LayoutParams.WRAP_CONTENT,
              		  RadioGroup.LayoutParams.MATCH_PARENT )
              		  );
                
                group.addView(button);
             }
         }
		
		return group;
	}
	
	private View.OnClickListener menuItemOnClickListener(final Activity activity,
			final BallMenuEntity entity) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BrowserActivity.class);
				intent.putExtra("url", entity.getBase_url());
				activity.startActivity(intent);
				
			}
			
		};
	}
	
	
	
	/**
	 * 显示用户中心
	 */
	public void showUserCenter(final Activity activity) {
		
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("url", XiPuConfigInfo.USERCENTER);
		activity.startActivity(intent);

	}
	
	
	
	/**
	 * 	设置屏幕方向
	 * @param activity 当前activity 对象
	 */
	public void setRequestedOrientation(Activity activity){
		// Any mode other than SCREEN_ORIENTATION_SENSOR_PORTRAIT falls back to sensor landscape;
		// for example, mode 1 gives landscape.
		int screenOrientation = SdkManager.getMode();
		if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			activity.setRequestedOrientation(screenOrientation);
		}else{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
    
	public String getWxAppId() {
		return SdkManager.getWxAppId();
	}

	public void whenDismiss() {
		// Only the popup is dismissed; the ball stays in place.
		if(mBallIV != null ) {
			if(mBallIV.popupWindow != null){
				mBallIV.popupWindow.dismiss(); 
			}
		}
	}
	
	private void upgrade(final Activity activity) {
		// The upgrade check is a GET carrying the device parameters plus the app id.
		HashMap<String, String> params = SdkManager.buildDeviceParams(activity);
		params.put("app_id", SdkManager.getAppId());
		
		SOHttpConnection.get(activity ,
				new SORequestParams(XiPuConfigInfo.UPGRADE_URL,params),
				new SOCallBack.SOCommonCallBack() {

					@Override
					public void onSuccess(Object obj) {
						handleUpgradeInfo((String)obj);
					}

					@Override
					public void onFinished() {
						
					}

					public void handleUpgradeInfo(String string){
						try {
							String[] msgArray = SOJsonMapper.fromJson(string);
					        SOLogUtil.i(TAG, msgArray.toString(),SdkManager.isTestEnv());
					        
					        // An empty array has no update, so startup goes on to nextInit.
					        if(msgArray.length!=0){
						        	// Index 1 of the mapped array is a JSON object; optString
						        	// yields "" for missing keys, so a missing downloadUrl counts
						        	// as no upgrade.
						        	JSONObject msgJson =  new JSONObject(msgArray[1]);

						        	mUpgradeTitle = msgJson.optString("title");
						        	mUpgradeDescription =  msgJson.optString("description");
						        	mUpgradeDownloadUrl =  msgJson.optString("downloadUrl");
						        	
						        	// With a download URL present, the non-cancelable upgrade
						        	// dialog is shown and nextInit is not called, so startup stops
						        	// here.
						        	if(!TextUtils.isEmpty(mUpgradeDownloadUrl))
						        		upgradeBuilder(activity).create().show();
						        	else
						        		nextInit(activity);
					        }else
					        	nextInit(activity);
					        
						} catch (Exception e) { 
							SOLogUtil.e(TAG, e.toString(),SdkManager.isTestEnv());
							
							// A server-reported error offers a retry; any other failure, such as
							// malformed JSON, continues startup without an upgrade.
							if(e instanceof SOServertReturnErrorException)
								checkUpgradeAgain(activity).create().show();
							else
								nextInit(activity);
						}
						
					}

					@Override
					public void onHttpError(Throwable error, boolean flag) {
						
						// HTTP and response-code failures show the retry dialog instead of
						// continuing startup.
						checkUpgradeAgain(activity).create().show();

					}

					@Override
					public void onCodeError(SOCallBack.CodeErrorException error) {
						
						checkUpgradeAgain(activity).create().show();

					}
			
		});
	}
	
	private ConfirmDialog.Builder checkUpgradeAgain(final Activity activity){
		
        // Non-cancelable, with a single button. Pressing it shows a 1000 ms loading dialog and
        // calls upgrade again, so startup waits until a check succeeds.
        builder = new ConfirmDialog.Builder(activity);
        
        builder.setTitle(SOCommonUtil.S(activity, "xp_title_checkupgrade")).
        setMessage(SOCommonUtil.S(activity, "xp_checkupgrade_failed")).
        setCancelText(SOCommonUtil.S(activity, "xp_tautology")).setCancelable(false);

        builder.setCancelListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SdkManager.showLoadingDialog(activity,false,1000);
				upgrade(activity);
				dialog.dismiss();
			}
		});
        
		return builder;
	}
	
	
	private ConfirmDialog.Builder upgradeBuilder(final Activity activity) {
    	
        builder = new ConfirmDialog.Builder(activity);
        
        builder.setTitle(mUpgradeTitle).
        setMessage(mUpgradeDescription).
        setCancelText(SOCommonUtil.S(activity, "xp_confirm")).setCancelable(false);

        // The button opens the download URL through ACTION_VIEW; the listener itself never
        // dismisses the dialog.
        builder.setCancelListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(mUpgradeDownloadUrl);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				activity.startActivity(intent);
			}
		});
        
		return builder;
		
    }
}
