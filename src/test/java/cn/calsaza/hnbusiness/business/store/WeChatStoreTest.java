/*
 * Robolectric test that fakes an installed WeChat package signed with the signature the SDK
 * checks, and a content resolver cursor that records the SDK's query. The redirectToWxMiniProgram
 * handler must answer "ok", and the SDK must query the launchWXMiniprogram provider with the app
 * id from resources, the given id and path, "0" and an empty argument.
 */
package cn.calsaza.hnbusiness.business.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import cn.calsaza.uikit.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.util.ReflectionHelpers;

/** redirectToWxMiniProgram reaches the WeChat SDK, with a WeChat package (the SDK's signature) installed. */
public class WeChatStoreTest extends HomePage {
    String q;

    @Test
    public void redirectToWxMiniProgramAsksWeChatToOpenItWithTheAppsId() throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        // Read by reflection from the SDK's WXApiImplComm, so the fake package passes the SDK's
        // own check.
        p.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(a.getPackageManager()).installPackage(p);
        shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public void setQuery(Uri u, String[] c, String s, String[] args, String o) {
                // Records the URI and selection arguments as one string for the final comparison.
                q = u + " " + Arrays.asList(args);
            }

            @Override
            public void close() {
            }
        });
        assertEquals("ok", call("redirectToWxMiniProgram", "{'id':'gh_x','path':'pages/a'}"));
        assertEquals("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram ["
                + a.getString(R.string.wx_app_id) + ", gh_x, pages/a, 0, ]", q);
    }
}
