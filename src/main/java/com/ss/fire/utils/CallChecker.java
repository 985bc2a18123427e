/*
 * Follows a stream of screen messages and reports when one of four fixed message sequences
 * completes. Each sequence keeps its own match position; logMessage advances or resets every
 * position in map iteration order. As soon as one sequence finishes, all positions go back to zero
 * and its name is returned. Instance is one shared tracker, and its state is not guarded for use
 * from several threads.
 */
package com.ss.fire.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 匹配预期的日志消息序列，完整匹配时返回序列名
 */
public class CallChecker {

    public static CallChecker Instance = new CallChecker();

    private static final String TAG = "callJava";

    // 用于存储期望的日志消息序列
    private HashMap<String, List<String>> expectedLogSequences = new HashMap<>();

    // 用于存储每个期望日志序列当前的匹配进度
    private HashMap<String, Integer> currentIndexes = new HashMap<>();

    public CallChecker() {

        expectedLogSequences.put("Go_Home1", PairListBuilder.listOf("Dismissed:开始", "Displayed:Home"));
        expectedLogSequences.put("Go_Home2", PairListBuilder.listOf("Dismissed:Select Slime - Play", "Displayed:Home"));
        expectedLogSequences.put("Slime_Created_SaveAndPlay", QuadListBuilder.listOf(
                "Dismissed:Modal - Slime - Completed",
                "Dismissed:Modal - Slime - Selected",
                "Dismissed:Gift - Name",
                "Displayed:开始"));
        expectedLogSequences.put("Slime_Created_Save", QuadListBuilder.listOf(
                "Dismissed:Modal - Slime - Completed",
                "Dismissed:Modal - Slime - Selected",
                "Dismissed:Gift - Name",
                "Displayed:Select Slime - Play"));

        // 初始化每个序列的匹配进度为0
        for (String key : expectedLogSequences.keySet()) {
            // Every sequence starts at position zero, so the first message of any sequence can
            // begin a match.
            currentIndexes.put(key, 0);
        }
    }

    private void resetAllIndexes() {
        for (String key : currentIndexes.keySet()) {
            currentIndexes.put(key, 0);
        }
    }

    /**
     * A mismatch resets a sequence to 0 without checking the message against its first element, so
     * Go_Home1 at position 1 that receives "Dismissed:开始" again drops to 0, not 1.
     */
    public String logMessage(String message) {
        Log.d(TAG, message);

        for (Map.Entry<String, List<String>> entry : expectedLogSequences.entrySet()) {
            String sequenceName = entry.getKey();
            List<String> expectedLogSequence = entry.getValue();
            int currentIndex = currentIndexes.get(sequenceName);

            if (currentIndex < expectedLogSequence.size() && message.equals(expectedLogSequence.get(currentIndex))) {
                // 更新当前序列的匹配进度
                currentIndexes.put(sequenceName, currentIndex + 1);

                // Example: Go_Home2 gets "Dismissed:Select Slime - Play" (position 1), then
                // "Displayed:Home" (2 equals the size), so "Go_Home2" is returned; sequences later
                // in iteration order skip this message but are zeroed by resetAllIndexes.
                if(currentIndexes.get(sequenceName) == expectedLogSequence.size()){
                    Log.i(TAG, "Log sequence " + sequenceName + " matched!");
                    resetAllIndexes();
                    return sequenceName;
                }
            } else {
                // 如果某个序列的消息不匹配，重置它的进度
                currentIndexes.put(sequenceName, 0);
            }
        }
        // Reached whenever no sequence completes, including when the message advanced one or more
        // of them, so the error line also logs partial matches.
        Log.e(TAG, "Log does not match any expected sequence: " + message);
        return null;
    }
}
