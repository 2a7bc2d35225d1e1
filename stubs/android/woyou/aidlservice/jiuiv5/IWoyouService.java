// Stand-in for the Sunmi printer service's AIDL interface (woyou.aidlservice.jiuiv5.IWoyouService):
// the printer is a device, so only the calls the app makes are declared here.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 商米打印服务接口（替身）
 */
public interface IWoyouService extends IInterface {

    /** 发送原始打印指令 */
    void sendRAWData(byte[] data) throws RemoteException;

    /** 按列打印一行文字 */
    void printColumnsString(String[] text, int[] width, int[] align) throws RemoteException;

    /**
     * 服务端基类
     */
    abstract class Stub extends Binder implements IWoyouService {

        /** 由 Binder 取得打印服务接口 */
        public static IWoyouService asInterface(IBinder binder) {
            // A binder from another process gives null here, unlike generated AIDL code, which
            // wraps it in a proxy.
            return binder instanceof IWoyouService ? (IWoyouService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
