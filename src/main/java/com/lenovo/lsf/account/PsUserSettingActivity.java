/*
 * Routes the user to the account screen or the login screen. onCreate records the caller's rid and
 * source, and onResume starts MyAccountActivity when a user name is cached, or PsLoginActivity
 * otherwise, passing rid along and then finishing.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class PsUserSettingActivity extends  Activity 
{	

	/**
	 * These fields are static, so they keep the values from the most recent onCreate.
	 */
	private static String rid = null,source=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
        if( !AnalyticsTracker.getInstance().isTrackerInitialized() )
        	AnalyticsTracker.getInstance().initialize(this);
        AnalyticsTracker.getInstance().setUserId(PsAuthenServiceL.getUserId(this));
       
        Intent intent = getIntent();
		rid = intent.getStringExtra("rid");		
		source = intent.getStringExtra("source");		
		ToolUtil.setSource(source);
	}
	
	@Override
	protected void onResume() 
	{
		AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
		AnalyticsTracker.getInstance().trackResume(this);
		
		// UserName is written by saveLoginInfo and removed on logout, so its presence decides
		// which screen opens.
		if(PsPushUserData.getValue(this, "LenovoUser", "UserName") != null)
		{
			Intent i = new Intent(PsUserSettingActivity.this,MyAccountActivity.class);
			i.putExtra("rid", rid);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(PsUserSettingActivity.this,PsLoginActivity.class);
			i.putExtra("rid", rid);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();	
		}
		
	    super.onResume();
	
	}
	
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    
	    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
	    AnalyticsTracker.getInstance().trackPause(this);
	}

}
