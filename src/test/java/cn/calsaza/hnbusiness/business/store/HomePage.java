package cn.calsaza.hnbusiness.business.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.model.AppInfoModel;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.home.HomeActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** HomeActivity as the app builds it, and the page's side of its BridgeWebView. */
@RunWith(RobolectricTestRunner.class)
public abstract class HomePage {
    ActivityController<HomeActivity> c;
    HomeActivity a;
    BridgeWebView w;
    int id;

    @Before
    public void up() {
        // Set before the activity is built, so every test starts with push on.
        AppInfoModel.INSTANCE.pushStatus = "on";
        c = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        a = c.get();
        w = a.findViewById(R.id.bwv_content);
        // Clears the first page load so later checks see only new ones.
        reloaded();
    }

    @After
    public void down() {
        c.pause().stop().destroy();
    }

    /** The page sends handler h with data d (JSON, may be null); the answer it gets back, or null. */
    String call(String h, String d) {
        JSONObject m = new JSONObject();
        m.put("handlerName", h);
        m.put("data", d == null ? null : JSON.parse(d));
        // Ids start at cb1 and are never reused within a test, so an older answer cannot match.
        m.put("callbackId", "cb" + ++id);
        w.send(m.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(w).getLastEvaluatedJavascript();
        // If no script mentions this call's id, the handler sent no answer.
        if (js == null || !js.contains("\"cb" + id + "\"")) return null;
        // The answer is the JSON between the first '(' and the last ')'.
        return JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getString("responseData");
    }

    /** Whether HomeActivity loaded its page again since the last look. */
    boolean reloaded() {
        boolean r = Constant.BASE_URL.equals(shadowOf(w).getLastLoadedUrl());
        // Clearing the shadow's last URL makes the next check report only newer loads.
        ReflectionHelpers.setField(shadowOf(w), "lastUrl", null);
        return r;
    }
}
