package cn.calsaza.hnbusiness.business.dispatcher;

import cn.calsaza.hnbusiness.business.actions.base.BaseAction;
import cn.calsaza.hnbusiness.business.store.base.Store;

import java.util.HashMap;
import java.util.Map;

/**
 * Action 事件分发器
 */

public enum Dispatcher {
    INSTANCE;

    /**
     * This is a plain HashMap with no synchronization. Each name maps to one store, and
     * registering a name again replaces the earlier store.
     */
    private final Map<String, Store> stores = new HashMap<>();

    /**
     * 注册事件监听
     *
     * @param storeName store的名称,用于调用对应的方法
     * @param store     store的实例
     */
    public void register(String storeName, Store store) {
        stores.put(storeName, store);
    }

    /**
     * 取消事件监听
     *
     * @param store store的实例
     */
    public void unregister(Store store) {
        // This removes only the first entry whose value equals the store. A store registered under
        // several names keeps the other entries.
        stores.values().remove(store);
    }

    /**
     * 调用方法
     *
     * @param storeName store的名称
     * @param action    要调用的方法,每个 Store 内只有一个 onAction 方法,通过 action 区分具体的操作
     */
    public void dispatch(String storeName, BaseAction action) {
        // No null check is made. Dispatching to a name with no registered store throws
        // NullPointerException.
        stores.get(storeName).onAction(action);
    }

    /**
     * 注册的所有的 Store 的实例
     */
    public Map<String, Store> getStores() {
        // This returns the live map, so callers can change the registrations directly.
        return stores;
    }
}
