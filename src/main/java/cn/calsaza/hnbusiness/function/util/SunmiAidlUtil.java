/*
 * Single shared connection to the Sunmi printer AIDL service. connectPrinterService binds by
 * package and action, and the service proxy is stored only when the system calls
 * onServiceConnected and cleared again on disconnect. Callers should check isConnect before
 * printing, and both print methods log RemoteException instead of throwing it.
 */
package cn.calsaza.hnbusiness.function.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.calsaza.hnbusiness.function.bean.TableItem;

import java.util.LinkedList;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 商米打印服务连接工具
 */
public class SunmiAidlUtil {
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final SunmiAidlUtil INSTANCE = new SunmiAidlUtil();

    private IWoyouService woyouService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    private SunmiAidlUtil() {
    }

    /** 获取单例 */
    public static SunmiAidlUtil getInstance() {
        return INSTANCE;
    }

    /** 连接商米打印服务 */
    public void connectPrinterService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // Binding is asynchronous, so isConnect stays false until onServiceConnected runs on the
        // main thread after this call returns.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** 是否已连接打印服务 */
    public boolean isConnect() {
        return woyouService != null;
    }

    /** 发送原始打印指令 */
    public void sendRawData(byte[] data) {
        try {
            // Requires a connected service. Before onServiceConnected, woyouService is null and
            // this call throws NullPointerException, which the RemoteException catch does not
            // handle.
            woyouService.sendRAWData(data);
        } catch (RemoteException e) {
            Logger.i("SunmiAidlUtil, sendRawData failed: " + e);
        }
    }

    /** 逐行打印表格 */
    public void printTable(LinkedList<TableItem> list) {
        try {
            // The catch wraps the whole loop, so a failure on one row skips every remaining row.
            for (TableItem item : list) {
                woyouService.printColumnsString(item.getText(), item.getWidth(), item.getAlign());
            }
        } catch (RemoteException e) {
            Logger.i("SunmiAidlUtil, printTable failed: " + e);
        }
    }
}
