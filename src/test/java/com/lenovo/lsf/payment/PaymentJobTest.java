/*
 * Exercises PayService's pay, query, balance and recharge calls end to end, against StandInServer,
 * through the binding PayHost sets up. pay plays the whole payment: the service starts the payment
 * screen, the test builds it, fetches the gateway page and hands the XML found in it to the
 * bridge's setResult. That call must finish the screen and report a PayResult. The other tests
 * check that the service reports the server's data while the server runs, and still answers with a
 * fallback once it is stopped.
 */
package com.lenovo.lsf.payment;

import static com.lenovo.lsf.account.StandInHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lenovo.lsf.pay.BalanceObserver;
import com.lenovo.lsf.pay.LepayRpcObserver;
import com.lenovo.lsf.pay.model.balance.AccountBalanceResult;
import com.lenovo.lsf.pay.model.payment.OrderInfo;
import com.lenovo.lsf.pay.model.payment.PayResult;
import com.lenovo.lsf.pay.model.payment.QueryParam;
import com.lenovo.lsf.pay.model.payment.QueryResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest extends PayHost {
    /** Pays an order: the payment screen opens on the gateway page, which hands its result to setResult. */
    PayResult pay(OrderInfo order) throws Exception {
        // Cleared so that the await below waits for this call's result and not an earlier one.
        result.set(null);
        service.pay(order, observer);
        Payment payment = Robolectric.buildActivity(Payment.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> shadowOf(payment.webView).getLastLoadedUrl() != null);
        String url = shadowOf(payment.webView).getLastLoadedUrl();
        // The gateway URL must be on the server and carry the order's partner_order as a query
        // parameter.
        assertTrue(url, url.startsWith(server.address() + "lepay/gateway?") && url.contains("partner_order=" + order.getPartner_order()));
        String page = loadPage(url);
        // Cuts the text after setResult(' up to the first ') in the page; 11 is the length of
        // setResult('. For example, a page holding setResult('<r/>') gives <r/>.
        String xml = page.substring(page.indexOf("setResult('") + 11, page.indexOf("')"));
        callPage(shadowOf(payment.webView).getJavascriptInterface("payment"), "setResult", xml);
        await(() -> result.get() != null);
        // setResult must also close the screen.
        assertTrue(payment.isFinishing());
        return (PayResult) result.get();
    }

    @Test
    public void payGivesTheGatewayPagesResult() throws Exception {
        // O-1 is paid twice: before markPaid the status is N and after it Y, so the result follows
        // the server's order state.
        PayResult unpaid = pay(order("O-1"));
        assertEquals("N", unpaid.getStatus());
        assertEquals("O-1", unpaid.getPartner_order());
        assertEquals("P100", unpaid.getPartner_code());

        server.markPaid("O-1");
        assertEquals("Y", pay(order("O-1")).getStatus());
    }

    @Test
    public void queryGivesTheServersOrderOrUnknown() throws Exception {
        pay(order("O-2"));
        // Names the same partner, app and order as the earlier pay.
        QueryParam query = new QueryParam();
        query.setService("lepay.std.query.order");
        query.setPartner_code("P100");
        query.setApp_id("APP1");
        query.setPartner_order("O-2");
        result.set(null);
        service.queryPayment(query, observer);
        await(() -> result.get() != null);
        QueryResult answer = (QueryResult) result.get();
        assertEquals("N", answer.getStatus());
        assertEquals("1.00", answer.getAmount());

        // Once the server is stopped the query must still answer, with status U, instead of
        // leaving the observer uncalled.
        server.stop();
        result.set(null);
        service.queryPayment(query, observer);
        await(() -> result.get() != null);
        assertEquals("U", ((QueryResult) result.get()).getStatus());
    }

    @Test
    public void balanceGivesTheServersBalances() throws Exception {
        // Two sub-accounts are set in this order, and the list is expected in the same order.
        server.setBalance("coin", "12.50");
        server.setBalance("gift", "3.00");
        AtomicReference<AccountBalanceResult> balance = new AtomicReference<>();
        BalanceObserver balanceObserver = new BalanceObserver.Stub() {
            @Override
            public android.os.IBinder asBinder() {
                return this;
            }

            @Override
            public void onBalance(AccountBalanceResult balanceResult) {
                balance.set(balanceResult);
            }
        };
        // The balance call takes authCB, which answers the same fixed ticket every time.
        service.getBalance(balanceObserver, authCB);
        await(() -> balance.get() != null);
        assertEquals("success", balance.get().getRes_mes());
        assertEquals(2, balance.get().getSubAccountBalanceResult().size());
        assertEquals("coin", balance.get().getSubAccountBalanceResult().get(0).getAccount_type());
        assertEquals("12.50", balance.get().getSubAccountBalanceResult().get(0).getAccount_balance());

        // With the server stopped the call must still answer, with an empty list and a res_mes
        // other than success.
        server.stop();
        balance.set(null);
        service.getBalance(balanceObserver, authCB);
        await(() -> balance.get() != null);
        assertTrue(balance.get().getSubAccountBalanceResult().isEmpty());
        assertFalse("success".equals(balance.get().getRes_mes()));
    }

    @Test
    public void rechargeScreenReportsWhenItCloses() throws Exception {
        AtomicReference<String> closed = new AtomicReference<>();
        LepayRpcObserver observer = new LepayRpcObserver.Stub() {
            @Override
            public android.os.IBinder asBinder() {
                return this;
            }

            @Override
            public void onResult(String result, String extra) {
                closed.set(result + "|" + extra);
            }
        };
        // login starts the recharge screen on the charge page, and the URL carries the given gsid
        // string and lpg_v.
        service.login("sid2", "gsid=G1", observer, authCB);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(server.address() + "lepay/charge?gsid=G1&lpg_v=4.0.0.1", intent.getDataString());
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        // The page's closeWindow call must finish the screen.
        callPage(shadowOf(recharge.get().webView).getJavascriptInterface("payment"), "closeWindow");
        assertTrue(recharge.get().isFinishing());
        // Takes the screen through pause, stop and destroy, so any report sent while the screen is
        // torn down has been made before the check.
        recharge.pause().stop().destroy();
        // The report is result 1 with an empty extra; getAndSet clears it, so the second round is
        // checked afresh.
        assertEquals("1|", closed.getAndSet(null));

        service.login("sid2", "gsid=G1", observer, authCB);
        recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The cancel image must end the screen with the same 1| report as closeWindow.
        recharge.get().findViewById(com.lenovo.lsf.payment.res.ResourceIds.getCancelImageId()).performClick();
        assertTrue(recharge.get().isFinishing());
        recharge.pause().stop().destroy();
        assertEquals("1|", closed.get());
    }
}
