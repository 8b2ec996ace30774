// Stand-in for the Adfurikun SDK's interstitial listener.
package jp.tjkapp.adfurikunsdk;

public interface OnAdfurikunIntersAdFinishListener {
    void onAdfurikunIntersAdClose(int mode);

    void onAdfurikunIntersAdCustomClose(int result);

    void onAdfurikunIntersAdMaxEnd(int mode);

    void onAdfurikunIntersAdError(int mode, int code);

    void onAdfurikunIntersAdSkip(int mode);
}
