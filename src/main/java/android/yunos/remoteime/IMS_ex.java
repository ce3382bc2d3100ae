/*
 * Mirrors an input method's editing sessions to a remote device through the RemoteImeMgr system
 * service, as one process-wide instance created and freed around the InputMethodService. The
 * service's start and finish callbacks feed onStartInput/onStartInputView and
 * onFinishInput/onFinishInputView, which use mIsWorking so a finish notice is sent only after a
 * start notice, and a new start first closes the open one. A start notice carries the editor's
 * EditorInfo, its current text and the mInputer binder stub, through which the remote side later
 * commits text or triggers the editor action in the current input connection.
 */
package android.yunos.remoteime;

import android.inputmethodservice.InputMethodService;
import android.os.RemoteException;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.yunos.util.LogEx;
import android.yunos.util.StrUtil;

import junit.framework.Assert;

public class IMS_ex {

    /**
     * Singleton: createInst requires it to be null, getInst requires it to be set, and freeInstIf
     * releases it.
     */
    private static IMS_ex mInst;

    /**
     * 处理IME的两个异步回调流程（输入法启动 和 停止 回调），用于保持同步
     */
    private boolean mIsWorking;
    /**
     * 输入法自定义的EditorInfo中，隐藏自定义输入法的标识
     */
    private static final String PRIVATE_IME_HIDEINPUTVIEW = "HideInputView";
    /**
     * Looked up by service name from the InputMethodService; the cast relies on that name
     * resolving to a RemoteImeMgr.
     */
    private RemoteImeMgr mRemoteImeMgr;
    private InputMethodService mIms;

    /**
     * Call in the oncreat of InputMethodService.java, mainly to initial its inner variables
     */
    public static void createInst(InputMethodService ims) {
        // A second createInst without a freeInstIf in between fails this assertion.
        Assert.assertTrue(null == mInst);
        mInst = new IMS_ex(ims);
    }

    /**
     * call when IME terminated suddenly, eg, killed by system, crashed
     * maybe call in the ondestroy of InputMethodService.java
     */
    public static void freeInstIf() {
        if (mInst != null) {
            // closeObj drops the service and manager references; no finish notice is sent here,
            // even when mIsWorking is true.
            mInst.closeObj();
            mInst = null;
        }
    }

    /**
     * 当前不一定有instance
     */
    public static IMS_ex getInst() {
        Assert.assertTrue(mInst != null);
        return mInst;
    }
    
    public static boolean haveInst() {
        return mInst != null;
    }

    private IMS_ex(InputMethodService ims) {
        Assert.assertTrue(ims != null);
        LogEx.i("hit");
        mIms = ims;
        mRemoteImeMgr = (RemoteImeMgr) mIms.getSystemService(RemoteImeMgr.SERVICE_NAME);
    }

    /**
     * 关闭一些异常资源
     */
    private void closeObj() {
        LogEx.i("hit");
        mRemoteImeMgr = null;
        mIms = null;
    }

    public void onStartInput(EditorInfo ei) {
        LogEx.i("is working: " + mIsWorking +
                ", input type: " + ei.inputType + /* EditorInfo#TYPE_NULL is 0 */
                ", private option: " + ei.privateImeOptions);
        // onStartInput can be entered again without a finish callback in between. Closing the open
        // session first keeps notifyImeStart's assertion that mIsWorking is false.
        if (mIsWorking) {
            LogEx.i("working status, finish existed");
            notifyImeFinish();
            mIsWorking = false;
        }
        // TYPE_NULL (0) marks a view that takes no text, so no session is started for it.
        if (EditorInfo.TYPE_NULL != ei.inputType) {
            // 在onStartInput流程中就尝试切入输入，避免一些界面只回调到OnStartInput而不回调到onStartInputView的情况
            // 注意：一个问题是，onStartInput可能会多次进入，看是否能够过滤掉多次通知给手机端
            notifyImeStart(ei);
            // The flag is set only after notifyImeStart, because that method asserts that it is
            // still false.
            mIsWorking = true;
        }
    }

    /**
     * {@link android.inputmethodservice.InputMethodService#onStartInputView}
     * 用于生命周期的开始
     */
    public void onStartInputView(EditorInfo ei) {
        LogEx.i("is working: " + mIsWorking +
                ", input type: " + ei.inputType + /* EditorInfo#TYPE_NULL is 0 */
                ", private option: " + ei.privateImeOptions);
        // If onStartInput already started the session, mIsWorking is true and this call sends
        // nothing.
        if (!mIsWorking) {
            if (EditorInfo.TYPE_NULL != ei.inputType) {
                // 注意，onStartInput中可能已经主动通知了手机端，此处就不需要再通知了
                notifyImeStart(ei);
                mIsWorking = true;
            }
        }
    }

    /**
     * {@link android.inputmethodservice.InputMethodService#onFinishInputView}
     * 用于生命周期的结束
     */
    public void onFinishInputView() {
        LogEx.i("is working: " + mIsWorking);
        if (mIsWorking) {
            // notifyImeFinish asserts mIsWorking, so the flag must be cleared after the call, not
            // before it.
            notifyImeFinish();
            mIsWorking = false;
        }
    }

    /**
     * {@link android.inputmethodservice.InputMethodService#onFinishInput()}
     * 用于生命周期的结束
     */
    public void onFinishInput() {
        LogEx.i("is working: " + mIsWorking);
        if (mIsWorking) {
            notifyImeFinish();
            mIsWorking = false;
        }
    }

    /**
     * 决定是否拦截输入法的弹出
     *
     * typically, link android.inputmethodservice.IMS#onEvaluateInputViewShown
     */
    public boolean onEvaluateInputViewShown() {
        // bHide决定了是否应该将输入法拦截
        boolean bHide = false;
        // Hiding wins in three cases: there is no current EditorInfo, the input type is TYPE_NULL,
        // or privateImeOptions contains HideInputView. For example, the options "HideInputView,x"
        // hide the view.
        EditorInfo ei = mIms.getCurrentInputEditorInfo();
        if (null == ei) {
            LogEx.w("getCurrentInputEditorInfo return null");
            bHide = true;
        } else if (EditorInfo.TYPE_NULL == ei.inputType) {
            LogEx.i("input type is 0");
            bHide = true;
        } else if (StrUtil.isValidStr(ei.privateImeOptions)) { // 过滤privateImeOptions为空
            LogEx.i("private ime option: " + ei.privateImeOptions);
            if (ei.privateImeOptions.contains(PRIVATE_IME_HIDEINPUTVIEW)) {
                bHide = true;
            }
        }
        // 注意返回值，true: 表示应该弹出输入法，本方法与隐藏逻辑相对而行
        return !bHide;
    }

    private void notifyImeStart(EditorInfo ei) {
        LogEx.i("hit, caller: " + LogEx.getCaller());
        // notify remote device
        Assert.assertTrue(!mIsWorking);
        RemoteImeStartInfo info = new RemoteImeStartInfo();
        // Without a connection, the existing text is sent as an empty string rather than null.
        InputConnection ic = mIms.getCurrentInputConnection();
        String existedText = ""; // empty string, but not null
        if (ic != null) {
            existedText = InputConnectionUtil.getExistedText(ic);
        }
        info.mEditorInfo = ei;
        info.mExistedText = existedText;
        // mInputer travels with the notice so that the remote side can call back into this IME.
        mRemoteImeMgr.notifyImeStart(info, mInputer);
    }

    private void notifyImeFinish() {
        LogEx.i("hit, caller: " + LogEx.getCaller());
        Assert.assertTrue(mIsWorking);
        mRemoteImeMgr.notifyImeFinish();
    }

    /**
     * 用于接受service端发来的指令，完成输入事件注入
     */
    private IRemoteImeInputer.Stub mInputer = new IRemoteImeInputer.Stub() {

        @Override
        public void commitRemoteText(String text, int cursorPos) throws RemoteException {
            InputConnection ic = mIms.getCurrentInputConnection();
            if (ic != null) {
                // Marking characters 0 to IME_LEN as the composing region covers the whole field,
                // so commitText replaces the field's content with text instead of inserting it at
                // the caret.
                ic.setComposingRegion(0, RemoteImeCfg.IME_LEN); // 需要知道当前content的长度大小，才能放心进行该操作。（可以自行设定一个很大的值）
                ic.commitText(text, cursorPos);
                // setSelection then puts the caret at absolute offset cursorPos. For example, text
                // "hello" with cursorPos 5 leaves the caret after the last character.
                ic.setSelection(cursorPos, cursorPos);
            } else {
                LogEx.w("null input connection");
            }
        }

        @Override
        public void performRemoteEditorAction() throws RemoteException {
            LogEx.i("hit");
            // Passing false means the request is not treated as an Enter key press.
            mIms.sendDefaultEditorAction(false);
        }
    };
}
