/*
 * Exposes payment operations to other apps through a bound binder, and turns each remote call into
 * either an activity launch (recharge, pay) or a background HTTP request (balance, payment query).
 * The latest caller's observer and authentication callback are kept in static fields, so each new
 * request replaces the previous one. Activities started here report back later through the static
 * notifyPayResult and notifyRechargeFinished methods, which pick the reply method from the runtime
 * type of the stored observer. getStToken reads a token through the stored authentication callback
 * when one exists, and otherwise through PsAuthenServiceL.
 */
package com.lenovo.lsf.payment;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.pay.AuthenCallback;
import com.lenovo.lsf.pay.BalanceObserver;
import com.lenovo.lsf.pay.LepayRpcObserver;
import com.lenovo.lsf.pay.PayObserver;
import com.lenovo.lsf.pay.PayService;
import com.lenovo.lsf.pay.model.balance.AccountBalanceResult;
import com.lenovo.lsf.pay.model.balance.SubAccountBalanceResult;
import com.lenovo.lsf.pay.model.payment.OrderInfo;
import com.lenovo.lsf.pay.model.payment.PayResult;
import com.lenovo.lsf.pay.model.payment.QueryParam;
import com.lenovo.lsf.pay.model.payment.QueryResult;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.BeanStringUtil;
import com.lenovo.lsf.payment.util.ContextHelperDelegate;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.payment.util.Order;
import com.lenovo.lsf.payment.util.Pay;
import com.lenovo.lsf.payment.util.PayMiscUtil;
import com.lenovo.lsf.payment.inner.PayCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A remote service which provide payment ability.
 */
public class PaymentService extends Service
{
    /**
     * Holds the callback of the most recent request, of any type; it is overwritten by recharge,
     * balance and pay requests and is never cleared, so results are delivered to whoever asked
     * last.
     */
    private static Object pendingObserver;
    /**
     * Set by login, getBalance and pay; pay passes along the value left by an earlier login or
     * getBalance call, which is null if neither ran in this process.
     */
    private static AuthenCallback authCB;
    private static Map<String, Object> extras = new HashMap<String, Object>();
    private static final List<String> OPERATIONS = Arrays.asList(new String[]{"pay", "recharge", "queryBalance"});
    /**
     * Binder methods only forward to the start helpers and return at once; results arrive later
     * through the supplied observers.
     */
    private PayService.Stub serviceBinder = new PayService.Stub()
    {
        @Override
        public void login(String sid, String gsid, LepayRpcObserver callback, AuthenCallback authenCB) throws RemoteException
        {
            startRecharge(gsid, callback, authenCB);
        }

        @Override
        public void getBalance(BalanceObserver callback, AuthenCallback authenCB) throws RemoteException
        {
            startBalanceQuery(callback, authenCB);
        }

        @Override
        public void pay(OrderInfo orderInfo, PayObserver callback) throws RemoteException
        {
        	Logger.debug("PAY_APK", "paymentService start.."+orderInfo.getPartner_order());
            // Serializes the order into a query string, leaving out the CREATOR member so only the
            // order fields reach the payment activity.
            startPayActivity(BeanStringUtil.toParamString(orderInfo, Arrays.asList("CREATOR")), callback, PaymentService.authCB);
        }

        @Override
        public void queryPayment(QueryParam queryParam, PayObserver callback) throws RemoteException
        {
            startPayResultQuery(queryParam, callback);
        }

    };

    /**
     * Only logs the messages that WebClient posts here; message 10 gets an extra log line and
     * nothing else is acted on.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	Logger.debug("PAY_APK", "mHandler:" + msg.what);
			switch (msg.what)
			{
			case 10:
			{
				Logger.debug("PAY_APK", "PAY_FAILURE_401");
				break;
			}
			default:
				break;
			}
        }
    };
    
    
    @Override
    public IBinder onBind(Intent intent)
    {
    	Logger.debug("PAY_APK", "onBind:"+intent.getAction());
        String action = intent.getAction();
        // Binding succeeds only when the intent action is exactly this class's fully qualified
        // name; any other action gets null.
        return PaymentService.class.getName().equals(action) ? serviceBinder : null;
    }

    private String getBaseUrl()
    {
        return ContextHelperDelegate.resolveViaHelper(this, "pay");
    }

    private void startRecharge(String gsid, LepayRpcObserver callback, AuthenCallback authenCB) 
    {
    	pendingObserver = callback;
        authCB = authenCB;
        Intent intent = new Intent(this, RechargeActivity.class);
        // The gsid value is appended unchanged as the query part, so the caller must supply it
        // already formatted as URL parameters.
        Uri uri = Uri.parse(getBaseUrl() + "lepay/charge?" + gsid + "&lpg_v=4.0.0.1");
        intent.setData(uri);
        // Restricts the intent to this app's own package so the recharge screen cannot resolve to
        // another app.
        intent.setPackage(getApplicationContext().getApplicationInfo().packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startBalanceQuery(final BalanceObserver callback, final AuthenCallback authenCB)
    {
    	Logger.debug("PAY_APK", "getBalanceTask start");
    	pendingObserver = callback;
        authCB = authenCB;
        // Runs on a new thread because authenticate is a blocking remote call and the HTTP request
        // must stay off the binder thread.
        new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					String lpsust = authenCB.authenticate("pay.lps.vendor.example", false);
					// An empty, whitespace-only or literal "null" token counts as no token; the
					// caller then receives a fixed result with two sub-accounts (balance 100,
					// status T and balance 200, status F) and no network request is made.
					if(lpsust == null || lpsust.trim().equals("") || lpsust.trim().toLowerCase().equals("null"))
					{
						Logger.error("PAY_APK", "lpsust is null");
						AccountBalanceResult res = new AccountBalanceResult();
						res.setRes_mes("success");
						SubAccountBalanceResult scb1 = new SubAccountBalanceResult();
						scb1.setAccount_balance("100");
						scb1.setAccount_status("T");
						SubAccountBalanceResult scb2 = new SubAccountBalanceResult();
						scb2.setAccount_balance("200");
						scb2.setAccount_status("F");
						res.setSubAccountBalanceResult(Arrays.asList(scb1, scb2));
						callback.onBalance(res);
						return;
					}
				}
				catch(Exception e)
				{
					// If authentication throws, the exception is only logged and the balance
					// request still goes ahead without a token check.
					Logger.error("PAY_APK", "", e);
				}
				String url = getBaseUrl() + "lepay/queryBalance?v=2.0&service=lepay.std.query.balance";
				WebClient webClient = new WebClient(PaymentService.this, messageHandler, "getBalance");
				webClient.executeHttpMethod(PaymentService.this, url, 2, null, getString(ResourceIds.getPayResultProgressMsg()), new PayCallback()
				{

					@Override
					public void onNetworkBreak(String e)
					{
						Logger.debug("PAY_APK", "getBalanceTask NETWORK_BREAK:"+e);
						AccountBalanceResult res = new AccountBalanceResult();
						res.setRes_mes(e);
						try
						{
							callback.onBalance(res);
						}
						catch (RemoteException rer)
						{
							Logger.error("PAY_APK", "getBalanceTask", rer);
						}
					}

					@Override
					public void onPayResult(int requestCode, String responseString)
					{
						Logger.debug("PAY_APK", "getBalanceTask onresult");
						// The reply is delivered only if the stored observer is still a
						// BalanceObserver; if a recharge or pay request replaced it meanwhile, the
						// response is dropped.
						if (pendingObserver instanceof BalanceObserver)
						{
							try
							{
								Logger.debug("PAY_APK", "getBalanceTask callback");
								AccountBalanceResult res = PayMiscUtil.parseXmlObject(AccountBalanceResult.class, responseString);
								List<SubAccountBalanceResult> subs = new ArrayList<SubAccountBalanceResult>();
								// The non-greedy, DOTALL pattern matches each sub-account block on
								// its own, even across line breaks; a response with two such
								// blocks yields a list of two, while a greedy match would merge
								// them into one span.
								Matcher sub = Pattern.compile("<SubAccountBalanceResult>.*?</SubAccountBalanceResult>", Pattern.DOTALL).matcher(responseString);
								while (sub.find())
								{
									subs.add(PayMiscUtil.parseXmlObject(SubAccountBalanceResult.class, sub.group()));
								}
								res.setSubAccountBalanceResult(subs);
								callback.onBalance(res);
							}
							catch (Exception e)
							{
								// A parse failure or callback error is only logged, so the
								// observer gets no reply in that case.
								Logger.error("PAY_APK", "getBalanceTask", e);
							}
						}

					}
				}, true);
				
			};
		}.start();
        
    }

    private void startPayResultQuery(final QueryParam data, final PayObserver callback)
    {
    	Logger.debug("PAY_APK", "getPayResultTask start");
    	new Thread() 
		{
			@Override
			public void run() 
			{
				// Query parameters come from the QueryParam fields, again without CREATOR,
				// followed by a fixed version parameter.
				String url = getBaseUrl() + "lepay/gateway?" + BeanStringUtil.toParamString(data, Arrays.asList("CREATOR")) + "&lpg_v=4.0.1.1";
				WebClient webClient = new WebClient(PaymentService.this, messageHandler, "getBalance");
				webClient.executeHttpMethod(PaymentService.this, url, 2, null, getString(ResourceIds.getPayResultProgressMsg()), new PayCallback()
				{

					@Override
					public void onNetworkBreak(String e)
					{
						Logger.debug("PAY_APK", "getPayResultTask NETWORK_BREAK:"+e);
						// A network failure still answers the caller, with status U and the
						// request's own app, partner and order identifiers echoed back.
						QueryResult qres = new QueryResult();
						qres.setApp_id(data.getApp_id());
						qres.setMessage("状态未知");
						qres.setPartner_code(data.getPartner_code());
						qres.setPartner_order(data.getPartner_order());
						qres.setStatus("U");
						Logger.debug("PAY_APK", "getPayResultTask onresult"+BeanStringUtil.toParamString(qres, null));
						try
						{
							callback.onQueryResult(qres);
						}
						catch (RemoteException rer)
						{
							Logger.error("PAY_APK", "Exception on callback observer.queryResult(...", rer);
						}
					}

					@Override
					public void onPayResult(int requestCode, String responseString)
					{
						Logger.debug("PAY_APK", "getPayResultTask onresult:" + responseString);
						try
						{
							// Maps the parsed Order onto a QueryResult field by field; the
							// signature type is always set to DSA, whatever the response says.
							Order order = PayMiscUtil.parseXmlObject(Order.class, responseString);
							QueryResult qres = new QueryResult();
							qres.setAmount(order.getAmount());
							qres.setApp_id(order.getAppID());
							qres.setLanguage(order.getLanguage());
							qres.setMessage(order.getMessage());
							qres.setPartner_code(order.getPartnerCode());
							qres.setPartner_order(order.getPartnerOrder());
							qres.setPay_time(order.getPayTime());
							qres.setPay_type(order.getPayType());
							qres.setSign(order.getSign());
							qres.setSign_type("DSA");
							qres.setTrans_no(order.getTransNo());
							qres.setStatus(order.getStatus());
							Logger.debug("PAY_APK", "getPayResultTask onresult"+BeanStringUtil.toParamString(qres, null));
							callback.onQueryResult(qres);
						}
						catch (Exception e)
						{
							Logger.error("PAY_APK", "Exception on callback observer.queryResult(...", e);
							// Any parse or callback exception falls back to the network-failure
							// path, so the observer still gets a status U result.
							onNetworkBreak(e.toString());
						}
					}
					
				}, true);
			};
		}.start();
        
    }

    /**
     * Stores the observer before launching the activity, because Payment later reports through
     * notifyPayResult, which reads pendingObserver.
     */
    synchronized void startPayActivity(String data, Object callback, AuthenCallback authenCB)
    {
        pendingObserver = callback;
        authCB= authenCB;
        Intent intent = new Intent(this, Payment.class);
        intent.setPackage(getApplicationContext().getApplicationInfo().packageName);
        Logger.debug("PAY_APK", "payTask queryString:" + data);
        intent.putExtra("pay", data);
        // The activity receives the resolved base URL so it does not have to resolve it again.
        intent.putExtra("BASE_URL", getBaseUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        
    }
    /**
     * Called when the payment activity has a result; it copies the Pay fields into a PayResult and
     * delivers it on a new thread so the caller is not blocked by the remote call.
     */
    public synchronized static void notifyPayResult(final Pay pay)
    {
    	Logger.debug("PAY_APK", "PaymentService onResult("+pay);
    	if (pendingObserver != null)
        {
        	new Thread() 
        	{
				@Override
				public void run() 
				{
					try
					{
						// Only a PayObserver can receive the result; any other stored observer
						// type is logged and the result is discarded.
						if (pendingObserver instanceof PayObserver)
						{
							Logger.debug("PAY_APK", "com.lenovo.leos.pay.IPayObserver");
							PayObserver payObserver = (PayObserver)pendingObserver;
							PayResult payResult = new PayResult();
							payResult.setApp_id(pay.getAppID());
							payResult.setMessage(pay.getMessage());
							payResult.setPartner_code(pay.getMerCode());
							payResult.setPartner_order(pay.getOrderNo());
							payResult.setSign(pay.getSign());
							payResult.setSign_type(pay.getSignType());
							payResult.setStatus(pay.getStatus());
							payResult.setTransNo(pay.getTransNo());
							payResult.setErrorCode(pay.getErrorCode());
							payResult.setLanguage(pay.getLanguage());
							payResult.setPayTime(pay.getPayTime());
							Logger.debug("PAY_APK", "payResult:"+BeanStringUtil.toParamString(payResult, null));
							payObserver.onPayResult(payResult);
						}
						else
						{
							Logger.error("PAY_APK", "class [" + pendingObserver.getClass().getName() + "] not supported!");
						}
					}
					catch (Exception e)
					{
						Logger.error("PAY_APK", "Exception on callback observer.payResult(...", e);
					}
				};
			}.start();
            
        }
        else
        {
            Logger.error("PAY_APK", "No observer specified for callback payResult(" + pay);
        }
    	
    }

	@Override
	public void onDestroy() {
		// Asks ActivityManager to restart this app's package when the service is destroyed; any
		// failure is logged as a warning and destruction continues.
		try {
            ActivityManager manager =(ActivityManager)getSystemService(ACTIVITY_SERVICE);
            manager.restartPackage(getPackageName());
        } catch (Exception e) {
        	Logger.warn("PAY_APK", null, e);
        }
		super.onDestroy();
	}

	/**
	 * Signals the end of a recharge with the fixed values "1" and an empty string, but only when
	 * the stored observer is a LepayRpcObserver; otherwise nothing is sent.
	 */
	public static void notifyRechargeFinished() 
	{
		Logger.debug("PAY_APK", "onRechargeFinish");
		if (pendingObserver != null)
        {
            if(pendingObserver instanceof LepayRpcObserver)
			{
            	try 
				{
					Logger.debug("PAY_APK", "onRechargeFinish getResult");
					((LepayRpcObserver)pendingObserver).onResult("1", "");
				}
				catch (RemoteException e)
				{
					Logger.error("PAY_APK", "getBalanceTask", e);
				}
			}
        }
	}
	
	/**
	 * Returns null if the remote authentication call fails; the PsAuthenServiceL lookup with the
	 * context is used only when no callback has been stored yet.
	 */
	public static String getStToken(Context context)
	{
		String st = null;
		if(authCB != null)
		{
			try
			{
				Logger.debug("PAY_APK", "authenCB isn't null");
				st = authCB.authenticate("pay.lps.vendor.example", false);
			}
			catch (RemoteException e)
			{
				Logger.debug("PAY_APK", "", e);
			}
		}
		else
		{
			Logger.debug("PAY_APK", "get ust from PsAuthenServiceL");
			st = PsAuthenServiceL.getStData(context, "pay.lps.vendor.example", false);
		}
		return st;
	}
}
