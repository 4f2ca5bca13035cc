// Stand-in for the Baidu navi SDK's outer text-to-speech player callback.
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {

    void initTTSPlayer();

    void releaseTTSPlayer();

    int playTTSText(String speech, int preempt);

    void phoneCalling();

    void phoneHangUp();

    int getTTSState();

    void pauseTTS();

    void resumeTTS();

    void stopTTS();
}
