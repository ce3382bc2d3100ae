/*
 * Client-side wrapper over the IRemoteIme binder. The IME side calls
 * notifyImeStart/notifyImeFinish, while commitRemoteText and performRemoteEditorAction drive the
 * active IME from the other direction. Each is forwarded as one binder call, with any
 * RemoteException rethrown as a RuntimeException. Registering an ImeMgrListener hands the service
 * mInnerListener, whose callbacks arrive on a binder thread and are reposted through
 * mThreadSwitchHandler, so the user listener runs on the Looper thread that built this manager.
 */
package android.yunos.remoteime;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.yunos.util.LogEx;

import junit.framework.Assert;

/**
 * To notify remote ime event to local device.
 */
public class RemoteImeMgr {

    public interface ImeMgrListener {

        void onImeStart(RemoteImeStartInfo info);

        void onImeFinish();
    }

    /**
     * Only the ordinal crosses the Handler: start is 0 and finish is 1, and handleMessage decodes
     * them back with values().
     */
    private static enum ImeMsgType {
        start, finish
    }

    /**
     * to get RemoteImeService instance
     */
    public static String SERVICE_NAME = "yunos_remote_ime";
    private ImeMgrListener mUserListener;
    private IRemoteIme mBinder;

    public RemoteImeMgr(Context ctx, IRemoteIme binder) {
        Assert.assertTrue(binder != null);
        LogEx.i("hit, this: " + this);
        mBinder = binder;
    }

    public void setImeListener(ImeMgrListener listener) {
        Assert.assertTrue(listener != null);
        LogEx.i("hit");
        // Only one listener at a time; clearImeListener must run before another listener is set.
        Assert.assertTrue(null == mUserListener);
        mUserListener = listener;
        try {
            mBinder.setImeListener(mInnerListener);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void clearImeListener() {
        LogEx.i("hit");
        // The local reference is cleared before the binder call, so messages already queued are
        // logged and dropped in handleMessage.
        mUserListener = null;
        try {
            mBinder.clearImeListener();
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void notifyImeStart(RemoteImeStartInfo info, IRemoteImeInputer inputer) {
        Assert.assertTrue(info != null);
        Assert.assertTrue(inputer != null);
        LogEx.i("hit");
        try {
            mBinder.notifyImeStart(info, inputer);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void notifyImeFinish() {
        LogEx.i("hit");
        try {
            mBinder.notifyImeFinish();
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void commitRemoteText(String text, int cursorPos) {
        // Text must be non-null and cursorPos non-negative; the service passes cursorPos on to the
        // IME, which uses it as an absolute caret offset.
        Assert.assertTrue(text != null && cursorPos >= 0);
        try {
            mBinder.commitRemoteText(text, cursorPos);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void performRemoteEditorAction() {
        LogEx.i("hit");
        try {
            mBinder.performRemoteEditorAction();
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
    }

    private IRemoteImeListener.Stub mInnerListener = new IRemoteImeListener.Stub() {

        @Override
        public void onStart(RemoteImeStartInfo info) throws RemoteException {
            LogEx.i("hit");
            postMsg(ImeMsgType.start, info);
        }

        @Override
        public void onFinish() throws RemoteException {
            LogEx.i("hit");
            postMsg(ImeMsgType.finish, null);
        }

        private void postMsg(ImeMsgType type, Object data) {
            Message msg = mThreadSwitchHandler.obtainMessage();
            msg.what = type.ordinal();
            msg.obj = data;
            msg.sendToTarget();
        }
    };

    /**
     * new Handler() binds to the Looper of the thread constructing this manager, so that thread
     * must have a Looper.
     */
    private Handler mThreadSwitchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImeMsgType type = ImeMsgType.values()[msg.what];
            LogEx.i("hit, type: " + type);
            // With no user listener registered, the event is logged and dropped.
            if (mUserListener != null) {
                if (ImeMsgType.start == type) {
                    mUserListener.onImeStart((RemoteImeStartInfo) msg.obj);
                } else if (ImeMsgType.finish == type) {
                    mUserListener.onImeFinish();
                } else {
                    Assert.assertTrue(false);
                }
            } else {
                LogEx.w("null user listener");
            }
        }
    };
}
