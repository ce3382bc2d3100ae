package android.yunos.remoteime;

import android.yunos.remoteime.IRemoteImeInputer;
import android.yunos.remoteime.IRemoteImeListener;
import android.yunos.remoteime.RemoteImeStartInfo;

/**
 * The remote ime system service, see RemoteImeService and RemoteImeMgr.
 */
interface IRemoteIme {
    void setImeListener(IRemoteImeListener listener);
    void clearImeListener();
    void notifyImeStart(in RemoteImeStartInfo info, IRemoteImeInputer inputer);
    void notifyImeFinish();
    void commitRemoteText(String text, int cursorPos);
    void performRemoteEditorAction();
}
