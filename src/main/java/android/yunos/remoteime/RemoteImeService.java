package android.yunos.remoteime;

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

    public RemoteImeService() {
        LogEx.i("hit");
    }

    @Override
    public void setImeListener(IRemoteImeListener listener) throws RemoteException {
        Assert.assertTrue(listener != null);
        LogEx.i("hit");
        mListener = listener;
        mInputer = null;
    }

    @Override
    public void clearImeListener() throws RemoteException {
        LogEx.i("hit");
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
        if (!isServiceAvailable()) {
            // nothing to do;
        } else if (!isImeWorking()) {
            LogEx.w("ime not working, skip");
        } else {
            mInputer.commitRemoteText(text, cursorPos);
        }
    }

    @Override
    public void performRemoteEditorAction() throws RemoteException {
        LogEx.i("hit");
        if (!isServiceAvailable()) {
            // nothing to do;
        } else if (!isImeWorking()) {
            LogEx.w("ime not working, skip");
        } else {
            mInputer.performRemoteEditorAction();
        }
    }

    private boolean isServiceAvailable() {
        boolean bAvailable = mListener != null;
        if (!bAvailable) {
            LogEx.w("ime service not available");
        }
        return bAvailable;
    }

    private boolean isImeWorking() {
        return mInputer != null;
    }

    private void handleDeadObjectException() { // manage resources
        LogEx.i("hit");
        mListener = null;
    }
}
