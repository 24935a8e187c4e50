/*
 * Hosts the game view and connects the native game to analytics, payment channels, a promo-code
 * prompt and a "more games" feed. onCreate publishes the instance through the static actInstance
 * before anything else, reads the channel and SIM operator, and uses both to decide which billing
 * SDKs are set up. Purchases start in f and finish asynchronously in onActivityResult or
 * handleMessage, and all of them share the pending id in mIapName. Network work (POSTs, the
 * UnionPay trade request) runs on worker threads, and UI work is posted back with runOnUiThread or
 * the Handler.
 */
package com.welsatec.shoot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.welsatec.alipay.AlipayDelegate;
import com.welsatec.isp.IAPHandler;
import com.welsatec.isp.IAPListener;
import com.welsatec.isp.UnicomPay;
import com.welsatec.unionpay.conf.UpmpConfig;
import com.welsatec.unionpay.service.UpmpService;
import com.secneo.mmb.Helper;
import com.umeng.analytics.MobclickAgent;
import com.unicom.woopensmspayment.utiltools.ResourceTool;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.purchasesdk.Purchase;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GameActivity extends Activity implements Handler.Callback, DialogInterface.OnClickListener {	
	/**
	 * Created in onCreate only when the SIM operator code starts with "46001"; f uses it only
	 * under that same prefix check, so it is non-null there.
	 */
	private UnicomPay mUnicomPay;
    /**
     * Default target for MoreGame; onCreate replaces it when the online config has a non-empty
     * "MoreGameUrl".
     */
    private String mMoreGameUrl = "http://game-server.example/games/";

    /**
     * Set first thing in onCreate; the static getters and the analytics and UnionPay runnables all
     * dereference it, so none of them may run before onCreate.
     */
    public static GameActivity actInstance;
    private GameView mView; 

	private RelativeLayout mLayout;
    private ProgressDialog mProgressDialog = null;
	private Vibrator mVibrator;
	/**
	 * Id of the purchase in progress, written by f and read when the result arrives in
	 * onActivityResult or handleMessage; a second purchase started before the first completes
	 * overwrites it.
	 */
	private int mIapName;

	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPayByJAR.
	 */
	private String mMode = "00";
	private ProgressDialog mLoadingDialog;

	private static String TAG = "GameActivity";
	
	/**
	 * Non-null only when the carrier purchase SDK was initialised in onCreate; f falls back to
	 * Alipay when it is null.
	 */
	private IAPListener mListener = null;
	private Handler mHandler = null;
	/**
	 * True for the channels "welsatec", "yingyongbao" and "openwo"; together with the "46001"
	 * operator prefix it routes small purchase ids to UnicomPay.
	 */
	private boolean mOpenwo = false;
	
	public static Object rtnActivity() { return actInstance; }
	/**
	 * Requires onCreate to have run, since it reads actInstance.
	 */
	public static String GetResourcePath(){
		return actInstance.getApplication().getPackageResourcePath();	
	}
	
	/**
	 * Same directory that onCreate creates and that UpdateMoreGame and SaveMoreGame use for
	 * moregame.bin.
	 */
	public static String GetStoragePath(){ 
        	return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + actInstance.getPackageName()+"/";            
	}
	
	/**
	 * Caches the first successful SNTP result for the life of the process; an empty string means
	 * no successful lookup yet.
	 */
	private static String mRealDate = "";
	/**
	 * Blocks the calling thread for up to the 3000 ms timeout on a cache miss. A failure returns
	 * "0000-00-00" without caching, so the next call tries again.
	 */
	public static String GetDate(){
		if(mRealDate.length()>0){
			return mRealDate;
		}
		SntpClient client = new SntpClient();
		if(client.requestTime("1.us.pool.ntp.org", 3000)){	
	        // Adds the time elapsed since the NTP reply to the NTP time: if the server time was T
	        // at elapsed R and elapsed is now E, the result is T + (E - R), so later changes to
	        // the device clock have no effect.
	        long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference(); 
	        Date date = new Date(now);  
	           SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");     
	        mRealDate = format.format(date);     
			return mRealDate;	
		}	
		return "0000-00-00";
	}
	
	public static String GetPackageName(){
		return actInstance.getPackageName();	
	}
	
    @Override protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Must precede everything below: GameView and the static helpers may reach the activity
        // through actInstance.
        actInstance = this;
        Helper.install(getApplication());
        
        String storagePath = Environment.getExternalStorageDirectory().getPath();
        Log.d(TAG, storagePath);
        // Creates both directories up front so later FileOutputStream calls on these paths do not
        // fail on a missing parent.
        _dirChecker(storagePath + "/Welsatec/");
        _dirChecker(storagePath + "/Android/data/" + getPackageName()+"/");
        
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);  
      
        display.getMetrics(dm); 
        int widthPixels = dm.widthPixels;  
        int heightPixels = dm.heightPixels;
                
        // Stored in a static field before the view is built, presumably so GameView can read it
        // during construction.
        GameView.mRotation = display.getRotation();      
        
        mView = new GameView(getApplication());
        
        mView.SetScreenSize(widthPixels, heightPixels);
        try {
            ApplicationInfo info = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // The channel comes from the manifest meta-data "UMENG_CHANNEL"; if the meta-data
                // block is absent, g.channel keeps whatever value it already had.
                g.channel = info.metaData.getString("UMENG_CHANNEL");
            }
            Log.i(TAG, g.channel);
            if(g.channel.contains("_")){
                Log.e(TAG, "error channel with _ : " + g.channel);        
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
		if(g.channel.equals("welsatec") || g.channel.equals("yingyongbao") || g.channel.equals("openwo")){
			mOpenwo = true;
		}

		// Refreshes the online parameters that are read just below and again in MoreGame.
		MobclickAgent.updateOnlineConfig(this);
		
        String url = MobclickAgent.getConfigParams(this, "MoreGameUrl");
        if(url.length()>0) mMoreGameUrl = url;
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mView);
        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,    
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
       
        setContentView(mLayout);          
        mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        
		// getSimOperator returns the operator code, and the prefix checks below choose which
		// billing SDKs are created.
		String imsi = GetImsi();
		// Carrier billing is set up for the "mm" channel or for any of these operator prefixes;
		// each SDK call is wrapped separately, so a failing setAppInfo still lets init run.
		if(g.channel.equals("mm") || imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("898600")){
			IAPHandler handler = new IAPHandler(this);
			mListener = new IAPListener(this, handler);
			Purchase purchase = Purchase.getInstance();	
			
			try {
				purchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", 2);  
			} catch (Exception e1) {  
				e1.printStackTrace();  
			}
			try {
				purchase.init(this, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
			
		if(imsi.startsWith("46001")){
			mUnicomPay = new UnicomPay();
		}
		
		// Handler(this) makes handleMessage below the receiver, and it runs on the main thread;
		// the UnionPay worker thread needs this handler to exist.
		mHandler = new Handler(this);
		
		// These UpmpConfig fields must be filled before UnionPay builds its request map from them.
		UpmpConfig.VERSION = g.i(19);
		UpmpConfig.CHARSET = g.i(20);
		UpmpConfig.TRADE_URL = g.i(21);
		UpmpConfig.QUERY_URL = g.i(22);
		UpmpConfig.MER_ID = g.i(23);
		UpmpConfig.MER_BACK_END_URL = g.i(24);
		UpmpConfig.SIGN_TYPE = g.i(25);
		UpmpConfig.SECURITY_KEY = g.i(26);
			
	    // Runs last; it only posts work, and the network request happens on its own thread.
	    UpdateMoreGame();
    }
    
    private void _dirChecker(String dir) { 
        File f = new File(dir); 
        if(!f.isDirectory()) { 
            f.mkdirs(); 
        } 
    } 
    
    /**
     * Reports false both when the package is missing and when the lookup throws
     * NameNotFoundException.
     */
    public boolean CheckInstalled(String packageName){
        PackageInfo packageInfo = null;  

        try {  
        	packageInfo = getPackageManager().getPackageInfo(packageName, 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            packageInfo = null;  
        }  

        if(packageInfo ==null){  
            return false;  
        }else{  
            return true;  
        }
	}

    @Override protected void onPause() {  
		super.onPause();
		 
		MobclickAgent.onPause(this);
	 
		// The MobileAgent call is wrapped so that an exception from it cannot stop mView.onPause
		// from running.
		try {
			MobileAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mView.onPause();
    }  
    
    @Override protected void onResume(){
    	super.onResume();
    	 
    	MobclickAgent.onResume(this);
    	 
    	try {
			MobileAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	
		mView.onResume();
    }
    
    @Override protected void onStop(){    	
    	super.onStop();
    	// Stops any vibration still running once the activity is no longer visible.
    	mVibrator.cancel();
    	
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {   
		// The default handling runs only for the first back press and only while g.b(27) is false;
		// every other key event, and held or blocked back presses, return false without it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !g.b(27))
			return super.onKeyDown(keyCode, event);

		return false;
    }   
    
    @Override protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * The process is killed right after finish is requested, so later lifecycle callbacks are not
     * guaranteed to run.
     */
    public void ExitGame(){
		this.finish();	
		android.os.Process.killProcess(android.os.Process.myPid());
	}
    
    /**
     * With an empty URL this call only reloads it from the online config, so a browser opens only
     * on a later call.
     */
    public void MoreGame(){
        if(mMoreGameUrl.length() > 0)
            OpenURL(mMoreGameUrl);        
        else
            mMoreGameUrl = MobclickAgent.getConfigParams(this, "MoreGameUrl");
    }    
    
    /**
     * The outer runnable is posted to the UI thread but immediately starts a worker thread, so the
     * file read and HTTP POST never block the main thread.
     */
    public void UpdateMoreGame(){
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {						
				Thread thread = new Thread(new Runnable(){
		            public void run() {					            	 
						// Stays 0 when moregame.bin is missing or unreadable, which requests the
						// feed as if nothing were cached.
						int version = 0;
						String path = Environment.getExternalStorageDirectory().getPath();  
						try {
							FileInputStream fs = new FileInputStream(path + "/Android/data/" + getPackageName()+"/moregame.bin");  
							DataInputStream dataIn = new DataInputStream(fs); 
							// The cached version is the first 4-byte big-endian int of the saved
							// file, the same int that ParseMoreGame skips.
							version = dataIn.readInt();      
							dataIn.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}								           	
						
					    List<NameValuePair> params = new ArrayList<NameValuePair>();		    
					    params.add(new BasicNameValuePair("version", String.valueOf(version)));		  
					    params.add(new BasicNameValuePair("game", GetPackageName()));	
		            	String url = "http://game-server.example/GameServer/MoreGame2";  
		            	 
		            	byte[] bytes = Post2(url, params);
		             	
						// A null result (non-200 or a network error) or a leading byte of -1 keeps
						// the existing cache.
						if(bytes != null && bytes[0] != -1){
			            	System.out.print("save more game file");
			            	SaveMoreGame(bytes);
						}
		            } 
				});  
				thread.start(); 
	       }
    	});
	}
    
    public void SaveMoreGame(byte[] bytes){
        try {
			String path = Environment.getExternalStorageDirectory().getPath();
			// The false argument truncates the file, so the new response fully replaces the old
			// one.
			FileOutputStream os = new FileOutputStream(path + "/Android/data/" + getPackageName()+"/moregame.bin", false);
			os.write(bytes);
			os.flush();
		    os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
    
	/**
	 * Expected layout: a version int, a game count, then per game three int-length-prefixed
	 * blocks: a UTF-8 string, an icon written to icon<i>.png and a picture written to pic<i>.png.
	 * Each block must fit in the 1 MiB buffers.
	 */
	public void  ParseMoreGame(byte[] bytes){
		ByteArrayInputStream bas = new ByteArrayInputStream(bytes);  
		DataInputStream dataIn = new DataInputStream(bas); 
		
		int len, i;
		byte[] str = new byte[1024 * 1024];
		byte[] icontitle = new byte[1024 * 1024];
		
		try {
			dataIn.readInt();      	
			int gameCount = dataIn.readInt();
			for(i=0; i<gameCount; i++){			
				len = dataIn.readInt(); 
				len = dataIn.read(str, 0, len); 
				// The string is decoded and then discarded; reading it only moves the stream past
				// it to the icon block.
				new String(str, 0, len, "utf-8");

				len = dataIn.readInt(); 
				len = dataIn.read(icontitle, 0, len); 	
				String path = Environment.getExternalStorageDirectory().getPath();  
				FileOutputStream os = new FileOutputStream(path + "/Android/data/" + getPackageName()+"/icon" + i + ".png", false);
				os.write(icontitle, 0, len);
			    os.close();
							    
				len = dataIn.readInt(); 
				len = dataIn.read(icontitle, 0, len);
				FileOutputStream os1 = new FileOutputStream(path + "/Android/data/" + getPackageName()+"/pic" + i + ".png", false);
				os1.write(icontitle, 0, len);
			    os1.flush();
			    os1.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    public String GetDeviceId(){
    	TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);     
    	String id = tm.getDeviceId();
        // Falls back to Settings.Secure.ANDROID_ID when the telephony manager reports no device
        // id.
        if(id == null)
        	id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);

    	return id;
    }
        
    public String GetImsi() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imsi = telManager.getSimOperator();
		return imsi;
	}

    public void OpenURL(String url){
    		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  		
    		startActivity(it); 
    }

    public void SetGraphics(int g){

    }
    
	/**
	 * Each analytics helper posts its call to the UI thread, so the game can call it from any
	 * thread; the calls go through actInstance.
	 */
	public void OnGameAnalytics(final String choice) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {						
				MobclickAgent.onEvent(actInstance, choice);
			}
		});
	}
	
	public void OnGameAnalytics(final String group, final String label) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {						
				MobclickAgent.onEvent(actInstance, group, label);
			}
		});
	}	

	public void OnGameAnalyticsEventBegin(final String group) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {						
				MobclickAgent.onEventBegin(actInstance, group);
			}
		});
	}

	public void OnGameAnalyticsEventEnd(final String group) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {						
				MobclickAgent.onEventEnd(actInstance, group);
			}
		});
	}

	// Starts a purchase; the id range selects UnionPay, Alipay or the carrier billing SDK.
	public void f(int id){
		mIapName = id;
		// Ids above 10000 are offset: id 10003 charges Iap.GetPriceByFen(3) with description
		// Iap.GetDesc(3). Ids from 101 to 10000 go straight to Alipay.
		if(id > 10000){
			UnionPay(Iap.GetPriceByFen(id - 10000), Iap.GetDesc(id - 10000));
		}else if(id > 100){ 			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {						
					AlipayDelegate.Pay(GameActivity.this, mIapName);
				}
			});
		}else if(id <= 100){
			String imsi = GetImsi();
			
			// UnicomPay returns an Intent, and its result comes back in onActivityResult under
			// ResourceTool.SDK_DATA_REQ.
			if(mOpenwo && imsi.startsWith("46001")){
				Intent intent = mUnicomPay.Pay(id, this);
				startActivityForResult(intent, ResourceTool.SDK_DATA_REQ);    	
			}else{
				// Other small ids use the carrier SDK listener when it was initialised and fall
				// back to Alipay otherwise; both calls are posted to the UI thread.
				if(mListener != null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {						
							mListener.StartIap(actInstance, mIapName);
						}
					});					
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {						
							AlipayDelegate.Pay(GameActivity.this, mIapName);
						}
					});
				}
			}
		}
	}
	  
	/**
	 * The dialog is created once and reused; show is skipped when it is already on screen.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("please waiting...");
		}
		
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	public void dismissProgressDialog() {
		if (mProgressDialog!= null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	public void SnapShot(){
		mView.SnapShot();
	}

	public static void OnScreenShot(Bitmap bmp){
	}
	
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  	
		// For request code 10 with mIapName of 1000 or more, "success" reports through g.f with
		// g.i(7), while "fail", "cancel" or missing data report with g.i(8); any other string
		// reports nothing.
		switch (requestCode) {
		case 10:
    		if(mIapName >= 1000){
				if(data == null) {
					g.f(mIapName, g.i(8));
					return;
				} else {
					String str=data.getExtras().getString("pay_result");
					if(str.equalsIgnoreCase("success"))
						g.f(mIapName, g.i(7));
					else if(str.equalsIgnoreCase("fail"))
						g.f(mIapName, g.i(8));
					else if(str.equalsIgnoreCase("cancel"))
						g.f(mIapName, g.i(8));
				}
    		}else{
    			super.onActivityResult(requestCode, resultCode, data);
    		}
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		// UnicomPay signals success with a "result" extra of 0, and any other value, including a
		// missing one (default 1), counts as failure. mIapName is cleared only on this path.
		if (requestCode == ResourceTool.SDK_DATA_REQ) { 
			if(mUnicomPay != null){
				if (data.getIntExtra("result", 1) == 0){
					g.f(mIapName, g.i(7));
				}else{
					data.getStringExtra("errorstr");
					g.f(mIapName, g.i(8));
				}		
				mIapName = 0;			
			}

		}  
	}   
  
	/**
	 * The loading dialog is shown on the UI thread, and the trade request runs on a worker thread,
	 * since UpmpService.trade does network I/O.
	 */
	private void UnionPay(final String price, final String desc){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {						
				mLoadingDialog = ProgressDialog.show(actInstance, "UnionPay", "正在努力的获取tn中,请稍候...", true);	
				new Thread(new Runnable(){
		            public void run() {					            	 
		    			Map<String, String> requestData = new HashMap();
		        		
		            	String version = UpmpConfig.VERSION;     
		            	String charset = UpmpConfig.CHARSET;   
		            	String transType = "01";         
		            	String merId = UpmpConfig.MER_ID;	
		            	String backEndUrl = UpmpConfig.MER_BACK_END_URL; 		        		
		        		
		        		String frontEndUrl = UpmpConfig.MER_FRONT_END_URL;    
		        		String orderDescription = desc;
		        		
		        		String orderTime =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());    
		        		String orderTimeout = "20141201100000"; 
		        		// The order number is the channel, the literal "split" and a
		        		// yyyyMMddHHmmss timestamp, so two orders from one channel in the same
		        		// second get the same number.
		        		String orderNumber = g.channel + "split"
		        				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());    
		        		// Passed as given: f supplies Iap.GetPriceByFen, so the amount is in fen.
		        		String orderAmount = price;
		        		
		        		String orderCurrency = "156";
		        		Map<String, String> merReservedMap = new HashMap();	        		
		        		merReservedMap.put("test", "test");	           		
		        		String merReserved = UpmpService.buildReserved(merReservedMap);	
		        		
		            	requestData.put("version", version); 	
		            	requestData.put("charset", charset);
		            	requestData.put("transType", transType); 	
		            	requestData.put("merId", merId);
		            	requestData.put("backEndUrl", backEndUrl); 	
		            	requestData.put("frontEndUrl", frontEndUrl);       	
		            	requestData.put("orderDescription", orderDescription);         	
		            	requestData.put("orderTime", orderTime);
		            	requestData.put("orderTimeout", orderTimeout); 	
		            	requestData.put("orderNumber", orderNumber);
		            	requestData.put("orderAmount", orderAmount);        	
		            	requestData.put("orderCurrency", orderCurrency);  	           		
		            	requestData.put("merReserved", merReserved);
		        		
		        		Map<String, String> resp = new HashMap();	    
		            	// trade fills resp and returns whether it succeeded; only then is the "tn"
		            	// entry read.
		            	boolean rt = UpmpService.trade(requestData, resp);            		
		
		            	// The tn (or null on failure) is handed to the main thread through
		            	// mHandler, which dispatches to handleMessage.
		            	Message msg = mHandler.obtainMessage();
		            	if (rt) {
		            		String tn = resp.get("tn");  
		            		msg.obj = tn;            		
		            	}else {		  
		            		msg.obj = null;
		            	}  
		            	mHandler.sendMessage(msg);
		            }   
				}).start();  
			}   
		});  	
	}
	
    /**
     * Runs on the main thread for each UnionPay trade result; mLoadingDialog was set before the
     * worker thread started, so it is non-null here.
     */
    public boolean handleMessage(Message msg) {  
		Log.e("UnionPay", " " + msg.obj); 
	
		if (mLoadingDialog.isShowing()) {  
			mLoadingDialog.dismiss();  
		}  
	
		// A null or empty tn reports failure through g.f with g.i(8) for the pending id and shows
		// an error alert instead of starting payment.
		if (msg.obj == null || ((String) msg.obj).length() == 0){  
			g.f(mIapName, g.i(8)); 
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle("错误提示");  
			builder.setMessage("网络连接失败,请重试!");  
			builder.setNegativeButton("确定",  
					new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						dialog.dismiss();  
					}  
					});  
			builder.create().show();  
			return false;  
		}else {  
			String tn = (String) msg.obj;  
			Log.d("UnionPay", tn);
			// Starts the UnionPay payment activity with the transaction number and mMode.
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, mMode);
		}  
	
		return false;           
	}  	

  
    public void ShowCharge(){
        onShowPromptDialog();
    }

    public void RateGame(){
        ShowAppPage(getPackageName());
    }

    public void ShowAppPage(String name){

        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(
                "market://details?id=" + name));
        startActivity(intent);
    }
    
    /**
     * The activity itself is the listener for both buttons, so the positive button reaches onClick
     * below, and cancel falls through it doing nothing.
     */
    public void onShowPromptDialog() {  
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {						
				LayoutInflater factory = LayoutInflater.from(GameActivity.this);  
				final View view = factory.inflate(R.layout.prompt_view, null);  
				AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);  
				builder.setTitle(R.string.gift);  
				builder.setIcon(R.drawable.ic_launcher);  
				builder.setView(view);  
				builder.setPositiveButton(R.string.confirm, GameActivity.this);  
				builder.setNegativeButton(R.string.cancel, GameActivity.this);  
				builder.create().show();				
			}
    	});   
    }  
    
    /**
     * Blocking POST of form fields encoded as UTF-8, so callers must run it off the main thread.
     * It returns the body text only for status 200, and null for other statuses or any exception.
     */
    public String Post(String url,List<NameValuePair> params){  
            HttpPost httpRequest = new HttpPost(url);
            try{
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpClient httpclient = new DefaultHttpClient();


                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    
                    if(httpResponse.getStatusLine().getStatusCode()==200){
                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                            Log.d(TAG, strResult);
                            return strResult;

                    }else{
                    	Log.d(TAG, "post error");
                    }
            }catch (ClientProtocolException e){
                    e.printStackTrace();
            }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
            }catch (IOException e){
                    e.printStackTrace();
            }
            return null;
    }   
    
    
    /**
     * Same request as Post but returns the raw body bytes; null for a non-200 status or any
     * exception.
     */
    public byte[] Post2(String url,List<NameValuePair> params){  
        HttpPost httpRequest = new HttpPost(url);
        try{
                httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpClient httpclient = new DefaultHttpClient();

                HttpResponse httpResponse = httpclient.execute(httpRequest);
                if(httpResponse.getStatusLine().getStatusCode()==200){
                        return EntityUtils.toByteArray(httpResponse.getEntity());
                         
                }else{
                	Log.d(TAG, "post error");
                }
        }catch (ClientProtocolException e){
                e.printStackTrace();
        }catch (UnsupportedEncodingException e){
                e.printStackTrace();
        }catch (IOException e){
                e.printStackTrace();
        }
        return null;
    }   
    
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The EditText is looked up in the inflated prompt_view through the dialog. An empty
			// entry sends no request.
			EditText t = (EditText) ((AlertDialog) dialog).findViewById(R.id.editText_prompt);  
	        final String text = t.getText().toString(); 
	        if(text.length() > 0){
				// Verification does network I/O, so it runs on its own thread, and results are
				// shown through ShowToastText, which posts back to the UI thread.
				Thread thread = new Thread(new Runnable(){
		            public void run() {	   
		    			if(VerifyPromCode(text, "AnimCrysis")){
		    				// Runs only after the server replies "success" for the code.
		    				g.k(6, 1);
		    				ShowToastText("验证成功，恭喜你获得8万金币!");
		    			}else
		    				ShowToastText("验证失败");
		            } 
		    	});   
				thread.start(); 	        
	        }
		}
	}
    
    public boolean VerifyPromCode(String prom, String game) {
	    List<NameValuePair> params = new ArrayList<NameValuePair>();		    
	    params.add(new BasicNameValuePair("code", prom));		    
	    params.add(new BasicNameValuePair("game", game));		
		String result = Post("http://game-server.example/GameServer/VerifyPromCode", params); 
		// An exact "success" body counts as valid; a null result from Post (network error or
		// non-200) compares false.
		return "success".equals(result); 
	}
    
    /**
     * Safe to call from worker threads because the Toast is created on the UI thread.
     */
    void ShowToastText(final String text){
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {						
    			Toast.makeText(GameActivity.this, text, Toast.LENGTH_LONG).show();
			}
    	});   		
    }     
    private static final int PLUGIN_NOT_INSTALLED = -1;  
    private static final int PLUGIN_NEED_UPGRADE  = 2;
}
