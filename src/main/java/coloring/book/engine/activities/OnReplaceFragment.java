package coloring.book.engine.activities;

/**
 * Callbacks a host activity gives fragments for navigation, music control and interstitials.
 */
public interface OnReplaceFragment {
    void onReplace(String fragmentTag, String imagePath);
    void onBack();
    void onResumeMusic();
    void onPauseMusic();
    void onNeedShowInterstitial();
}
