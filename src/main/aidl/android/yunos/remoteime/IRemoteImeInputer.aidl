package android.yunos.remoteime;

/**
 * Held by the input method, to inject the remote side's input.
 */
interface IRemoteImeInputer {
    void commitRemoteText(String text, int cursorPos);
    void performRemoteEditorAction();
}
