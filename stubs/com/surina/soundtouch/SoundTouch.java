/*
 * Stand-in for SoundTouch (com.surina.soundtouch, a native tempo/pitch library not served by Maven
 * Central; its .so is not here). Members as the app calls them: a(float) sets the tempo change,
 * b(float) the pitch change in semitones, a(in, out) processes a file. Without the engine the
 * processing fails and says so through getErrorString().
 */
package com.surina.soundtouch;

public class SoundTouch {
    private static String lastError = "";

    private float tempo = 1.0f;
    private float pitchSemiTones = 0f;

    public void a(float tempo) {
        this.tempo = tempo;
    }

    public void b(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    /**
     * Returns 0 on success; here always -1, as there is no engine to process with.
     */
    public int a(String inputFile, String outputFile) {
        lastError = "SoundTouch engine not available (tempo " + tempo + ", pitch " + pitchSemiTones + ")";
        return -1;
    }

    public static String getErrorString() {
        return lastError;
    }
}
