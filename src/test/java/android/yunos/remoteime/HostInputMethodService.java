package android.yunos.remoteime;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

/**
 * Stand-in for the platform's InputMethodService, which on a device calls IMS_ex from its
 * own methods of the same names; the stock one that Robolectric runs does not.
 */
public class HostInputMethodService extends InputMethodService {

    @Override
    public void onCreate() {
        super.onCreate();
        IMS_ex.createInst(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMS_ex.freeInstIf();
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        IMS_ex.getInst().onStartInput(attribute);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        IMS_ex.getInst().onStartInputView(info);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        IMS_ex.getInst().onFinishInputView();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        IMS_ex.getInst().onFinishInput();
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        return IMS_ex.getInst().onEvaluateInputViewShown();
    }
}
