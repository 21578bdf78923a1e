/*
 * Exercises the push receiver by calling PushManager and sending a broadcast. The results are
 * checked through the bind flag in the "push" TinyDB and the text PushUtils logs. setUp empties
 * that log so the contains checks see only this test's callbacks, and every call is followed by
 * idle before the state is read.
 */
package com.baidu.clouda.mobile.web;

import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.PushUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.idle;
import static org.junit.Assert.*;

/**
 * Push: the app's receiver (MyPushMessageReceiver, declared in the manifest) keeps the bind state
 * and the callback log as the push service's bind, tag, message and unbind results arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        PushUtils.setLogStringCache("");
    }

    private static boolean bound() {
        // Opens the push store fresh on each call, so every check sees what the receiver wrote
        // most recently.
        return InstanceUtils.newTinyDBInstance(app(), "push").getBoolean("bind_flag");
    }

    @Test
    public void receiverKeepsBindStateAndLog() throws Exception {
        // as the push screen starts it: the api key from the manifest
        PushManager.startWork(app(), 0, PushUtils.getMetaValue(app(), "api_key"));
        idle();
        assertTrue(bound());
        assertTrue(PushUtils.getLogStringCache(), PushUtils.getLogStringCache().contains("onBind errorCode=0"));

        PushManager.setTags(app(), Arrays.asList("vip", "beijing"));
        idle();
        assertTrue(PushUtils.getLogStringCache().contains("sucessTags=[vip, beijing]"));

        // setPackage limits the broadcast to this app, so only its own receiver gets it; the
        // custom content travels as a JSON string.
        Intent message = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app().getPackageName())
                .putExtra("message_string", "新订单").putExtra("extra_extra_custom_content", "{\"mykey\":\"1\"}");
        app().sendBroadcast(message);
        idle();
        assertTrue(PushUtils.getLogStringCache().contains("透传消息 message=\"新订单\""));

        PushManager.stopWork(app());
        idle();
        assertFalse(bound());
        assertTrue(PushUtils.getLogStringCache().contains("onUnbind errorCode=0"));
    }

    @Test
    public void failedBindKeepsState() throws Exception {
        // An empty api key gives bind errorCode 10001 and leaves the flag false, so a failed bind
        // never marks the app bound.
        PushManager.startWork(app(), 0, "");
        idle();
        assertFalse(bound());
        assertTrue(PushUtils.getLogStringCache().contains("onBind errorCode=10001"));
    }
}
