/*
 * Holds string constants for analytics events. Category values start with lenovoid_ and group
 * events by account flow; action values name the steps within those flows. Most actions have a
 * base value plus _r_s and _r_f variants, made by appending those suffixes to the base value.
 */
package com.lenovo.lsf.util;

public interface DataAnalyticsTracker {
    
    /*************** Sub Category  *****************/
    String CATEGORY_MENU = "lenovoid_menu";
    
    /**
     * Each category value is lenovoid_ followed by a flow word.
     */
    String CATEGORY_SIGNUP = "lenovoid_signup";
    
    /**
     * Some values keep mixed case, such as lenovoid_findPwd, unlike the all-lowercase action
     * values, and Java string comparison is case-sensitive.
     */
    String CATEGORY_FINDPWD = "lenovoid_findPwd";
    
    String CATEGORY_CHANGEPWD = "lenovoid_changePwd";
    
    String CATEGORY_SETPWD = "lenovoid_setPwd";
    
    String CATEGORY_LOGIN = "lenovoid_login";
    
    String CATEGORY_LOGOUT = "lenovoid_logout";
    
    String CATEGORY_GETST = "lenovoid_getst";
    
    String CATEGORY_RENEWTGT = "lenovoid_renewtgt";

    
    /**************** Actions **********************/
    
    String ACTION_CLK_SIGNUP = "clk_signup";
    /**
     * Each value is the constant name in lowercase without its ACTION_ prefix, and this holds for
     * most action constants below.
     */
    String ACTION_CLK_SIGNUP_R_S = "clk_signup_r_s";
    String ACTION_CLK_SIGNUP_R_F = "clk_signup_r_f";
    
    /**
     * Phone and email login are separate families, with _n_ in both the name and the value.
     */
    String ACTION_CLK_LOGIN_N_PHONE = "clk_login_n_phone";
    String ACTION_CLK_LOGIN_N_PHONE_R_S = "clk_login_n_phone_r_s";
    String ACTION_CLK_LOGIN_N_PHONE_R_F = "clk_login_n_phone_r_f";
    
    String ACTION_CLK_LOGIN_N_EMAIL = "clk_login_n_email";
    String ACTION_CLK_LOGIN_N_EMAIL_R_S = "clk_login_n_email_r_s";
    String ACTION_CLK_LOGIN_N_EMAIL_R_F = "clk_login_n_email_r_f";
    
    String ACTION_CLK_LOGIN_QQ = "clk_login_qq";
    String ACTION_CLK_LOGIN_QQ_R_S = "clk_login_qq_r_s";
    String ACTION_CLK_LOGIN_QQ_R_F = "clk_login_qq_r_f";
    
    String ACTION_CLK_LOGIN_SINA = "clk_login_sina";
    String ACTION_CLK_LOGIN_SINA_R_S = "clk_login_sina_r_s";
    String ACTION_CLK_LOGIN_SINA_R_F = "clk_login_sina_r_f";
  
    String ACTION_CLK_LOGIN_ONEKEY = "clk_login_onekey";
    String ACTION_CLK_LOGIN_ONEKEY_R_S = "clk_login_onekey_r_s";
    String ACTION_CLK_LOGIN_ONEKEY_R_F = "clk_login_onekey_r_f";
    
    /**
     * Here the value puts auto before onekey (clk_login_auto_onekey) while the name puts AUTO
     * after ONEKEY. Derived keys follow the value, not the name.
     */
    String ACTION_CLK_LOGIN_ONEKEY_AUTO = "clk_login_auto_onekey";
    String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_S = "clk_login_auto_onekey_r_s";
    String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_F = "clk_login_auto_onekey_r_f";
    
    /**
     * There are only two query-SMS timeout events, one for each one-key family, and neither has an
     * _r_s or _r_f variant.
     */
    String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT = "clk_login_onekey_query_sms_timeout";
    String ACTION_CLK_LOGIN_ONEKEY_AUTO_QUERY_SMS_TIMEOUT = "clk_login_auto_onekey_query_sms_timeout";
    
    /**
     * Phone, email and phone_onekey each have a base key and their own _r_s and _r_f variants.
     */
    String ACTION_CLK_LOGIN_QQ_BIND_PHONE = "clk_login_qq_bind_phone";
    String ACTION_CLK_LOGIN_QQ_BIND_EMAIL = "clk_login_qq_bind_email";
    String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY = "clk_login_qq_bind_phone_onekey";
    String ACTION_CLK_LOGIN_QQ_BIND_PHONE_R_S = "clk_login_qq_bind_phone_r_s";
    String ACTION_CLK_LOGIN_QQ_BIND_PHONE_R_F = "clk_login_qq_bind_phone_r_f";
    String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY_R_S = "clk_login_qq_bind_phone_onekey_r_s";
    String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY_R_F = "clk_login_qq_bind_phone_onekey_r_f";
    String ACTION_CLK_LOGIN_QQ_BIND_EMAIL_R_S = "clk_login_qq_bind_email_r_s";
    String ACTION_CLK_LOGIN_QQ_BIND_EMAIL_R_F = "clk_login_qq_bind_email_r_f";
    
    /**
     * Mirrors the QQ bind block key for key, with sina in place of qq.
     */
    String ACTION_CLK_LOGIN_SINA_BIND_PHONE = "clk_login_sina_bind_phone";
    String ACTION_CLK_LOGIN_SINA_BIND_EMAIL = "clk_login_sina_bind_email";
    String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY = "clk_login_sina_bind_phone_onekey";
    String ACTION_CLK_LOGIN_SINA_BIND_PHONE_R_S = "clk_login_sina_bind_phone_r_s";
    String ACTION_CLK_LOGIN_SINA_BIND_PHONE_R_F = "clk_login_sina_bind_phone_r_f";
    String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY_R_S = "clk_login_sina_bind_phone_onekey_r_s";
    String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY_R_F = "clk_login_sina_bind_phone_onekey_r_f";
    String ACTION_CLK_LOGIN_SINA_BIND_EMAIL_R_S = "clk_login_sina_bind_email_r_s";
    String ACTION_CLK_LOGIN_SINA_BIND_EMAIL_R_F = "clk_login_sina_bind_email_r_f";
    
    /**
     * Logout has a success variant and an _r_timeout variant, but no _r_f.
     */
    String ACTION_CLK_LOGOUT = "clk_logout";
    String ACTION_CLK_LOGOUT_R_S = "clk_logout_r_s";
    String ACTION_CLK_LOGOUT_R_TIMEOUT = "clk_logout_r_timeout";
    
    /**
     * A single event with no result variants.
     */
    String ACTION_CLK_CAPTCHA = "clk_captcha";
    
    String ACTION_CLK_FIND_PWD = "clk_find_pwd";
    String ACTION_CLK_FIND_PWD_R_S = "clk_find_pwd_r_s";
    String ACTION_CLK_FIND_PWD_R_F = "clk_find_pwd_r_f";
    
    String ACTION_CLK_SET_PWD = "clk_set_pwd";
    String ACTION_CLK_SET_PWD_R_S = "clk_set_pwd_r_s";
    String ACTION_CLK_SET_PWD_R_F = "clk_set_pwd_r_f";
    
    String ACTION_CLK_CHANGE_PWD = "clk_change_pwd";
    String ACTION_CLK_CHANGE_PWD_R_S = "clk_change_pwd_r_s";
    String ACTION_CLK_CHANGE_PWD_R_F = "clk_change_pwd_r_f";
    
    /**
     * get_st and renew_tgt lack the clk_ prefix that the other action families carry.
     */
    String ACTION_GET_ST = "get_st";
    String ACTION_GET_ST_R_S = "get_st_r_s";
    String ACTION_GET_ST_R_F = "get_st_r_f";
    
    String ACTION_RENEW_TGT = "renew_tgt";
    String ACTION_RENEW_TGT_R_S = "renew_tgt_r_s";
    String ACTION_RENEW_TGT_R_F = "renew_tgt_r_f";
    
    /**
     * Stands alone, with no clk_ prefix and no result variants.
     */
    String ACTION_TGT_INVALID_LOGOUT = "tgt_invalid_logout";
    
}
