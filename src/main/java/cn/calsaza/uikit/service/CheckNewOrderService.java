/*
 * Runs as a foreground service that polls the server for new orders every five seconds while an
 * account user id is stored. Each unseen order goes one of two ways: if SunmiAidlUtil reports a
 * connected printer, it is printed with a one-shot alert; otherwise it is posted to EventBus
 * subscribers. onHandleIntent drives the loop, waitQueryOrder paces it, and the asynchronous
 * Retrofit callback chooses between printAndRingOnce and ringCircle. The static lastOrderUrl is
 * the shared de-duplication key: both branches set it, so a response repeating the same non-empty
 * url is ignored on later polls.
 */
package cn.calsaza.uikit.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.calsaza.hnbusiness.function.bean.TableItem;
import cn.calsaza.hnbusiness.function.util.AccountUtils;
import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.hnbusiness.function.util.SunmiAidlUtil;
import cn.calsaza.hnbusiness.function.util.SunmiBytesUtil;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.EventOnCheckNewOrder;
import cn.calsaza.uikit.model.OrderInfo;
import cn.calsaza.uikit.ui.splash.SplashActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckNewOrderService extends IntentService {
    private final String TAG = CheckNewOrderService.class.getSimpleName();
    /**
     * Static, so every instance shares it. It is cleared at the start of each pass and set again
     * only when waitQueryOrder sleeps without interruption, so an interrupted sleep ends the loop.
     */
    private static boolean isLoop = true;
    private HNClientFactory clientFactory;
    /**
     * Public and static; holds the url of the last order that was printed or rung, and each new
     * response is compared against it.
     */
    public static String lastOrderUrl = "";

    public CheckNewOrderService() {
        super("CheckNewOrderService");
        clientFactory = new HNClientFactory();
    }

    /**
     * On Android 8.0 and later the service is started with startForegroundService, which requires
     * it to call startForeground soon; onCreate does that through createNotification.
     */
    public void startCheckNewOrder(Context context) {
        Intent startIntent = new Intent(context, CheckNewOrderService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotification();
    }

    /**
     * Reposts the foreground notification on each start request; reusing notification id 1
     * replaces the existing notification rather than adding another.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        createNotification();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * 前台服务，显示在通知栏中
     */
    private void createNotification() {
        String appName = getString(R.string.app_name);
        String info = "欢迎使用" + appName;

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(this, SplashActivity.class));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pendingIntent;
        // Android 12 and later require a PendingIntent to declare mutability, so FLAG_IMMUTABLE is
        // used there; older versions get FLAG_ONE_SHOT, which lets the intent fire once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        String CHANNEL_ONE_ID = "checkOrder";
        Notification notification = null;

        //8.0以上需要创建通道来设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appname = CommonUtil.getAppName(this);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, appname, importance);

            //设置通鸣方式
            notificationChannel.setSound(null, null);
            //创建通道
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);

            notification = builder.setContentTitle(appName)
                    .setContentText(info)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                    .build();

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);

            notification = builder.setContentTitle(appName)
                    .setContentText(info)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                    .build();
        }

        // Promotes the service to the foreground; this is the call that startForegroundService
        // expects.
        startForeground(1, notification);
    }

    /**
     * Runs on the IntentService worker thread. The loop only issues the request and sleeps, so a
     * response arrives on the Retrofit callback while the next wait is already running.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        while (isLoop) {
            isLoop = false;

            int userId = AccountUtils.getAccountUserId(getApplicationContext());
            // -1 means no user id is stored, so the loop waits and retries instead of querying.
            if (userId == -1) {
                waitQueryOrder();
                continue;
            }
            Logger.i(TAG + ", " + "查询订单中");

            clientFactory.getNewOrder(userId)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (!response.isSuccessful()) {
                                Logger.i(TAG + ", " + "get new order failed, error:" + new Error(response.message()).toString());
                                return;
                            }

                            JsonObject jsonObject = response.body();

                            int state = jsonObject.get("state").getAsInt();
                            // Only a state of 100 counts as success; any other value is logged and
                            // dropped.
                            if (state != 100) {
                                Logger.i(TAG + ", " + "get new order failed, error:" + new Error(response.message()).toString());
                                return;
                            }

                            Gson gson = new Gson();
                            OrderInfo orderInfo = gson.fromJson(jsonObject, OrderInfo.class);
                            int count = orderInfo.getCount();
                            String url = orderInfo.getUrl();

                            // Skips when there are no orders, or when the url is non-empty and
                            // equals the last handled one; an empty url is never treated as a
                            // repeat. Example: with last url "a", a new url "a" with count 2 is
                            // skipped, while a new url "" with count 1 is handled.
                            if (count <= 0 || (!TextUtils.isEmpty(url) && lastOrderUrl.equals(url))) {
                                return;
                            } else {
                                // The order JSON is saved first so it is kept when no printer is
                                // connected; after a print it is cleared again.
                                AccountUtils.setOrderDetail(getApplicationContext(), jsonObject.toString());

                                if (SunmiAidlUtil.getInstance().isConnect() && !jsonObject.toString().equals("error")) {
                                    printAndRingOnce(jsonObject, orderInfo);
                                    AccountUtils.clearOrderDetail(getApplicationContext());

                                    Logger.i(TAG + ", " + "已经连接商米服务");
                                } else {
                                    Logger.i(TAG + ", " + "未经连接商米服务");
                                    // Without a printer the stored detail stays, and the alert is
                                    // left to EventBus subscribers.
                                    ringCircle(orderInfo);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            Logger.i(TAG + ", " + "get new order failed, error:" + new Error(t).toString());
                            return;
                        }
                    });

            // Sleeps right after issuing the request, so polls start at least five seconds apart
            // however long a response takes.
            waitQueryOrder();
        }
    }

    private void waitQueryOrder() {
        try {
            // isLoop returns to true only after a full sleep; an InterruptedException leaves it
            // false and stops the loop in onHandleIntent.
            Thread.sleep(5000L);
            isLoop = true;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void printAndRingOnce(JsonObject jsonObject, OrderInfo orderInfo) {
        // Recorded before alerting or printing, so the next poll skips this order even if a later
        // step throws.
        lastOrderUrl = orderInfo.getUrl();

        // startOnceNotice does nothing while another alert is playing. The event carries true here
        // and false in ringCircle, which separates the printed path from the unprinted one.
        PushNoticeHelper.startOnceNotice(getApplicationContext());
        EventBus.getDefault().post(new EventOnCheckNewOrder(true, orderInfo));

        //parse printData and print
        JsonArray array = jsonObject.get("printData").getAsJsonArray();
        parseJsonAndPrint(array);
    }

    private void ringCircle(OrderInfo orderInfo) {
        lastOrderUrl = orderInfo.getUrl();
        EventBus.getDefault().post(new EventOnCheckNewOrder(false, orderInfo));
    }

    private void parseJsonAndPrint(JsonArray array) {
        // Entries are printed in array order; types other than "bin" and "table" are ignored.
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();

            String type = object.get("type").getAsString();
            String value = object.get("value").getAsString();

            if ("bin".equals(type)) {
                // "bin" values are hex strings that are turned into bytes and sent to the printer
                // unchanged.
                byte[] data = SunmiBytesUtil.getBytesFromHexString(value);
                SunmiAidlUtil.getInstance().sendRawData(data);
            }

            if ("table".equals(type)) {
                parseTable(value);
            }
        }

        //plus 5 line feeds
        byte[] feeds = new byte[]{10, 10, 10, 10, 10};
        SunmiAidlUtil.getInstance().sendRawData(feeds);
    }

    private void parseTable(String htmlContent) {
        LinkedList<TableItem> lists = new LinkedList<>();

        // Every tr in the HTML becomes one printed row, in document order, and each cell
        // contributes its inner HTML rather than its plain text.
        Document doc = Jsoup.parse(htmlContent);
        Elements rows = doc.select("tr");
        for (Element row : rows) {
            Elements cols = row.children();

            TableItem tableItem = new TableItem();
            // Fixed at three columns: cells past the third are not printed. Shorter rows leave
            // null entries.
            String[] text = new String[3];
            for (int i = 0; i < cols.size() && i < text.length; i++) {
                Log.e("test", "col="  + cols.get(i).html());
                text[i] = cols.get(i).html();
            }

            tableItem.setText(text);
            // Every row gets the same alignment and width arrays.
            tableItem.setAlign(new int[]{0, 1, 2});
            tableItem.setWidth(new int[]{2, 1, 1});
            lists.add(tableItem);
        }

        SunmiAidlUtil.getInstance().printTable(lists);
    }
}
