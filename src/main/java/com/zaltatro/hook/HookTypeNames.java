/*
 * Turns a numeric hook type into a readable label, used by HookPoint.toString.
 */
package com.zaltatro.hook;

public class HookTypeNames {

    private static int count = 0;
    private static int total=0;
    private static int limit = 5;
    public static String hookTypeName(int type) {
        // Each case is a distinct single bit from 1 to 512, but the switch matches exact values
        // only, so a combination such as 3 (thread_create plus binder) or any unknown code keeps
        // the default "NULL".
        String name = "NULL";
        switch (type){
            case 512:
                name = "draw";
                break;
            case 128:
                name = "measure";
                break;
            case 256:
                name = "layout";
                break;
            case 8:
                name = "io";
                break;
            case 64:
                name = "provider";
                break;
            case 2:
                name = "binder";
                break;
            case 1:
                name = "thread_create";
                break;
            case 16:
                name = "inflate";
                break;
            case 32:
                name = "view init";
                break;

            case 4:
                name = "bitmap";
                break;
        }
        return name;
    }
}
