// Stand-in for the push notification provider's SDK (the app's code names no provider).
// It is a stand-in: it only keeps the push state (token, on/off, alias) in memory and in
// SharedPreferences "push_service"; it receives no pushes.
package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 推送服务（替身）
 */
public final class PushService {

    private static final String PREFS = "push_service";

    private static String token = "";
    private static boolean stopped = false;
    private static String alias = "";

    private PushService() {
    }

    /** 初始化：生成并保存注册 token（只生成一次） */
    public static void init(Context ctx) {
        SharedPreferences sp = prefs(ctx);
        token = sp.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        stopped = sp.getBoolean("stopped", false);
        alias = sp.getString("alias", "");
    }

    /** 获取注册 token */
    public static String getToken() {
        return token;
    }

    /** 恢复推送 */
    public static boolean resume(Context ctx) {
        stopped = false;
        save(ctx);
        return true;
    }

    /** 停止推送 */
    public static boolean stop(Context ctx) {
        stopped = true;
        save(ctx);
        return true;
    }

    /** 推送是否已停止 */
    public static boolean isStopped() {
        return stopped;
    }

    /** 绑定别名，别名为空时失败 */
    public static boolean bindAlias(Context ctx, String newAlias) {
        if (TextUtils.isEmpty(newAlias)) {
            return false;
        }
        alias = newAlias;
        save(ctx);
        return true;
    }

    /** 解绑别名，只有当前绑定的别名能解绑 */
    public static boolean unbindAlias(Context ctx, String oldAlias) {
        if (TextUtils.isEmpty(oldAlias) || !oldAlias.equals(alias)) {
            return false;
        }
        alias = "";
        save(ctx);
        return true;
    }

    /** 获取当前绑定的别名 */
    public static String getAlias() {
        return alias;
    }

    private static void save(Context ctx) {
        if (ctx == null) {
            return;
        }
        prefs(ctx).edit().putBoolean("stopped", stopped).putString("alias", alias).apply();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
