/*
 * Groups three distinct integer codes as compile-time constants, which get inlined into callers,
 * so changing one means recompiling them.
 */
package com.obbevel.mygold.ad.gdt;

/**
 * Error codes the custom ad network adapters report to the mediation SDK when a load fails.
 */
public final class Const {
    /** The network returned no ad or an error while loading. */
    public static final int LOAD_ERROR = 40000;
    /** The ad's video could not be downloaded or played. */
    public static final int VIDEO_ERROR = 40001;
    /** The ad loaded but could not be rendered. */
    public static final int RENDER_FAIL = 40002;

    /**
     * Private, so the holder is never instantiated.
     */
    private Const() {
    }
}
