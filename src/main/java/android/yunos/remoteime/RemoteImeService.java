package android.yunos.remoteime;

import android.Manifest;
import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.yunos.util.LogEx;

import junit.framework.Assert;

/**
 * manage/maintain ime related listener, dispatch ime related event.
 *
 */
public class RemoteImeService extends IRemoteIme.Stub {

    /**
     * 应用程序注册过来的notification
     */
    private IRemoteImeListener mListener;
    /**
     * 用于直接注入输入事件
     */
    private IRemoteImeInputer mInputer;
    private Context mContext;

    public RemoteImeService(Context ctx) {
        LogEx.i("hit");
        mContext = ctx;
    }

    @Override
    public void setImeListener(IRemoteImeListener listener) throws RemoteException {
        Assert.assertTrue(listener != null);
        LogEx.i("hit");
        enforceListenerPermission();
        mListener = listener;
        mInputer = null;
    }

    @Override
    public void clearImeListener() throws RemoteException {
        LogEx.i("hit");
        enforceListenerPermission();
        mListener = null;
        mInputer = null;
    }

    @Override
    public void notifyImeStart(RemoteImeStartInfo info, IRemoteImeInputer inputer)
            throws RemoteException {
        Assert.assertTrue(info != null);
        Assert.assertTrue(inputer != null);
        LogEx.i("hit");
        if (!isServiceAvailable()) {
            // nothing to do;
        } else if (isImeWorking()) {
            // 注意这个判断可以过滤一部分多余的ime start事件
            LogEx.w("ime is already working, skip");
        } else {
            mInputer = inputer;
            try {
                mListener.onStart(info);
            } catch (DeadObjectException ex) {
                // the process holds "listener" is crashed.
                // for this case, do not auto restart service.
                LogEx.e("DeadObjectException raised: " + ex.toString());
                handleDeadObjectException();
            }
        }
    }

    @Override
    public void notifyImeFinish() throws RemoteException {
        LogEx.i("hit");
        if (!isServiceAvailable()) {
            // nothing to do;
        } else if (!isImeWorking()) {
            // 注意这个判断可以过滤一部分多余的ime finish事件
            LogEx.w("ime not working, skip");
        } else {
            mInputer = null;
            try {
                mListener.onFinish();
            } catch (DeadObjectException ex) {
                LogEx.w("DeadObjectException raised: " + ex.toString());
                handleDeadObjectException();
            }
        }
    }

    @Override
    public void commitRemoteText(String text, int cursorPos) throws RemoteException {
        LogEx.i("hit");
        enforceListenerPermission();
        IRemoteImeInputer inputer = mInputer; // read once, notifyImeFinish may clear it meanwhile
        if (!isServiceAvailable()) {
            // nothing to do;
        } else if (null == inputer) {
            LogEx.w("ime not working, skip");
        } else {
            inputer.commitRemoteText(text, cursorPos);
        }
    }

    @Override
    public void performRemoteEditorAction() throws RemoteException {
        LogEx.i("hit");
        enforceListenerPermission();
        IRemoteImeInputer inputer = mInputer; // read once, notifyImeFinish may clear it meanwhile
        if (!isServiceAvailable()) {
            // nothing to do;
        } else if (null == inputer) {
            LogEx.w("ime not working, skip");
        } else {
            inputer.performRemoteEditorAction();
        }
    }

    private boolean isServiceAvailable() {
        boolean bAvailable = mListener != null;
        if (!bAvailable) {
            LogEx.w("ime service not available");
        }
        return bAvailable;
    }

    /**
     * The listener reads the edited field and injects text into it: only a caller holding
     * INJECT_EVENTS may register, clear or drive it.
     */
    private void enforceListenerPermission() {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.INJECT_EVENTS, null);
    }

    private boolean isImeWorking() {
        return mInputer != null;
    }

    private void handleDeadObjectException() { // manage resources
        LogEx.i("hit");
        mListener = null;
    }
}
