/*
 * Drives the plug-in through a PluginHost by method name and argument map, then checks the result
 * string it returns ("success …" or "notImplemented") and the intents it records in its intents
 * list. Every test builds its own host, so nothing carries over from one test to the next.
 */
package com.norvilix.ugenesis_viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class UgenesisViewerPluginTest {

    private static Map<String, Object> args(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void platformVersionAndUnknownMethod() throws Exception {
        PluginHost host = new PluginHost();
        assertEquals("success Android 15", host.call("getPlatformVersion", args()));
        assertEquals("notImplemented", host.call("noSuchMethod", args()));
    }

    @Test
    public void deviceIdsAreTheMd5OfAndroidIdAndSerialIsPlain() throws Exception {
        PluginHost host = new PluginHost();
        // The expected id is the MD5 of ANDROID_ID's bytes in 32 lowercase hex digits. Signum 1
        // keeps the BigInteger positive, and %032x puts back the leading zeros it would drop, so a
        // digest starting 0x0a prints "0a…" and not "a…".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(PluginHost.ANDROID_ID.getBytes())));
        assertEquals("success " + md5, host.call("getDeviceId", args()));
        // The B2B id must be the same hash as the plain device id.
        assertEquals("success " + md5, host.call("getDeviceIdB2B", args()));
        assertEquals("success " + PluginHost.SERIAL, host.call("getSerial", args()));
    }

    @Test
    public void sendEmailStartsActionSendWithEveryAddress() throws Exception {
        PluginHost host = new PluginHost();
        assertEquals("success true", host.call("sendEmail", args("receiver", "a@x.org,b@x.org", "subject", "Hi", "body", "Text")));
        Intent sent = host.intents.get(0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The receiver string is split on commas into the EXTRA_EMAIL array, keeping its order.
        assertArrayEquals(new String[] {"a@x.org", "b@x.org"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendEmailWithoutBodyStartsNothing() throws Exception {
        PluginHost host = new PluginHost();
        // Without a body key the call answers "success false" and records no intent at all.
        assertEquals("success false", host.call("sendEmail", args("receiver", "a@x.org", "subject", "Hi")));
        assertTrue(host.intents.isEmpty());
    }
}
