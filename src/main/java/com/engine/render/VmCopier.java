package com.engine.render;

final class VmCopier implements Copier {
    /**
     * Uses a buffered storage, for which the buffered data is copied with
     * vm-code.
     */

    @Override
    public final void copy(float[] data, VertexBuffer buffer) {
        // Copies by handing the whole array to the buffer's upload call.
        buffer.upload(data);
    }
}
