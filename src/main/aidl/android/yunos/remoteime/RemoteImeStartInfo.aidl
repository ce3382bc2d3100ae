package android.yunos.remoteime;

parcelable RemoteImeStartInfo;
