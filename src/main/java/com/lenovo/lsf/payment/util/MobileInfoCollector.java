/*
 * Gathers device, SIM and display details into URL-encoded key=value pairs for requests, either as
 * one ampersand-joined string or as a list that joinMobileInfo can glue with any separator. Values
 * come from the DeviceInfo helpers. The display size is added only when the stored context is an
 * Activity, and a session token from PaymentService is appended last when present. getSimInfo
 * separately reads the SIM serial number or a carrier label from the telephony service.
 */
package com.lenovo.lsf.payment.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.lsf.payment.PaymentService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MobileInfoCollector {
	
	/**
	 * Log tag shared by every Log call in this class.
	 */
	private String logTag = "PAY_APK";
	/**
	 * Set once by the constructor; it must be an Activity for the display entry to appear.
	 */
	Context context;
	
	public MobileInfoCollector(Context context){
		this.context=context;
	}
	
	public String getMobileInfo(){
		
		StringBuilder info = new StringBuilder();
        try {
            // Stays null for a non-Activity context, which drops the d_display pair.
            String displayStr = null;
            if(context instanceof Activity){
            	DisplayMetrics dm = new DisplayMetrics();
	            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	            // Width and height in pixels are joined by an asterisk, for example 1080*1920;
	            // URLEncoder leaves the asterisk unescaped, so the pair reads d_display=1080*1920.
	            displayStr = dm.widthPixels + "*" + dm.heightPixels;
            }
            // Each getter is called twice, once for the null test and once for encoding. A null is
            // passed through unencoded, and StringBuilder writes it as the text null. All pairs
            // share one try, so an exception from any getter stops the chain and leaves the string
            // cut off at that point.
            info.append("lpg_v=").append("4.0.1.1").append("&").
            	append("lang=").append(DeviceInfo.getLocale(context)==null?DeviceInfo.getLocale(context):URLEncoder.encode(DeviceInfo.getLocale(context),"UTF-8")).append("&").  
                append("d_category=").append(DeviceInfo.getSecondaryId(context)==null?DeviceInfo.getSecondaryId(context):URLEncoder.encode(DeviceInfo.getSecondaryId(context),"UTF-8")).append("&").           
                append("d_family=").append(DeviceInfo.getTertiaryId(context)==null?DeviceInfo.getTertiaryId(context):URLEncoder.encode(DeviceInfo.getTertiaryId(context),"UTF-8")).append("&").               
                append("d_model=").append(DeviceInfo.getModel(context)==null?DeviceInfo.getModel(context):URLEncoder.encode(DeviceInfo.getModel(context),"UTF-8")).append("&").             
                append("d_id=").append(DeviceInfo.getDeviceId(context)==null?DeviceInfo.getDeviceId(context):URLEncoder.encode(DeviceInfo.getDeviceId(context),"UTF-8")).append("&").
                append("d_idtype=").append(DeviceInfo.getIdType(context)==null?DeviceInfo.getIdType(context):URLEncoder.encode(DeviceInfo.getIdType(context),"UTF-8")).append("&").                    
                append("d_imsi=").append(DeviceInfo.getImsi(context)==null?DeviceInfo.getImsi(context):URLEncoder.encode(DeviceInfo.getImsi(context),"UTF-8")).append("&").
                append("d_os=").append(DeviceInfo.getBuildDisplay(context)==null?DeviceInfo.getBuildDisplay(context):URLEncoder.encode(DeviceInfo.getBuildDisplay(context),"UTF-8")); 
            if(displayStr != null){
            	info.append("&").append("d_display="+URLEncoder.encode(displayStr, "UTF-8"));
            }
        }catch (Exception e1) {
        	e1.printStackTrace();
        }

        // The token is appended raw, without URL encoding, and only after the log line, so it is
        // not in the logged text.
        try{
	        String token = PaymentService.getStToken(context);
	
	        Log.i(logTag, "MobileInfo(test):" + info.toString());
	        
	        if(token != null){
	        	info.append("&lpsust=" + token);
	        }
        }catch (Exception e1) {
        	Log.e(logTag,"",e1);
        }
		return info.toString();
	}
	
	// 1: SIM serial number, 2: carrier name
	public String getSimInfo(int simIndex){
    	
		// Index 1 returns the SIM serial number as the telephony service reports it, index 2
		// returns a carrier label, and any other index returns null.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		switch(simIndex){
			case 1:
		    	
		    	return tm.getSimSerialNumber();
			case 2:
		    	String operator=tm.getSimOperator();   
		        if(operator!=null){   
		            // Only these five operator codes are recognized; a null or unknown code falls
		            // through to the default branch, and the method returns null.
		            if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007")){   
		            	operator = "chinamobile";  //中国移动  
		            	return operator;
		            }else if(operator.equals("46001")){   
		            	operator = "chinaunicom";  //中国联通  
		            	return operator;
		            }
		        	else if(operator.equals("46003")){   
		            	operator = "chinatelecom";  //中国电信  
		            	return operator;
		            }
		        }	            	
			default:
				break;
		}
		
		return null;
	}
	
	
	/**
	 * get mobile info
	 * 
	 * @return List<String> mobile info
	 */

	public List<String> getMobileInfoList() {

		// Builds the same kinds of pairs as getMobileInfo plus IMEI, serial number, vendor, brand,
		// OS name, Android ID, OS version, SDK, firmware, d_source and d_leos entries. Each pair
		// is one list item, with no ampersands.
		List<String> mobileInfo = new ArrayList<String>();
		String displayStr = null;
		 if(context instanceof Activity){
        	DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayStr = dm.widthPixels + "*" + dm.heightPixels;
        }
       
		mobileInfo.add("lpg_v=4.0.0.1");
		// Each pair has its own try, so a failing getter drops only its own entry and the rest are
		// still added in the same order. A null getter result becomes the text null through string
		// concatenation.
		try {
			mobileInfo.add("lang=" + (DeviceInfo.getLocale(context)==null?DeviceInfo.getLocale(context):URLEncoder.encode(DeviceInfo.getLocale(context),"UTF-8")));  
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		
		try {
			mobileInfo.add("d_category=" + (DeviceInfo.getSecondaryId(context)==null?DeviceInfo.getSecondaryId(context):URLEncoder.encode(DeviceInfo.getSecondaryId(context),"UTF-8")));           
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		
		try {
			mobileInfo.add("d_family=" + (DeviceInfo.getTertiaryId(context)==null?DeviceInfo.getTertiaryId(context):URLEncoder.encode(DeviceInfo.getTertiaryId(context),"UTF-8")));               
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		
		try {
			mobileInfo.add("d_model=" + (DeviceInfo.getModel(context)==null?DeviceInfo.getModel(context):URLEncoder.encode(DeviceInfo.getModel(context),"UTF-8")));             
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		
		try {
			mobileInfo.add("d_id=" + (DeviceInfo.getDeviceId(context)==null?DeviceInfo.getDeviceId(context):URLEncoder.encode(DeviceInfo.getDeviceId(context),"UTF-8")));			
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		
		try {
			mobileInfo.add("d_idtype=" + (DeviceInfo.getIdType(context)==null?DeviceInfo.getIdType(context):URLEncoder.encode(DeviceInfo.getIdType(context),"UTF-8")));                    		
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}		
		
		try {
			mobileInfo.add("d_imsi=" + (DeviceInfo.getImsi(context)==null?DeviceInfo.getImsi(context):URLEncoder.encode(DeviceInfo.getImsi(context),"UTF-8")));			
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		
		try {
			mobileInfo.add("d_os=" + (DeviceInfo.getBuildDisplay(context)==null?DeviceInfo.getBuildDisplay(context):URLEncoder.encode(DeviceInfo.getBuildDisplay(context) ,"UTF-8")));
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		 // Same Activity-only rule as in getMobileInfo; d_display follows d_os in the list.
		 if(displayStr != null){
        	 
	        	try {
					mobileInfo.add("d_display="+URLEncoder.encode(displayStr,"UTF-8"));
				} catch (Exception e) {
					Log.e(logTag,"",e);
				}
	
         }
		 
		 try {
			 mobileInfo.add("d_imei="+(DeviceInfo.getImei(context)==null?DeviceInfo.getImei(context):URLEncoder.encode(DeviceInfo.getImei(context),"UTF-8")));
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		 
		 try {
			mobileInfo.add("d_sn="+(DeviceInfo.getSerialNo(context)==null?DeviceInfo.getSerialNo(context):URLEncoder.encode(DeviceInfo.getSerialNo(context),"UTF-8")));
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		 
		 try {
			mobileInfo.add("d_vendor="+(DeviceInfo.getManufacturer(context)==null?DeviceInfo.getManufacturer(context):URLEncoder.encode(DeviceInfo.getManufacturer(context),"UTF-8")));
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		 
		 try {
			mobileInfo.add("d_brand="+(DeviceInfo.getBrand(context)==null?DeviceInfo.getBrand(context):URLEncoder.encode(DeviceInfo.getBrand(context),"UTF-8")));
		} catch (Exception e1) {
			Log.e(logTag,"",e1);
		}
		 

		 try {
			 mobileInfo.add("d_osname="+(DeviceInfo.getOsName(context)==null?DeviceInfo.getOsName(context):URLEncoder.encode(DeviceInfo.getOsName(context),"UTF-8")));
			} catch (Exception e1) {
				Log.e(logTag,"",e1);
			}
		 
		 try {
			 mobileInfo.add("d_androidid="+(DeviceInfo.getAndroidId(context)==null?DeviceInfo.getAndroidId(context):URLEncoder.encode(DeviceInfo.getAndroidId(context),"UTF-8")));
			} catch (Exception e1) {
				Log.e(logTag,"",e1);
			}
		 
		 try {
			 mobileInfo.add("d_osversion="+(DeviceInfo.getOsRelease(context)==null?DeviceInfo.getOsRelease(context):URLEncoder.encode(DeviceInfo.getOsRelease(context),"UTF-8")));
			} catch (Exception e1) {
				Log.e(logTag,"",e1);
			}
		 
		 try {
			 mobileInfo.add("d_sdk="+(DeviceInfo.getSdkVersion(context)==null?DeviceInfo.getSdkVersion(context):URLEncoder.encode(DeviceInfo.getSdkVersion(context),"UTF-8")));
			} catch (Exception e1) {
				Log.e(logTag,"",e1);
			}
		 
		 try {
			 mobileInfo.add("d_firmware="+(DeviceInfo.getDeviceFingerprint(context)==null?DeviceInfo.getDeviceFingerprint(context):URLEncoder.encode(DeviceInfo.getDeviceFingerprint(context),"UTF-8")));
			} catch (Exception e1) {
				Log.e(logTag,"",e1);
			}
		 
		 try {
			 mobileInfo.add("d_source="+(DeviceInfo.getAppVersionInfo(context)==null?DeviceInfo.getAppVersionInfo(context):URLEncoder.encode(DeviceInfo.getAppVersionInfo(context),"UTF-8")));
			} catch (Exception e1) {
				Log.e(logTag,"",e1);
			}
		 
		 try {
			 mobileInfo.add("d_leos="+(DeviceInfo.getOperatingVersion(context)==null?DeviceInfo.getOperatingVersion(context):URLEncoder.encode(DeviceInfo.getOperatingVersion(context),"UTF-8")));
			} catch (Exception e1) {
				Log.e(logTag,"",e1);
			}
		 
    	// Unlike the pairs above, this call has no try, so an exception from getStToken reaches
    	// the caller; the token is added unencoded.
    	String token = PaymentService.getStToken(context);
           if(token != null){
           		mobileInfo.add("lpsust=" + token);
           }
		return mobileInfo;
	}
	
	
	/**
	 * Joins the list with joinChar between items: for example, items a=1 and b=2 with & give
	 * a=1&b=2&, which is then trimmed to a=1&b=2.
	 */
	public String joinMobileInfo(String joinChar) {
		
		List<String> infoList = getMobileInfoList();
		StringBuffer info = new StringBuffer();
		
		for (String item : infoList) {
			info.append(item).append(joinChar);
		}
		// The list always holds at least the lpg_v entry, so the trimmed length never drops below
		// zero.
		return info.substring(0, info.length() - joinChar.length());
	}
}
