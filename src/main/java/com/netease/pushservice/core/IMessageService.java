/*
 * Declares the calls an app makes to the push service: registering, binding or unbinding an
 * account, reporting info, sending a message, and asking about connection and registration. A call
 * that takes a msgId lets its reply be matched by that id, as SystemMessageReceiver does. Stub
 * ties the service's object to DESCRIPTOR so that a binder can be cast back to it.
 */
package com.netease.pushservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The push service's binder interface. The service runs in the app's process, so asInterface
 * hands back the service's own binder.
 */
public interface IMessageService extends IInterface {

    void register(String msgId, String domain, String userKey, String pushKey, Map properties) throws RemoteException;

    void bindAccount(String msgId, String account, String domain, String appkey, String pushkey, String accesstoken,
            String debug, String expire, boolean priority, Map properties) throws RemoteException;

    void cancelBind(String msgId, String domain, String account) throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isRegistered(String domain) throws RemoteException;

    void reportInfo(String msgId, String domain, Map properties) throws RemoteException;

    void sendMessage(String msgId, String domain, Map message) throws RemoteException;

    abstract class Stub extends Binder implements IMessageService {

        private static final String DESCRIPTOR = "com.netease.pushservice.core.IMessageService";

        public Stub() {
            // Registers this object under DESCRIPTOR; asInterface finds it through
            // queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface gives null for a binder not attached in this process.
            return (IMessageService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
