/*
 * Declares an empty class with no state and no behaviour.
 */
package com.daltetec.xichuangzhu.lean.utils;

public class AudioRecorder {
}
