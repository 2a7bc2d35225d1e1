/*
 * Robolectric tests of CheckNewOrderService's polling loop and what it does with each answer:
 * printing on a bound printer service, ringing, posting EventOnCheckNewOrder, and showing or
 * refreshing an OrderNoticeView at the bottom of HomeActivity. A MockWebServer answers order
 * requests with whatever JSON the order field holds at that moment and queues each such request
 * for the test. run() starts onHandleIntent on its own thread, and interrupting that thread stops
 * it. poll() waits for one request and lets the main looper settle. Static state in the service,
 * PushNoticeHelper and the printer helper is reset before each test because it outlives instances.
 */
package cn.calsaza.uikit.service;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Vibrator;
import android.widget.*;
import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.function.event.EventOnViewDetail;
import cn.calsaza.hnbusiness.function.util.*;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.*;
import cn.calsaza.uikit.ui.home.*;
import cn.calsaza.uikit.ui.splash.SplashActivity;
import java.util.*;
import java.util.concurrent.*;
import okhttp3.mockwebserver.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import woyou.aidlservice.jiuiv5.LoggingPrinter;

@RunWith(RobolectricTestRunner.class)
public class CheckNewOrderServiceTest {
    /**
     * Intent extra under which HomeActivity gets a LoadUrl; openHome writes it and the view-detail
     * check reads it back.
     */
    static final String K = "cn.calsaza.uikit.ui.loadUrl";
    MockWebServer web = new MockWebServer();
    BlockingQueue<RecordedRequest> asked = new LinkedBlockingQueue<>();
    /**
     * volatile because the server thread reads it while the test thread replaces it.
     */
    volatile String order = "{'state':101}";
    List<Object> events = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();
    ShadowVibrator vib = shadowOf(app.getSystemService(Vibrator.class));
    ActivityController<HomeActivity> home;
    CheckNewOrderService svc;
    Thread loop = new Thread();

    @Before
    public void up() throws Exception {
        web.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                // Non-order requests get an empty response and are not queued.
                if (!r.getPath().contains("order")) return new MockResponse();
                asked.add(r);
                return new MockResponse().setBody(order.replace('\'', '"'));
            }
        });
        Constant.BASE_URL = web.url("/").toString();
        CheckNewOrderService.lastOrderUrl = "";
        // Resets what a previous test may have left: the last reported order URL and the sound
        // flag, and the statement after this one unbinds the printer, so no printer exists unless
        // a test connects one.
        PushNoticeHelper.isPlayNoticeSound = false;
        set(SunmiAidlUtil.getInstance(), "woyouService", null);
        // Gives the shadow media player a 1500 ms entry for the order sound, so playing it works
        // under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://cn.calsaza.uikit/" + R.raw.order), new ShadowMediaPlayer.MediaInfo(1500, 0));
        EventBus.getDefault().register(this);
        svc = Robolectric.buildService(CheckNewOrderService.class).create().get();
    }

    @After
    public void down() throws Exception {
        EventBus.getDefault().unregister(this);
        loop.interrupt();
        if (home != null) home.destroy();
        web.shutdown();
    }

    /**
     * Subscribes to Object, so every posted event type is collected in posting order.
     */
    @Subscribe
    public void on(Object e) { events.add(e); }

    static void set(Object o, String f, Object v) throws Exception {
        // For a Class the field is static, and the object passed to set is ignored.
        var x = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(f);
        x.setAccessible(true);
        x.set(o, v);
    }

    /**
     * Turns the static isLoop flag on, then runs onHandleIntent with a null intent off the main
     * thread.
     */
    void run() throws Exception {
        set(CheckNewOrderService.class, "isLoop", true);
        loop = new Thread(() -> svc.onHandleIntent(null));
        loop.start();
    }

    void poll() throws Exception {
        run();
        assertNotNull(asked.poll(5, SECONDS));
        // 99 idles 10 ms apart, about a second, let main-thread work from the answer run before
        // the loop stops.
        for (int i = 0; i < 99; i++, Thread.sleep(10)) shadowOf(getMainLooper()).idle();
        loop.interrupt();
        loop.join(2000);
    }

    static String order(int n, String url) {
        return "{'state':100,'count':" + n + ",'url':'" + url + "'}";
    }

    void openHome(String url) {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(K, new LoadUrl(url, false))).setup();
    }

    /**
     * Null when the last child of rl_content is not a notice, that is, when no notice is shown.
     */
    OrderNoticeView notice() {
        RelativeLayout g = home.get().findViewById(R.id.rl_content);
        var v = g.getChildAt(g.getChildCount() - 1);
        return v instanceof OrderNoticeView ? (OrderNoticeView) v : null;
    }

    static String text(OrderNoticeView v) {
        return "" + ((TextView) v.getChildAt(0)).getText();
    }

    @Test
    public void startsInForegroundOnFirstHomePage() {
        openHome(Constant.BASE_URL);
        var c = shadowOf((android.webkit.WebView) home.get().findViewById(R.id.bwv_content)).getWebViewClient();
        shadowOf(app).clearStartedServices();
        // Two page finishes must start the service only once.
        c.onPageFinished(null, "");
        c.onPageFinished(null, "");
        assertEquals("" + List.of(new Intent(app, CheckNewOrderService.class)), "" + shadowOf(app).getAllStartedServices());
        var n = shadowOf(svc).getLastForegroundNotification();
        var name = app.getString(R.string.app_name);
        assertEquals(name, "" + n.extras.get(Notification.EXTRA_TITLE));
        assertEquals("欢迎使用" + name, "" + n.extras.get(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void asksEveryFiveSecondsWhenSignedIn() throws Exception {
        run();
        assertNull(asked.poll(1, SECONDS));
        AccountUtils.setAccount(app, 7);
        var url = asked.poll(6, SECONDS).getRequestUrl();
        long t0 = System.nanoTime();
        assertEquals("checkLastOrder7", url.queryParameter("action") + url.queryParameter("uid"));
        assertNotNull(asked.poll(6, SECONDS));
        // t0 is taken after the first request, so a gap of over 4.5 s to the next one shows the
        // roughly five-second interval.
        assertTrue(System.nanoTime() - t0 > 4.5e9);
    }

    @Test
    public void printsOnConnectedPrinter() throws Exception {
        var printer = new LoggingPrinter();
        String p = "woyou.aidlservice.jiuiv5";
        // Binds LoggingPrinter as the service for the printer intent so connectPrinterService
        // reaches it; the idle lets the binding complete.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(p + ".IWoyouService").setPackage(p), new ComponentName(p, "X"), printer);
        SunmiAidlUtil.getInstance().connectPrinterService(app);
        shadowOf(getMainLooper()).idle();
        AccountUtils.setAccount(app, 7);
        order = "{'state':100,'count':1,'url':'u1','printData':[{'type':'bin','value':'1B40'},{'type':'table','value':'<table><tr><td>a<td>b<td>c<tr><td>d<td>e<td>f<td>g</table>'}]}";
        poll();
        // The bin entry's hex text comes through as bytes 0x1B and 0x40, followed by five 10s.
        assertArrayEquals(new byte[] {0x1B, 0x40, 10, 10, 10, 10, 10}, printer.getRawData());
        // Both rows print three cells, so g, the fourth cell of the second row, is dropped.
        assertEquals("2[a, b, c][d, e, f]", printer.getRows().size() + Arrays.toString(printer.getRows().get(0)) + Arrays.toString(printer.getRows().get(1)));
        assertEquals(2, vib.getPattern().length); // rang once
        var e = (EventOnCheckNewOrder) events.get(0);
        assertEquals("trueu1", e.isPrinted() + e.getOrderInfo().getUrl());
        assertEquals("", AccountUtils.getOrderDetail(app));
        order = "{'state':100,'count':1,'url':'u2','printData':[]}";
        poll();
        assertTrue(vib.isVibrating()); // the first alert still rings
    }

    @Test
    public void noPrinterShowsNoticeOnHome() throws Exception {
        openHome(Constant.BASE_URL);
        AccountUtils.setAccount(app, 7);
        order = order(1, "o1");
        poll();
        var v = notice();
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(text(v).contains("1"));
        assertTrue(vib.isVibrating());
        // The same order again adds no event.
        poll();
        assertEquals(1, events.size());
        order = order(2, "o2");
        poll();
        // A new order refills the existing bar instead of adding another.
        assertSame(v, notice());
        assertTrue(text(v).contains("2"));
        // Child 1 is the view button; events 0 and 1 are the two orders, so the click's event is
        // at 2.
        v.getChildAt(1).performClick();
        assertTrue(events.get(2) instanceof EventOnViewDetail);
        assertEquals("o2", shadowOf(home.get()).getNextStartedActivity().<LoadUrl>getParcelableExtra(K).getUrl());
        assertNull(notice());
        order = order(3, "o3");
        poll();
        // Child 2 is the close button; its event lands at 4, after the third order's at 3.
        notice().getChildAt(2).performClick();
        assertTrue(events.get(4) instanceof EventOnCloseNotice);
        assertNull(notice());
        assertFalse(vib.isVibrating());
    }

    @Test
    public void ignoresOtherStatesZeroCountAndLoginPage() throws Exception {
        // On the login page, state 101 and a zero count both add no event, and a count of 1 shows
        // no notice there.
        openHome(Constant.BASE_URL + "login.html");
        AccountUtils.setAccount(app, 7);
        order = "{'state':101,'count':1,'url':'a'}";
        poll();
        order = order(0, "b");
        poll();
        assertEquals(List.of(), events);
        order = order(1, "c");
        poll();
        assertNull(notice());
    }
}
