/*
 * Parcelable bundle sent across binder with an IME start notice. It holds the editor's EditorInfo
 * and the text already in the field.
 */
package android.yunos.remoteime;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;

/**
 * 注意此defenition设计，不要包含任何与手机端相关的Key-Value。
 * 这样的话，这个类也可以pass到translate layer处使用
 *
 */
public class RemoteImeStartInfo implements Parcelable{
    public EditorInfo mEditorInfo;
    public String mExistedText;

    public RemoteImeStartInfo() {
    }

    /*
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order readFromParcel reads them; changing one side requires
        // the same change to the other.
        dest.writeParcelable(mEditorInfo, 0);
        dest.writeString(mExistedText);
    }

    /**
     * CREATOR is the static factory Parcel uses to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<RemoteImeStartInfo> CREATOR =
            new Parcelable.Creator<RemoteImeStartInfo>() {

        @Override
        public RemoteImeStartInfo createFromParcel(Parcel in) {
            return new RemoteImeStartInfo(in);
        }

        @Override
        public RemoteImeStartInfo[] newArray(int size) {
            return new RemoteImeStartInfo[size];
        }
    };

    private RemoteImeStartInfo(Parcel in) {
        readFromParcel(in);
    }

    /*
     * read
     */
    public void readFromParcel(Parcel in) {
        // EditorInfo's class loader is passed so that the nested Parcelable can be recreated in
        // the receiving process.
        mEditorInfo = in.readParcelable(EditorInfo.class.getClassLoader());
        mExistedText = in.readString();
    }
}
