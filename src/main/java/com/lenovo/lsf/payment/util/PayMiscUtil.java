/*
 * Supports the payment web flow: opening URLs in another app, showing a JavaScript confirm dialog
 * described by JSON, filling a bean from XML, and masking the lpsust token in logged URLs.
 * parseXmlObject hands each child element's name and text to setFieldValue, which writes the text
 * into the bean's field of that name by reflection. maskUrlParam runs each matched token through
 * maskString, and openInBrowser logs failed URLs only in that masked form.
 */
package com.lenovo.lsf.payment.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;
import android.view.KeyEvent;
import android.webkit.JsResult;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PayMiscUtil {
    /**
     * fieldValues[0] is the field name and fieldValues[1] its String value; getDeclaredField finds
     * only fields declared on the bean's own class, and a missing or non-String field throws,
     * which is logged and skipped.
     */
    private static void setFieldValue(Object beanObj, String[] fieldValues) {
        try {
            Logger.info("PAY_APK", "beanName:" + beanObj.getClass().getSimpleName() + ",fildName:" + fieldValues[0]);
            Field field = beanObj.getClass().getDeclaredField(fieldValues[0]);
            if (field != null) {
                field.setAccessible(true);
                field.set(beanObj, fieldValues[1]);
            }
        } catch (Exception e) {
            Logger.info("PAY_APK", e.toString());
        }
    }

    /** Opens url in the app that views it, such as the browser; a link that no app takes is only logged. */
    public static void openInBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // The URL is logged through maskUrlParam so the full lpsust value is not written out.
            Logger.error("PAY_APK", "no app for " + maskUrlParam(url), e);
        }
    }

    /**
     * Requires the keys title, message, button1 and button2; a missing key throws JSONException
     * before any dialog is built, and otherwise the positive button confirms and the negative
     * button cancels the JsResult.
     */
    public static void showConfirmDialog(Context context, final JsResult result, JSONObject json) throws Exception {
        String title = json.getString("title");
        String message = json.getString("message");
        String button1 = json.getString("button1");
        String button2 = json.getString("button2");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setPositiveButton(button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNegativeButton(button2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        }).setMessage(message);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing the back key cancels the result; returning false lets the dialog's
                // normal back handling run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    result.cancel();
                    return false;
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * The root tag must equal clazz's simple name and clazz needs an accessible no-arg
     * constructor; e.g. "<Order><id>7</id></Order>" with class Order yields an Order whose id
     * field is "7", and on any exception it returns whatever was built so far, possibly null.
     */
    public static <T> T parseXmlObject(Class<T> clazz, String xmlContent) {
        T result = null;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(new StringReader(xmlContent));
            for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                Logger.debug("PAY_APK", "------------------->" + event);
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        Logger.debug("PAY_APK", "------------------->START_DOCUMENT");
                        break;
                    case XmlPullParser.START_TAG:
                        Logger.debug("PAY_APK", "------------------->START_TAG");
                        String nodeName = xmlParser.getName();
                        Logger.debug("PAY_APK", "nodeName=" + nodeName);
                        // A second tag named like the class creates a fresh instance and drops the
                        // fields set so far.
                        if (nodeName.equals(clazz.getSimpleName())) {
                            result = clazz.newInstance();
                        }
                        if (result != null && !nodeName.equals(clazz.getSimpleName())) {
                            // nextText consumes the child's text and its end tag, so END_TAG only
                            // ever sees the root's own end tag. Child tags before the root start
                            // tag are ignored.
                            setFieldValue(result, new String[]{nodeName, xmlParser.nextText()});
                            break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (!xmlParser.getName().equals(clazz.getSimpleName())) {
                            break;
                        } else {
                            // Returning at the root's end tag stops the parse, so anything after
                            // it is never read.
                            return result;
                        }
                }
            }
            return result;
        } catch (Exception e) {
            Logger.error("PAY_APK", e.toString());
            return result;
        }
    }

    /**
     * Null or blank gives "null"; under 10 characters gives the first character plus "***", e.g.
     * "abcde" becomes "a***"; otherwise first 3, ten stars and last 6, e.g. "abcdefghijkl" becomes
     * "abc**********ghijkl".
     */
    public static String maskString(String str) {
        StringBuffer sb = new StringBuffer();
        if (str == null || str.trim().equals("")) {
            sb.append("null");
        } else if (str.length() < 10) {
            sb.append(str.substring(0, 1)).append("***").append(str.substring(str.length()));
        } else {
            sb.append(str.substring(0, 3)).append("**********").append(str.substring(str.length() - 6, str.length()));
        }
        return sb.toString();
    }

    public static String maskUrlParam(String url) {
        try {
            Pattern pattern = Pattern.compile("lpsust=([^&]*)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                // The pattern has one group, so every lpsust value is replaced by the masked first
                // match; quoteReplacement keeps any "$" or "\" in it literal.
                return matcher.replaceAll(1 <= matcher.groupCount() ? "lpsust=" + Matcher.quoteReplacement(maskString(matcher.group(1))) : "");
            }
        } catch (Exception e) {
            // A failure such as a null url is logged and the input is returned unchanged.
            Logger.debug("PAY_APK", "", e);
        }
        return url;
    }
}
