package com.lenovo.lsf.account;

import android.content.Context;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the USS server's XML answers: each answer is one element whose children carry the values,
 * e.g. <IdentityInfo><Ticket>..</Ticket><TTL>..</TTL><Userid>..</Userid></IdentityInfo>; a fault
 * is <Error><Code>USS-0nnn</Code></Error>.
 */
class PsXmlDataToolkit {

    /** The text of each leaf element, by lower-case name; the first one of a name wins. */
    private static Map<String, String> parse(Reader reader) {
        // Never throws: a parse error leaves whatever values were read before it.
        Map<String, String> values = new HashMap<String, String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(reader);
            String name = null;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Keys are lower-cased, so <Ticket> and <ticket> both give "ticket".
                    name = xpp.getName().toLowerCase();
                } else if (event == XmlPullParser.TEXT && name != null && !values.containsKey(name)) {
                    values.put(name, xpp.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    // Cleared at each end tag, so text between siblings is not taken for the
                    // element just closed.
                    name = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    private static String join(Map<String, String> values, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            String value = values.get(name);
            // A missing or empty value makes the whole result null. For example, ticket "abc", ttl
            // "3600" and userid "42" give "abc:3600:42".
            if (value == null || value.length() == 0) {
                return null;
            }
            sb.append(sb.length() == 0 ? "" : ":").append(value);
        }
        return sb.toString();
    }

    /** The answer's error code, "USS-0nnn", or null. */
    public static String parseFault(Context context, Reader reader) {
        // A null reader gives null without any parsing.
        return reader == null ? null : parse(reader).get("code");
    }

    /** "tgt:ttl:userid" */
    public static String parseTgtData(Reader reader) {
        return join(parse(reader), "ticket", "ttl", "userid");
    }

    /** "tgt:ttl:userid" of a renewed TGT */
    public static String parseNewTgtData(Reader reader) {
        return parseTgtData(reader);
    }

    /** "st:ttl", or "st:ttl:tgt:tgtttl" when the server also renews the TGT */
    public static String parseSTData(Reader reader) {
        Map<String, String> values = parse(reader);
        String st = join(values, "ticket", "ttl");
        String tgt = join(values, "tgt", "tgtttl");
        // The TGT part is appended only when both tgt and tgtttl are present; with no st the
        // result is null.
        return st == null || tgt == null ? st : st + ":" + tgt;
    }

    /** "0" or "1" */
    public static String parseVerificationData(Reader reader) {
        return parse(reader).get("verified");
    }

    public static String parseTokenData(Reader reader) {
        return parse(reader).get("token");
    }
}
