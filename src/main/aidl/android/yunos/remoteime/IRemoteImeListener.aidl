package android.yunos.remoteime;

import android.yunos.remoteime.RemoteImeStartInfo;

/**
 * Registered by the app of the remote side, to be told of ime start and finish.
 */
interface IRemoteImeListener {
    void onStart(in RemoteImeStartInfo info);
    void onFinish();
}
