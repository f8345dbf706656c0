/*
 * Stand-in for SoundTouch (com.surina.soundtouch, a native tempo/pitch library not served by Maven
 * Central; its .so is not here), with the library's names: setTempo(float) sets the tempo change,
 * setPitchSemiTones(float) the pitch change in semitones, processFile(in, out) processes a file.
 * Without the engine the processing fails and says so through getErrorString().
 */
package com.surina.soundtouch;

public class SoundTouch {
    private static String lastError = "";

    private float tempo = 1.0f;
    private float pitchSemiTones = 0f;

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    /**
     * Returns 0 on success; here always -1, as there is no engine to process with.
     */
    public int processFile(String inputFile, String outputFile) {
        lastError = "SoundTouch engine not available (tempo " + tempo + ", pitch " + pitchSemiTones + ")";
        return -1;
    }

    public static String getErrorString() {
        return lastError;
    }
}
