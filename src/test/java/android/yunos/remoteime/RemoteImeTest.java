/*
 * Drives the remote input flow under Robolectric. setUp builds a RemoteImeService, wraps it in a
 * RemoteImeMgr registered under SERVICE_NAME and attaches a listener that records start and finish
 * events into mEvents. It then creates HostInputMethodService and binds the connection of an
 * EditText holding "hello" to that service's input method. Each test starts input with some
 * EditorInfo and idles the main looper so posted callbacks run, then checks what the listener saw,
 * what reached the field, or how IMS_ex state changed. A TYPE_NULL editor stands for a field that
 * takes no text. tearDown destroys the service, whose onDestroy frees the IMS_ex instance.
 */
package android.yunos.remoteime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.yunos.YunosTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(YunosTestRunner.class)
public class RemoteImeTest {

    /**
     * Ordered record of listener callbacks, either "start " plus the existing text or "finish",
     * compared whole against expected lists.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Last start info the listener received, kept so a test can replay it straight into the
     * service.
     */
    private RemoteImeStartInfo mStartInfo;
    private RemoteImeService mService;
    private RemoteImeMgr mMgr;
    private ServiceController<HostInputMethodService> mIms;
    private InputMethod mIm;
    private EditText mField;
    private EditorInfo mEditorInfo;
    private InputConnection mIc;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the listener is set, because the service's setImeListener throws
        // SecurityException without INJECT_EVENTS, as the permission test below shows.
        shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS);
        mService = new RemoteImeService(app);
        mMgr = new RemoteImeMgr(app, IRemoteIme.Stub.asInterface(mService));
        shadowOf(app).setSystemService(RemoteImeMgr.SERVICE_NAME, mMgr);
        mMgr.setImeListener(new RemoteImeMgr.ImeMgrListener() {
            @Override
            public void onImeStart(RemoteImeStartInfo info) {
                mStartInfo = info;
                mEvents.add("start " + info.mExistedText);
            }

            @Override
            public void onImeFinish() {
                mEvents.add("finish");
            }
        });
        // create() runs onCreate, which makes the IMS_ex instance that every later input callback
        // of HostInputMethodService goes through.
        mIms = Robolectric.buildService(HostInputMethodService.class).create();
        mIm = mIms.get().onCreateInputMethodInterface();
        mField = new EditText(app);
        mField.setText("hello");
        mField.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEditorInfo = new EditorInfo();
        // onCreateInputConnection fills mEditorInfo with the field's text input type and
        // IME_ACTION_SEND, so passing it to startInput opens a working session.
        mIc = mField.onCreateInputConnection(mEditorInfo);
        mIm.bindInput(new InputBinding(mIc, null, 0, 0));
    }

    @After
    public void tearDown() {
        mIms.destroy();
    }

    /**
     * startInput posts listener callbacks to the main looper; idling it runs them before the
     * caller's assertions.
     */
    private void startInput(EditorInfo ei) {
        mIm.startInput(mIc, ei);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditorInfo nullTypeEditor() {
        EditorInfo ei = new EditorInfo();
        ei.inputType = InputType.TYPE_NULL;
        return ei;
    }

    @Test
    public void startReachesListenerOnceWithFieldAndText() throws Exception {
        // A TYPE_NULL editor opens no session, so the listener hears nothing.
        startInput(nullTypeEditor());
        assertTrue(mEvents.isEmpty());

        startInput(mEditorInfo);
        assertEquals(List.of("start hello"), mEvents);
        assertEquals(mEditorInfo.inputType, mStartInfo.mEditorInfo.inputType);

        // A second view start and a replayed notifyImeStart while a session already runs must not
        // reach the listener again.
        mIms.get().onStartInputView(mEditorInfo, false);
        mService.notifyImeStart(mStartInfo, new IRemoteImeInputer.Default());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start hello"), mEvents);
    }

    @Test
    public void finishReachesListenerOnlyWhenWorking() {
        // Finish is reported only because a working start came first; the second, TYPE_NULL start
        // ends that session.
        startInput(mEditorInfo);
        startInput(nullTypeEditor());
        assertEquals(List.of("start hello", "finish"), mEvents);

        // With no session running, another view finish and a direct notifyImeFinish add nothing.
        mIms.get().onFinishInputView(false);
        mMgr.notifyImeFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start hello", "finish"), mEvents);
    }

    @Test
    public void commitReplacesTextOnlyWhenWorking() {
        startInput(mEditorInfo);
        // The whole text "hello" is replaced, not appended to, and the second argument becomes the
        // cursor position, here 2.
        mMgr.commitRemoteText("world", 2);
        assertEquals("world", mField.getText().toString());
        assertEquals(2, mField.getSelectionStart());

        // After a TYPE_NULL start ends the session, a commit leaves the field unchanged.
        startInput(nullTypeEditor());
        mMgr.commitRemoteText("other", 0);
        assertEquals("world", mField.getText().toString());
    }

    @Test
    public void editorActionReachesField() {
        // A one-element array lets the lambda write the action id; -1 marks that no action
        // arrived.
        int[] action = {-1};
        mField.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        startInput(mEditorInfo);
        mMgr.performRemoteEditorAction();
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
    }

    @Test
    public void clearedOrDeadListenerGetsNoMoreEvents() throws Exception {
        // Once the listener is cleared, a start and a finish produce no events.
        mMgr.clearImeListener();
        startInput(mEditorInfo);
        startInput(nullTypeEditor());
        assertTrue(mEvents.isEmpty());

        int[] starts = {0};
        // This listener throws DeadObjectException on its first start. Of the three starts that
        // follow, two are working sessions, yet only one call arrives, so the service stops
        // calling a listener after that failure.
        mService.setImeListener(new IRemoteImeListener.Stub() {
            @Override
            public void onStart(RemoteImeStartInfo info) throws DeadObjectException {
                starts[0]++;
                throw new DeadObjectException();
            }

            @Override
            public void onFinish() {
            }
        });
        startInput(mEditorInfo);
        startInput(nullTypeEditor());
        startInput(mEditorInfo);
        assertEquals(1, starts[0]);
    }

    @Test
    public void callerWithoutPermissionCannotListenOrType() {
        startInput(mEditorInfo);
        // Permission is denied only after a session is running, so a refused commit would
        // otherwise have had a field to change.
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.INJECT_EVENTS);
        assertThrows(SecurityException.class,
                () -> mService.setImeListener(new IRemoteImeListener.Default()));
        assertThrows(SecurityException.class, () -> mService.clearImeListener());
        assertThrows(SecurityException.class, () -> mService.commitRemoteText("other", 0));
        assertThrows(SecurityException.class, () -> mService.performRemoteEditorAction());
        // The field still holds "hello", so the refused commit did not go through.
        assertEquals("hello", mField.getText().toString());
    }

    @Test
    public void inputViewHiddenForHiddenNullOrNoEditor() {
        // Before any input has started there is no editor, so the view stays hidden.
        assertFalse(mIms.get().onEvaluateInputViewShown());
        startInput(nullTypeEditor());
        assertFalse(mIms.get().onEvaluateInputViewShown());
        startInput(mEditorInfo);
        assertTrue(mIms.get().onEvaluateInputViewShown());
        EditorInfo hidden = new EditorInfo();
        hidden.inputType = mEditorInfo.inputType;
        // "HideInputView" as one entry of a comma-separated privateImeOptions hides the view even
        // though the input type takes text.
        hidden.privateImeOptions = "a,HideInputView";
        startInput(hidden);
        assertFalse(mIms.get().onEvaluateInputViewShown());
    }

    @Test
    public void instanceIsFreedAndCreatedAgain() {
        // setUp's create made this instance. After freeing it, a new create must yield a different
        // object.
        IMS_ex first = IMS_ex.getInst();
        assertTrue(IMS_ex.haveInst());
        IMS_ex.freeInstIf();
        assertFalse(IMS_ex.haveInst());
        IMS_ex.createInst(mIms.get());
        assertTrue(IMS_ex.haveInst());
        assertNotSame(first, IMS_ex.getInst());
    }

    @Test
    public void startInfoKeepsEditorAndTextThroughParcel() {
        RemoteImeStartInfo info = new RemoteImeStartInfo();
        info.mEditorInfo = new EditorInfo();
        info.mEditorInfo.inputType = InputType.TYPE_CLASS_NUMBER;
        info.mEditorInfo.privateImeOptions = "HideInputView";
        info.mExistedText = "hello";
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        RemoteImeStartInfo copy = RemoteImeStartInfo.CREATOR.createFromParcel(parcel);
        assertEquals(InputType.TYPE_CLASS_NUMBER, copy.mEditorInfo.inputType);
        assertEquals("HideInputView", copy.mEditorInfo.privateImeOptions);
        assertEquals("hello", copy.mExistedText);
    }

    @Test
    public void existedTextFromExtractedOrAroundCursor() {
        // The EditText's own connection yields the field's text "hello".
        assertEquals("hello", InputConnectionUtil.getExistedText(mIc));
        // This BaseInputConnection holds its own Editable, empty at first, so the result is "".
        BaseInputConnection plain = new BaseInputConnection(mField, true);
        assertEquals("", InputConnectionUtil.getExistedText(plain));
        Editable text = plain.getEditable();
        text.append("before|after");
        // With the cursor at 7, the text before it is "before|" and the text after it is "after".
        // Together they must give back the whole string.
        Selection.setSelection(text, 7);
        assertEquals("before|after", InputConnectionUtil.getExistedText(plain));
    }
}
