package android.yunos.remoteime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.yunos.YunosTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The remote-input flow: an input method hands the field being edited to the remote side's
 * listener, which types into it and presses its action. Run: mvn -q test -Dtest=RemoteImeExample
 */
@RunWith(YunosTestRunner.class)
public class RemoteImeExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        // The platform's part: the system server publishes the service under SERVICE_NAME.
        RemoteImeService service = new RemoteImeService(app);
        RemoteImeMgr mgr = new RemoteImeMgr(app, IRemoteIme.Stub.asInterface(service));
        shadowOf(app).setSystemService(RemoteImeMgr.SERVICE_NAME, mgr);

        // The remote side's app, which holds INJECT_EVENTS, listens for the input method.
        shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS);
        mgr.setImeListener(new RemoteImeMgr.ImeMgrListener() {
            @Override
            public void onImeStart(RemoteImeStartInfo info) {
                System.out.println("remote side: start, input type 0x"
                        + Integer.toHexString(info.mEditorInfo.inputType)
                        + ", existing text \"" + info.mExistedText + "\"");
            }

            @Override
            public void onImeFinish() {
                System.out.println("remote side: finish");
            }
        });

        // The input method starts input on a field that already holds some text.
        ServiceController<HostInputMethodService> ims =
                Robolectric.buildService(HostInputMethodService.class).create();
        EditText field = new EditText(app);
        field.setText("hello");
        field.setImeOptions(EditorInfo.IME_ACTION_SEND);
        field.setOnEditorActionListener((v, actionId, event) -> {
            System.out.println("field: editor action " + actionId
                    + " (IME_ACTION_SEND is " + EditorInfo.IME_ACTION_SEND + ")");
            return true;
        });
        InputMethod im = ims.get().onCreateInputMethodInterface();
        EditorInfo ei = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(ei);
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, ei);
        shadowOf(Looper.getMainLooper()).idle();

        // The remote side types and presses the action.
        mgr.commitRemoteText("hello world", 11);
        System.out.println("field: \"" + field.getText() + "\", cursor "
                + field.getSelectionStart());
        mgr.performRemoteEditorAction();

        // Input starts on a field that takes no text, which finishes the one before.
        EditorInfo none = new EditorInfo();
        none.inputType = InputType.TYPE_NULL;
        im.startInput(ic, none);
        shadowOf(Looper.getMainLooper()).idle();
        ims.destroy();
    }
}
