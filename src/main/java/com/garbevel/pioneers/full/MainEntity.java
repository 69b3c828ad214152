/*
 * Hosts the game's native engine as the app's activity. On creation it looks for the main
 * expansion archive, first among the APK assets and then in external OBB storage. If neither is
 * found, the downloader service takes over and a download layout starts the engine when it
 * completes. startMainLoop hands platform info, the asset manager with the archive path and the
 * storage folders to native code, then builds the social, analytics, billing and GL view objects
 * that the lifecycle callbacks forward to. The billing methods report back through static native
 * callbacks and share one preferences file for the device id, recent order ids and integer flags.
 */
package com.garbevel.pioneers.full;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.garbevel.billing.IabHelper;
import com.garbevel.billing.IabResult;
import com.garbevel.billing.Inventory;
import com.garbevel.billing.Purchase;
import com.garbevel.billing.SkuDetails;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainEntity extends Activity
{
	/**
	 * Runs when the class is loaded, so the engine library is bound before any of the native
	 * methods declared below can be called.
	 */
	static
	{
		// Load the library
		System.loadLibrary("engine");
	}
	
	/**
	 * Stays null until startMainLoop runs, so lifecycle callbacks use it to tell whether the
	 * engine has been started or a download is still in progress.
	 */
	MainWindow          mWindow;
	AssetManager        mAssets;
	/**
	 * Archive path given to initAssets: the bare file name when the archive is packed in the APK
	 * assets, or the name under the "%EXT_OBB%/" prefix when it lives in external OBB storage.
	 */
	String				mExtOBB;
	IabHelper           mMarket;
	SocialAgentFB       mSocialFB;
	SocialAgentGP       mSocialGP;
    Analytics			mAnalytics;
    Scheduler			mScheduler;
    BackupManager		mBackup;
    
	// доступность игры к запуску - true: все проверки выполнены, можно запускать игру
	//                            - false: начинаем докачивать расширение
	protected boolean readyToLaunch()
	{		
        // проверка на наличие файла обновления в APK
		boolean	already_download = false;
		// The expected name is built as main.<version>.<package>.obb; for example, version 3 and
		// package a.b give main.3.a.b.obb.
		int     main_version     = Properties.expAPK_Vers;
		long    main_file_size   = Properties.expAPK_Size;
		String  main_filename    = "main." + main_version + "." + getPackageName() + ".obb";
		
		try
		{
			// openFd throws when the asset is missing or stored compressed, and any such exception
			// leaves already_download false so the external check runs.
			final AssetFileDescriptor apkObbFile = this.getAssets().openFd(main_filename);
			apkObbFile.close();

			already_download = true;
			mExtOBB = main_filename;
		} catch (Exception e) { }
		Log.i("pioneers", "check expansion file in apk : " + (already_download ? "true" : "false"));
				
		if(!already_download)
		{
	        // проверка на наличие файла обновления в external storage (Android/obb/xxx/main.x.xxx.obb)
	        String main_path = File.separator + "Android" + File.separator + "obb" + File.separator;
	        String main_full_path = Environment.getExternalStorageDirectory().toString() + main_path + this.getPackageName();
	        File   mainFile = new File(main_full_path + File.separator + main_filename);
			// Set before the existence check, so a later successful download leaves startMainLoop
			// pointing at the external copy.
			mExtOBB = "%EXT_OBB%/" + main_filename;

	        // Both existence and an exact byte size are required, so a partial or mismatched file
	        // counts as absent and leads to a download.
	        already_download = mainFile.exists() && (mainFile.length() == main_file_size);
	        Log.i("pioneers", "check expansion file " + main_filename + " with size " + main_file_size + " : " + (already_download ? "true" : "false"));
	        Log.i("pioneers", "full path: " + mainFile.toString());
		}
		
		return already_download;
	}

	// начало загрузки недостающих файлов для игры
	protected boolean startDownload()
	{
		// Returns true when the download screen has taken over and engine start is deferred, and
		// false when the service reports nothing to download so onCreate starts the engine at
		// once. A NameNotFoundException falls through to the download screen.
		Log.i("pioneers", "starting download");

		// попытаемся скачать все, что надо
		try
		{
			// Build an intent that we will use to start the main activity if the download is
			// already complete.
			Intent launchIntent = getIntent();
			// The notification relaunches this same activity with the launch intent's action and
			// categories copied, and the flags bring an existing instance to the front instead of
			// stacking a new one.
			Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
			
		    if (launchIntent.getCategories() != null) for (String category : launchIntent.getCategories())
	            intentToLaunchThisActivityFromNotification.addCategory(category);
	
		    // Build PendingIntent used to open this activity
			PendingIntent intent = PendingIntent.getActivity( this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT );
		    int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired( this, intent, ExpDownloaderService.class );

			// If the download wasn't necessary, fall through to start the app
			if(startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			{
				Log.i("pioneers", "no download required");
				// False makes onCreate continue to startMainLoop even though readyToLaunch found
				// no archive.
				return false;
			}
		} catch (PackageManager.NameNotFoundException e1) { e1.printStackTrace(); }
		
		// показываем экран загрузки, по завершении запускаем движок
		Log.i("pioneers", "initializing download ui");
		// While mLoader is non-null, onStart and onStop forward to it. The completion clears it
		// first and then starts the engine with a null bundle, because the state from onCreate is
		// not kept.
		setContentView(R.layout.download);
		mLoader = this.findViewById(R.id.downloader_layout);
		mLoader.setCompletion(new Runnable(){public void run()
		{
			mLoader = null;
			startMainLoop(null);
		}});
		
		return true;
	}

	protected void startMainLoop(Bundle savedInstanceState)
	{
		// инициализация нативной системы
		Log.i("pioneers", "starting activity - debug mode: " + (BuildConfig.DEBUG ? "true" : "false"));
		// The native calls run in a fixed order: system first, then the asset archive from
		// mExtOBB, then the folders, all before any window or agent object is created.
		initSystem(this, Build.VERSION.RELEASE);
		
		// инициализация файловой подсистемы
		mAssets = getAssets();
		initAssets(mAssets, mExtOBB);

		// инициализируем структуру папок приложения
		String sInternal = "";
		String sExternal = "";
		File   intRef = getApplicationContext().getFilesDir();
		if(intRef != null) sInternal = intRef.toString();
		File   extRef = getApplicationContext().getExternalFilesDir(null);
		if(extRef != null)	sExternal = extRef.toString();
        String main_path = File.separator + "Android" + File.separator + "obb" + File.separator;
        // The same OBB directory that readyToLaunch probes for the external archive.
        String sStoreOBB = Environment.getExternalStorageDirectory().toString() + main_path + this.getPackageName();			
		initFolder(sInternal, sExternal, sStoreOBB);
				
		// инстанцируем оконные классы, используемые игрой
		mSocialGP  = new SocialAgentGP(this, savedInstanceState);
		mSocialFB  = new SocialAgentFB(this, savedInstanceState);
		mAnalytics = new Analytics(this);
		mMarket    = new IabHelper(this);
		// Setup completes asynchronously and its result is only logged; the billing methods below
		// wrap their calls in their own exception handling.
		mMarket.startSetup(new IabHelper.OnIabSetupFinishedListener() { @Override public void onIabSetupFinished(IabResult result)
		{
			Log.i("pioneers", "purchase setup result: " + result.getResponse());
		}});
		mWindow    = new MainWindow(this);
		
		// этой командой мы осуществляем привязку к событиям посылаемым сенсорным экраном
		mWindow.setFocusable(true);
		mWindow.setFocusableInTouchMode(true);
		// Keeps the GL context across pause so engine graphics resources survive a trip to the
		// background.
		mWindow.setPreserveEGLContextOnPause(true);
		
		// делаем основным представлением наш экран
		this.setContentView(mWindow);
	}
	
	/**
	 * Non-null only while the download layout is on screen.
	 */
	ExpDownloaderService.DownloaderLayout mLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("pioneers", "onCreate at SDK version " + Build.VERSION.RELEASE);
		super.onCreate(savedInstanceState);
		
		// проверка на наличие файлов обновления ресурсов
		mBackup = new BackupManager(this);
        // Created before the download check because getDeviceID relies on mBackup and onDestroy on
        // mScheduler even if the engine never starts.
        mScheduler = new Scheduler(this, true);
		// startDownload runs only when no archive was found, and onCreate returns early only when
		// the download screen was actually shown.
		if(!readyToLaunch() && startDownload()) return;		
		
		startMainLoop(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i("pioneers", "onWindowFocusChanged " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		
		// если игра запущена - имеет смысл обратить внимание
		// специально активируем это событие в главном окне
		if(mWindow != null) nativeGainFocus(hasFocus);
	}

	@Override
	protected void onStart()
	{
		Log.i("pioneers", "onStart");
		if(mLoader != null) mLoader.onStart(this);
		super.onStart();

		if(mAnalytics != null) mAnalytics.onStart();
		if(mSocialFB  != null) mSocialFB.onStart();
		if(mSocialGP  != null) mSocialGP.onStart();
	}

	@Override
	protected void onResume()
	{
		Log.i("pioneers", "onResume");
		super.onResume();
		// Static flag read by isActivityRunning; it tracks resume and pause even while the engine
		// is not running.
		bActive = true;
		if(mWindow != null)
		{
			mWindow.onResume();
			nativeSetActive(true);
		}

		if(mAnalytics != null) mAnalytics.onResume();
		if(mSocialFB  != null) mSocialFB.onResume();
		if(mSocialGP  != null) mSocialGP.onResume();
	}

	@Override
	protected void onPause()
	{
		Log.i("pioneers", "onPause");
		super.onPause();
		bActive = false;
		if(mWindow != null)
		{
			mWindow.onPause();
			nativeSetActive(false);
		}
		
		if(mAnalytics != null) mAnalytics.onPause();
		if(mSocialFB  != null) mSocialFB.onPause();
		if(mSocialGP  != null) mSocialGP.onPause();
	}

	@Override
	protected void onStop()
	{
		Log.i("pioneers", "onStop");
		if(mLoader  != null) mLoader.onStop(this);
		// The window and loader are stopped before super.onStop, while the activity is still in
		// its started state.
		if(mWindow  != null) mWindow.stopActivity();
		
		super.onStop();
		if(mAnalytics != null) mAnalytics.onStop();
		if(mSocialFB  != null) mSocialFB.onStop();
		if(mSocialGP  != null) mSocialGP.onStop();
	}

	@Override
	public void onDestroy()
	{
        Log.i("pioneers", "onDestroy");

        // Scheduled notifications are discarded and the billing helper is released before the
        // superclass tears the activity down.
        if(mScheduler != null) mScheduler.discardNotificationsOnDestroy();
        if(mMarket    != null) mMarket.dispose();
        
        super.onDestroy();
        if(mAnalytics != null) mAnalytics.onDestroy();
        if(mSocialFB  != null) mSocialFB.onDestroy();
        if(mSocialGP  != null) mSocialGP.onDestroy();
    }

    @Override protected void onSaveInstanceState(Bundle outState )
    {
        super.onSaveInstanceState(outState);
		if(mSocialFB  != null) mSocialFB.onSaveInstanceState(outState);
		if(mSocialGP  != null) mSocialGP.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d("pioneers", "on activity result: " + requestCode + " " + resultCode);
		
    	// результат, обработанный магазином приложений, дальше не передаем
		if(mMarket != null && mMarket.handleActivityResult(requestCode, resultCode, data)) {}
		else
		{			
			super.onActivityResult(requestCode, resultCode, data);
			
	        if(mAnalytics != null) mAnalytics.onActivityResult(requestCode, resultCode, data);
			if(mSocialFB  != null) mSocialFB.onActivityResult(requestCode, resultCode, data);
			if(mSocialGP  != null) mSocialGP.onActivityResult(requestCode, resultCode, data);
		}
	}
    
	public static boolean isActivityRunning() { return bActive; }
	static boolean bActive = false;
	
	// специальные методы для работы с магазином приложений
	
	private static final int    IAB_PURCHASED = 1;
	private static final int    IAB_CANCELED  = 0;
	private static final int    IAB_ERROR     = -1;
	private static final String URL_API       = "https://verify.example/api/v1/";
	
	/**
	 * Looks up a JSON array of recent order ids in preferences; a null id, a missing key or a
	 * parse error all yield false.
	 */
	private boolean hasStoredTransactionID(String orderID)
	{
		boolean found = false;
		if(orderID != null)
		try
		{
			SharedPreferences settings   = getSharedPreferences("user_preferences", 0);
			JSONArray         lastOrders = new JSONArray(settings.getString(PREF_ORDERS_ID, "[]"));
			
			for(int k = 0; k < lastOrders.length(); k++)
			{
				if(lastOrders.getString(k).equals(orderID))
					found = true;
			}
		}
		catch (Exception e){e.printStackTrace();}
	    
	    return found;
	}

	private void writeLastTransactionID(String orderID)
	{
		if(orderID != null)
		try
		{
			SharedPreferences settings   = getSharedPreferences("user_preferences", 0);
			JSONArray         lastOrders = new JSONArray(settings.getString(PREF_ORDERS_ID, "[]"));
			
			// Trimming happens before the append, so the list settles at six entries: with six
			// stored, the first is dropped leaving five and the new id makes six again.
			if(lastOrders.length() > MAX_PREF_ORDERS_NUMBER)
			{
				JSONArray fixedArray = new JSONArray();
				for(int k = 1; k < lastOrders.length(); k++)
					fixedArray.put(lastOrders.get(k));
				
				lastOrders = fixedArray;
			}
		    
			lastOrders.put(orderID);

		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString(PREF_ORDERS_ID, lastOrders.toString());
		    editor.commit();
		}
		catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Queries the inventory for the owned purchase of this SKU, consumes it, then reports to
	 * analytics and native code. A repeated order id is reported as an error, and the order id is
	 * recorded only after a successful report.
	 */
	private void consumePurchased(final String purchaseID, final double revenue)
	{
		Log.i("pioneers", "purchase want consume: " + purchaseID);
		final IabHelper.OnConsumeFinishedListener subscribeConsume = new IabHelper.OnConsumeFinishedListener()
		{ @Override public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.i("pioneers", "purchase consume result: " + result.getResponse());
			if(result.isSuccess() && !hasStoredTransactionID(purchase.getOrderId()))
			{ 
				Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Purchased);
				purchaseFinished(IAB_PURCHASED);
				writeLastTransactionID(purchase.getOrderId());
			}
			else
			{
				Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Error);
				purchaseFinished(IAB_ERROR);
			}
		}};

	    final IabHelper.QueryInventoryFinishedListener queryfishedListener = new IabHelper.QueryInventoryFinishedListener()
		{ @Override public void onQueryInventoryFinished(IabResult result, Inventory inv)
		{
			Log.i("pioneers", "purchase query interface result: " + result.getResponse());
			if(result.isSuccess())
			{
				Purchase price = inv.getPurchase(purchaseID);
				mMarket.consumeAsync(price, subscribeConsume);
			}
			else
			{
				Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Error);
				purchaseFinished(IAB_ERROR);
			}
		}};

		// The inventory query is started on the UI thread; the listeners above then chain query,
		// consume and report.
		runOnUiThread(new Runnable(){ @Override public void run()
		{
			mMarket.queryInventoryAsync(queryfishedListener);
		}});
	}
    
    /**
     * Starts the store purchase with request code 10001 and the device id as developer payload;
     * both are checked when the listener fires. Consumable items are consumed after verification.
     */
    public void launchPurchase(final String itemToPurchase, final boolean consume, final double revenue)
    {
        Log.i("pioneers", "purchase launch: " + itemToPurchase + " want consume: " + consume);
        final String purchaseID = itemToPurchase;
        IabHelper.OnIabPurchaseFinishedListener finishListener = new IabHelper.OnIabPurchaseFinishedListener()
		{ @Override public void onIabPurchaseFinished(IabResult result, Purchase info)
		{
			int res = result.getResponse(); Log.i("pioneers", "purchase finifhed with result: " + res);
			// Store-side and helper-side cancellations both end as IAB_CANCELED.
			if(res == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED ||
			   res == IabHelper.IABHELPER_USER_CANCELLED)
			{       
				Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Cancelled);
				purchaseFinished(IAB_CANCELED);
			}
			else
			{
				// An already-owned response is accepted so an earlier unconsumed purchase of the
				// same SKU can still be verified and consumed.
				boolean responseValid = (res == IabHelper.BILLING_RESPONSE_RESULT_OK ||
						 			     res == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
				
				// Checks run in order and stop at the first failure: package, SKU, payload equal
				// to this device's id, and an order id not seen recently.
				boolean purchaseValid = (responseValid &&
						info.getPackageName().equals(getPackageName()) &&
						info.getSku().equals(purchaseID) &&
						info.getDeveloperPayload().equals(getDeviceID()) &&
						!hasStoredTransactionID(info.getOrderId()));
	            
				if(purchaseValid)
				{
					if(URL_API != null)
					{
						String purchaseParams = null;
						// On a JSON error purchaseParams stays null and the request is still sent.
						try{ purchaseParams = new JSONObject()
								.put("game",      getPackageName())
								.put("store",     "google")
								.put("receipt",   info.getOriginalJson())
								.put("signature", info.getSignature())
								.put("action",    "receipt.verify")
								.toString();
						}catch (Exception e){e.printStackTrace();}

						final String verifyParams = purchaseParams;
						AsyncTask<Void, Void, HttpResponse> loader = new AsyncTask<Void, Void, HttpResponse>()
						{
							// Runs off the main thread; any exception while sending yields a null
							// response.
							@Override public HttpResponse doInBackground(Void... voids)
							{
								HttpClient httpclient = new DefaultHttpClient();
								HttpPost httppost = new HttpPost(URL_API);
								HttpResponse response = null;
								try
								{
									httppost.setEntity(new StringEntity(verifyParams));	
									response = httpclient.execute(httppost);
								}
								catch (Exception e){e.printStackTrace();}
								return response;
							}

							// Runs on the UI thread; only a body parsing as JSON with "status"
							// true counts as verified, and every failure, including a missing
							// response, takes the error branch.
							@Override protected void onPostExecute(HttpResponse result)
							{
								boolean responseStatus = false;
								try{
									String responseString = EntityUtils.toString(result.getEntity());
									responseStatus = new JSONObject(responseString).getBoolean("status");
								}
								catch (Exception e){e.printStackTrace();}

								if(responseStatus)
								{
									// Consumable items finish inside consumePurchased, which
									// reports the outcome itself; other items are reported as
									// purchased here.
									if(consume) consumePurchased(purchaseID, revenue);
									else
									{
										Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Purchased);
										purchaseFinished(IAB_PURCHASED);
									}
								}
								else
								{
									Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Error);
									purchaseFinished(IAB_ERROR);
								}
							}
						};
						loader.execute();
					}
					else
					{
					    if(consume) consumePurchased(purchaseID, revenue);
					    else
						{ 
							Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Purchased);
							purchaseFinished(IAB_PURCHASED);
						}
					}
				}
				else 
				{
					Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Error);
					purchaseFinished(IAB_ERROR);
				}
			}
			
			// Restores native focus once the purchase UI returns, for every outcome, before any
			// asynchronous verification has finished.
			nativeGainFocus(true);
		}};

        // Any exception from starting the flow shows the retry toast and reports an error to
        // native code.
        try { mMarket.launchPurchaseFlow(this, purchaseID, 10001, finishListener, getDeviceID()); }
        catch (Exception e){ purchaseIsBusy(); purchaseFinished(IAB_ERROR); }
    }
   
    /**
     * Reports each owned SKU through purchaseRestored and then calls it with null as an end
     * marker, which is sent on success, on a failed query and when starting the query throws.
     */
    public void checkPurchases()
    {
		Log.i("pioneers", "purchase restore"); 
		
	    final IabHelper.QueryInventoryFinishedListener queryfishedListener = new IabHelper.QueryInventoryFinishedListener()
	    { @Override public void onQueryInventoryFinished(IabResult result, Inventory inv)
	    { 	    	
	    	Log.i("pioneers", "purchase restore result: " + result.getResponse());
	    	if(result.isSuccess())
	    	{
	    		List<String> purchases = inv.getAllOwnedSkus();
				Iterator<String> iter = purchases.iterator();
				while (iter.hasNext())
				{
					String prodName = iter.next();
					purchaseRestored(prodName);
				}
	    	}
    		
    		purchaseRestored(null);
	    }};
	    
	    runOnUiThread(new Runnable(){ @Override public void run()
	    {
	    	try
	    	{
	    		mMarket.queryInventoryAsync(queryfishedListener);
	    	}
	    	catch(Exception e)
	    	{
	    		Log.i("pioneers", "purchase restore illegal state exception"); 
	    		purchaseRestored(null);
	    	}
	    }});
    }
     
    public void purchaseIsBusy()
	{
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				Toast.makeText(MainEntity.this, R.string.iab_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}
     
    /**
     * Requests SKU details for the listed products and forwards each non-null result; on failure
     * nothing is forwarded and no end marker is sent.
     */
    public void getProductInfo(final String[] products)
    {
		Log.i("pioneers", "purchase get info");
		
		final IabHelper.QueryInventoryFinishedListener queryfishedListener = new IabHelper.QueryInventoryFinishedListener()
		{ @Override public void onQueryInventoryFinished(IabResult result, Inventory inv)
		{
			Log.i("pioneers", "purchase get info result: " + result.getResponse());
			if(result.isSuccess())
			{
				for(String prodName : products)
				{
					SkuDetails prodInfo = inv.getSkuDetails(prodName);
					if(prodInfo != null) queryProductInfo(prodInfo);
				}
			}
		}};
		
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				try {
					mMarket.queryInventoryAsync(true, Arrays.asList(products), queryfishedListener);
				}
				catch (Exception e){ Log.i("pioneers", "purchase get info illegal state exception");}
			}
		});
    }
    
    /**
     * Process-wide cache of the prefixed id, filled on the first getDeviceID call.
     */
    private static String deviceID = null;
    private static final String PREF_DEVICE_ID     = "PREF_UNIQUE_ID";
    private static final String PREF_ORDERS_ID     = "PREF_ORDERS_ID";
    private static final int    MAX_PREF_ORDERS_NUMBER = 5; // order count in shared pref array above which the oldest is dropped
    
    /**
     * Tries the id stored in preferences, then the advertising id, and finally a random UUID; only
     * the UUID is written back to preferences. The result is prefixed and cached, so later calls
     * return the same value.
     */
    public String getDeviceID()
	{
		if(deviceID == null)
		{
			SharedPreferences settings = getSharedPreferences("user_preferences", 0);
			deviceID = settings.getString(PREF_DEVICE_ID, null);

			if(deviceID == null)
			{
				try { deviceID = AdvertisingIdClient.getAdvertisingIdInfo(this).getId(); }
				catch (Exception e) {   Log.e("pioneers", "advertising id - not available"); }

				// an empty advertising id is treated as missing
				if(deviceID != null && deviceID.isEmpty()) deviceID = null;
			}
			
			if(deviceID == null)
			{
				deviceID = UUID.randomUUID().toString(); // generate new pseudo uuid string
				
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putString(PREF_DEVICE_ID, deviceID);
			    editor.commit();
			    
			    // Asks the backup service to schedule a backup so the stored id can return after
			    // reinstall.
			    mBackup.dataChanged();
			}

			// The prefix is added after storage, so preferences keep the bare value; a stored
			// "abc" is returned as "-g_abc".
			deviceID = "-g_" + deviceID; // add prefix
		}
		
    	return deviceID;
	}
    
	public void playVideo(final String pathInAssets)
	{
		Log.i("pioneers", "video - prepare to play: " + pathInAssets);
		VideoPlayer.playVideo(this, pathInAssets);
	}

	public void openExternLink(String externLink)
	{
		Uri externURI = Uri.parse(externLink);
		Intent intent = new Intent(Intent.ACTION_VIEW, externURI);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the store page of this app's own package through a market URI, using openExternLink's
	 * handling of a missing handler.
	 */
	public void openAppInStore() { openExternLink("market://details?id=" + getPackageName()); }
	public void openDevInStore() { openExternLink("market://search?q=pub:Example Games");     }
	
	public void closeApplication() { finish(); }
	
	/**
	 * Absent keys read as 0; the flags share the preferences file that also holds the device id
	 * and order list.
	 */
	public int getMutableFlag(String id)
	{
		SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
		return settings.getInt(id, 0);
	}
	
	public void setMutableFlag(String id, int value)
	{
		SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(id, value);
	    editor.commit();
	}
	
	/**
	 * Implemented in the engine library loaded by the static block; the first three are called
	 * from startMainLoop.
	 */
	private static native void initSystem(Object currentActivity, String version);
	private static native void initAssets(AssetManager manager, String zipPath);
	private static native void initFolder(String sInternal, String sExternal, String sStoreOBB);
	
	private static native void nativeGainFocus(boolean focus);
	private static native void nativeSetActive(boolean active);
	/**
	 * Receives one of the IAB_ codes declared above.
	 */
	private static native void purchaseFinished(int result);
	/**
	 * Called once per restored SKU and then with null to end the list.
	 */
	private static native void purchaseRestored(String id);
	private static native void queryProductInfo(SkuDetails details);
}
