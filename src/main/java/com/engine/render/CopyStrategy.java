/*
 * Holds one shared Copier, created once at class load as a VmCopier whose copy passes float data
 * to VertexBuffer.upload, and exposes it through getCopier.
 */
package com.engine.render;

final class CopyStrategy {
    /**
     * The strategy to use when updating VBOs
     */

    private static boolean useVmCopies = false;
    private static Copier copier = null;

    static {
        useVmCopies = false;
        copier = new VmCopier();
        Logger.log("Using vm based buffer copies!");
    }

    static Copier getCopier() {
        return copier;
    }

    static boolean usesVmCopies() {
        return useVmCopies;
    }

}
