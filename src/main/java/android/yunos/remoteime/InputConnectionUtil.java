/*
 * Reads an input connection's current text for a start notice. It first tries getExtractedText;
 * when that yields nothing, it joins the text before and after the cursor. Callers always get a
 * string, never null.
 */
package android.yunos.remoteime;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.yunos.util.StrUtil;

import junit.framework.Assert;

class InputConnectionUtil {

    /**
     * @return 非null, return "" if no existed text
     */
    public static String getExistedText(InputConnection ic) {
        Assert.assertTrue(ic != null);
        String str = getExistedTextByExtract(ic);
        // Null here means getExtractedText returned no ExtractedText or one without text; an empty
        // field gives "" and skips the fallback.
        if (null == str) {
            str = getExistedTextAroundCursor(ic);
            if (null == str) {
                str = "";
            }
        }
        return str;
    }

    private static String getExistedTextByExtract(InputConnection ic) {
        Assert.assertTrue(ic != null);
        String str = null;
        ExtractedTextRequest etr = new ExtractedTextRequest();
        ExtractedText et = ic.getExtractedText(etr, 0);
        if (null != et && null != et.text) {
            str = et.text.toString();
        }
        return str;
    }

    private static String getExistedTextAroundCursor(InputConnection ic) {
        Assert.assertTrue(ic != null);
        String strBefore = "";
        // IME_LEN asks for effectively all text on each side. For example, "ab|cd" yields "ab" and
        // "cd", joined as "abcd".
        CharSequence cs = ic.getTextBeforeCursor(RemoteImeCfg.IME_LEN, 0);
        if (StrUtil.isValidCharSequence(cs)) {
            strBefore = cs.toString();
        }
        String strAfter = "";
        cs = ic.getTextAfterCursor(RemoteImeCfg.IME_LEN, 0);
        if (StrUtil.isValidCharSequence(cs)) {
            strAfter = cs.toString();
        }
        return strBefore + strAfter;
    }
}
