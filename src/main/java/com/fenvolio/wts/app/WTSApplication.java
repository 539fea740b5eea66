/*
 * Holds app-wide state in statics set during onCreate: the running instance and one shared Volley
 * request queue. It also starts JPush and creates the picture directory. Activities registered
 * through addActivity are kept so backToMain can finish them all before bringing MainActivity back
 * on the chosen tab, and openWebActivity sends a URL either there or to a new WebActivity.
 */
package com.fenvolio.wts.app;

import static com.fenvolio.wts.content.ServerContent.URL_BESPEAK;
import static com.fenvolio.wts.content.ServerContent.URL_CONTROL;
import static com.fenvolio.wts.content.ServerContent.URL_HOME;
import static com.fenvolio.wts.content.ServerContent.URL_PERSONAL;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Volley;
import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.WebActivity;
import com.fenvolio.wts.content.Constants;
import com.fenvolio.wts.util.FileUtils;
import com.fenvolio.wts.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WTSApplication extends Application {
	
	public  WTSApplication appContext;
	
	/**
	 * Returns the instance stored by set(), so this is null until onCreate has run.
	 */
	public static WTSApplication getInstance() {
		return mInstance;
	}

	public Context getContext() {
		return this;
	}
	
	public static RequestQueue mQueue;
	public static WTSApplication mInstance;
	
	private List<Activity> activities;
	
	@Override
	public void onCreate() {
		super.onCreate();
		set();
		
		JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        
        /*create picture dir*/      
        FileUtils.getInstance().createFileDir(Constants.PIC_PATH);
        
	}
	
	/**
	 * Each static is filled only while still null, so a second call keeps the existing instance
	 * and queue.
	 */
	public void set() {
		if (mInstance == null)
			mInstance = this;

		if (mQueue == null) {
			if (mInstance == null)
				mInstance = this;
			mQueue = Volley.newRequestQueue(mInstance, null);
		}
	}
	
	public void backToMain(String url){
		//pageNo{home: 0, control: 1, bespeak: 2, personal: 3}
		
		removeAllActivity();
		
		// The tab index comes from the URL, compared ignoring case: URL_BESPEAK gives 2, while
		// URL_HOME, null or any other string falls back to 0.
		int pageNo = 0;
		if (URL_CONTROL.equalsIgnoreCase(url)) {
			pageNo = 1;
		} else if (URL_BESPEAK.equalsIgnoreCase(url)) {
			pageNo = 2;
		} else if (URL_PERSONAL.equalsIgnoreCase(url)) {
			pageNo = 3;
		}

		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK is needed because this starts from the Application context rather than an
		// Activity; CLEAR_TOP drops any activities above an existing MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("PageNo", pageNo);
		startActivity(intent);	
	}
	
	/**
	 * Opens the url in a WebActivity, or goes back to the main page
	 * when the url is empty or one of the main tabs.
	 */
	public void openWebActivity(String url, boolean isTop) {
		
		if(StringUtils.isEmpty(url) || url.equalsIgnoreCase(URL_HOME)
				|| url.equalsIgnoreCase(URL_CONTROL)
				|| url.equalsIgnoreCase(URL_BESPEAK) 
				|| url.equalsIgnoreCase(URL_PERSONAL)){
			
			backToMain(url);
			
		}else{
			Intent intent = new Intent(this,
					WebActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("URL", url);
			// FROM is always "Jpush" here, whichever caller opens the page.
			intent.putExtra("FROM", "Jpush");
			intent.putExtra("ISTOP",isTop);
			startActivity(intent);
		}
	}

	/**
	 * add activity
	 * @param activity
	 */
	public void addActivity(Activity activity){
		// The list is created on first use, so removeAllActivity before any addActivity does
		// nothing.
		if(activities == null){
			activities = new ArrayList<Activity>();
		}
		activities.add(activity);
	}

	/**
	 * finish all activities, and forget them
	 */
	public void removeAllActivity(){
		if(activities != null && activities.size()>0){
			for(Activity activity:activities){
				activity.finish();
			}
			activities.clear();
		}
	}
}
