package android.yunos.remoteime;

/**
 * some remote ime config
 *
 */
class RemoteImeCfg {

    /**
     * IME max content length.
     * e.g., {@link InputConnectionUtil} and {@link IMS_ex}
     * will use this value.
     */
    public static final int IME_LEN = 0x3FFFFFFF;
}
