package com.zaltatro.hook;

/**
 * Used for hook point stack collection
 */
public class HookStack extends Throwable {


    /**
     * Fixed so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 5162710183389028733L;

}
