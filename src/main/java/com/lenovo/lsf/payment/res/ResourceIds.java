/*
 * Returns generated resource ids from the account module's R class for the messages, labels,
 * dialog parts, layouts and views the payment screens use. Every method is static, takes no
 * arguments and returns one constant unchanged. The references are resolved at build time, so
 * renaming or removing a resource breaks compilation of this class rather than failing at run
 * time. Callers must turn a string id into text through a Context or pass it to an API that
 * accepts resource ids.
 */
package com.lenovo.lsf.payment.res;

import com.lenovo.lsf.account.res.R;

/**
 * Resource Ids.
 *
 */
public class ResourceIds {

    // 取消
    public static final int getCancelMsg() {
        // Like every getter below, this returns an int id, not text. Context.getString turns it
        // into the localized string, and APIs such as Toast.makeText or TextView.setText accept it
        // directly.
        return R.string.lepay_CANCEL;
    }

    public static final int getNoAccountInfoMsg() {
        return R.string.lepay_NO_ACCOUNT_INFO;
    }

    public static final int getPayFailedMsg() {
        // The payment result and error ids from here on are returned by identity only; which one a
        // caller shows is decided outside this class.
        return R.string.lepay_PAY_FAILED;
    }

    // 网络连接中断
    public static final int getNetworkBreakMsg() {
        return R.string.lepay_NETWORK_BREAK;
    }

    public static final int getNotExistUserMsg() {
        return R.string.lepay_NOT_EXIST_USER;
    }

    // 连接错误
    public static final int getConnectionErrorMsg() {
        return R.string.lepay_CONNECTION_ERROR;
    }

    // 非法参数
    public static final int getIllegalArgumentMsg() {
        return R.string.lepay_ILLEGAL_ARGUMENT;
    }

    // 非法签名
    public static final int getIllegalSignMsg() {
        return R.string.lepay_ILLEGAL_SIGN;
    }

    // 系统错误
    public static final int getSystemErrorMsg() {
        return R.string.lepay_SYSTEM_ERROR;
    }

    // 非法系统
    public static final int getIllegalSystemMsg() {
        return R.string.lepay_ILLEGAL_SYSTEM;
    }

    // 非签约用户
    public static final int getNotExistSignCustomerMsg() {
        return R.string.lepay_NOT_EXIST_SIGN_CUSTOMER;
    }

    // 非法服务超时
    public static final int getServiceTimeOutMsg() {
        // The method name and the resource name differ here: getServiceTimeOutMsg returns
        // lepay_ILLEGAL_SERVICE_TIME_OUT, so search by the resource name when tracing this text.
        return R.string.lepay_ILLEGAL_SERVICE_TIME_OUT;

    }

    // 状态非法，签约用户已签约
    public static final int getCustomerHasSignMsg() {
        return R.string.lepay_STATUS_CUSTOMER_HAS_SIGN;
    }

    // 来往账户类型编码未签约
    public static final int getNotExistPartnerTypeCodeMsg() {
        return R.string.lepay_NOT_EXIST_PARTNER_TYPE_CODE;
    }

    // 未签约用户
    public static final int getNotExistCustSignMsg() {
        return R.string.lepay_NOT_EXIST_CUST_SIGN;
    }

    // 状态非法，签约用户未签约
    public static final int getCustomerSignMsg() {
        // Distinct from getCustomerHasSignMsg: this returns lepay_STATUS_CUSTOMER_SIGN, a separate
        // resource, although both names mention customer signing.
        return R.string.lepay_STATUS_CUSTOMER_SIGN;
    }

    // 协议不唯一
    public static final int getTooMuchTypeCodeMsg() {
        return R.string.lepay_TOO_MUCH_TYPE_CODE;
    }

    // outUserId没有绑定手机号
    public static final int getOutUserIdNotBindingMsg() {
        return R.string.lepay_OUTUSERID_NOT_BINDING;
    }

    // 合约无效，签约用户尚未激活
    public static final int getPartnerProtocolInvalidMsg() {
        return R.string.lepay_PARTNER_PROTOCOL_INVALID;
    }

    // 签约用户尚未激活（合约已经冻结或删除）
    public static final int getCustomerProtocolInvalidMsg() {
        return R.string.lepay_CUSTOMER_PROTOCOL_INVALID;
    }

    // 重复外部商户订单
    public static final int getDuplicateOutOrderNoMsg() {
        return R.string.lepay_DUPLICATE_OUT_ORDER_NO;
    }

    // 账户余额不足
    public static final int getUserBalanceNotEnoughMsg() {
        return R.string.lepay_USER_BALANCE_NOT_ENOUGH;
    }

    // 已超限额
    public static final int getExceedLimitMsg() {
        return R.string.lepay_EXCEED_LIMIT;
    }

    // 无注册用户
    public static final int getNotExistCustomerMsg() {
        return R.string.lepay_NOT_EXIST_CUSTOMER;
    }

    // 交易不存在
    public static final int getTradeNotExistMsg() {
        return R.string.lepay_TRADE_NOT_EXIST;
    }

    public static final int getPaymentAppNameRes() {
        // From here the ids cover general screen text: the app name, dialog buttons, progress
        // captions and connection and user-info errors.
        return R.string.lepay_payment_app_name;
    }

    public static final int getNetworkBreakFailureMsg() {
        return R.string.lepay_NETWORK_BREAK_FAILURE;
    }

    public static final int getDefaultProgressMsg() {
        return R.string.lepay_dlg_progress_default;
    }

    public static final int getExitLabel() {
        return R.string.lepay_exit;
    }

    public static final int getOkLabel() {
        return R.string.lepay_ok;
    }

    public static final int getConnectionTimeoutMsg() {
        return R.string.lepay_err_connection_timeout;
    }

    public static final int getUserInfoErrorMsg() {
        return R.string.lepay_dlg_error_userinfo;

    }

    public static final int getUnionPayTitle() {
        // Payment and recharge each have their own body, finish and cancel string ids, and this is
        // the only UnionPay title id.
        return R.string.lepay_UNION_PAY_TITLE;
    }

    public static final int getUnionPayBody() {
        return R.string.lepay_UNION_PAY_BODY;
    }

    public static final int getUnionPayFinish() {
        return R.string.lepay_UNION_PAY_FINISH;
    }

    public static final int getPayResultProgressMsg() {
        return R.string.lepay_dlg_progress_pay_result;
    }

    public static final int getUnionPayCancel() {
        return R.string.lepay_UNION_PAY_CANCEL;
    }

    public static final int getPayChooseProgressMsg() {
        return R.string.lepay_dlg_progress_pay_choose;
    }

    public static final int getUnionRechargeBody() {
        return R.string.lepay_UNION_RECHARGE_BODY;
    }

    public static final int getUnionRechargeFinish() {
        return R.string.lepay_UNION_RECHARGE_FINISH;
    }

    public static final int getUnionRechargeCancel() {
        return R.string.lepay_UNION_RECHARGE_CANCEL;

    }

    public static final int getTransitionDialogStyle() {
        // Returns an id from R.style, usable as a Dialog theme argument; passing it where a string
        // id is expected would resolve to the wrong resource type.
        return R.style.lepay_TransitionDialog;
    }

    public static final int getDialogLayout() {
        // A layout id for inflation. getDialogTextId below returns an R.id value, which is
        // resolved with findViewById on a view already inflated.
        return R.layout.lepay_dialog;
    }

    public static final int getDialogTextId() {
        return R.id.lepay_text;
    }

    public static final int getPayProgressMsg() {
        return R.string.lepay_dlg_progress_pay;
    }

    public static final int getRechargeResultProgressMsg() {
        return R.string.lepay_dlg_progress_recharge_result;
    }

    public static final int getRechargeNetworkBreakMsg() {
        return R.string.lepay_RECHARGE_NETWORK_BREAK;
    }

    public static final int getRechargeIllegalArgumentMsg() {
        return R.string.lepay_RECHARGE_ILLEGAL_ARGUMENT;
    }

    public static final int getRechargeLayout() {
        // Returns a layout id. The two view ids that follow come from R.id and keep the resource
        // spellings exactly as lepay_cancle_image and lepay_webview.
        return R.layout.lepay_recharge;
    }

    public static final int getCancelImageId() {
        return R.id.lepay_cancle_image;
    }

    public static final int getWebViewId() {
        return R.id.lepay_webview;
    }

    public static final int getDialogAppName() {
        return R.string.lepay_dialog_appname;
    }

    public static final int getDownloadNetworkSetMsg() {
        // Download-related strings start here; each getter returns the resource of the same
        // meaning under the lepay_dld_ prefix.
        return R.string.lepay_dld_network_set;
    }

    public static final int getDownloadPluginMsg() {
        return R.string.lepay_dld_plugin;
    }

    public static final int getDownloadOkLabel() {
        return R.string.lepay_dld_ok;
    }

    public static final int getDownloadCancelLabel() {
        return R.string.lepay_dld_cancel;
    }

    public static final int getDownloadGoOnOkLabel() {
        return R.string.lepay_dld_goonok;
    }

    public static final int getDownloadGoOnCancelLabel() {
        return R.string.lepay_dld_gooncancel;
    }

    public static final int getDownloadPluginUpMsg() {
        return R.string.lepay_dld_plugin_up;
    }

    public static final int getDownloadProgressMsg() {
        return R.string.lepay_dld_progress;
    }

    public static final int getDownloadPluginCancelMsg() {
        return R.string.lepay_dld_plugin_cancel;

    }

    public static final int getDownloadPluginCancelCancelMsg() {
        return R.string.lepay_dld_plugincancel_cancel;
    }

    public static final int getDownloadDeviceNotEnoughMsg() {
        return R.string.lepay_dld_devicenotenough;
    }

    public static final int getDownloadFileNotFoundMsg() {
        return R.string.lepay_dld_filenotfound;
    }

    public static final int getDownloadStopMsg() {
        return R.string.lepay_dld_stopdown;
    }

    public static final int getDownloadStopGoOnMsg() {
        return R.string.lepay_dld_stopdowngoon;
    }

    public static final int getDownloadOverInitFailedMsg() {
        // The downover ids here and the init, network, I/O and runtime ids after them are separate
        // resources, so each failure case can show its own text.
        return R.string.lepay_dld_downoverinitfaild;

    }

    public static final int getDownloadOverPowerErrorMsg() {
        return R.string.lepay_dld_downoverpowererr;
    }

    public static final int getDownloadOverDataFailedMsg() {
        return R.string.lepay_dld_downoverdatafaild;

    }

    public static final int getDownloadInitFailedMsg() {
        return R.string.lepay_dld_downinitfaild;
    }

    public static final int getDownloadNetworkErrorMsg() {
        return R.string.lepay_dld_networkerror;
    }

    public static final int getDownloadIoErrorMsg() {
        return R.string.lepay_dld_ioerror;
    }

    public static final int getDownloadRuntimeErrorMsg() {
        return R.string.lepay_dld_runtimeerror;
    }

    public static final int getNetworkTipDialogLayout() {
        // Returns the network tip dialog layout, the third layout id besides lepay_dialog and
        // lepay_recharge.
        return R.layout.lepay_network_tip_dialog;
    }

}
