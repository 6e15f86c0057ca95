/*
 * Holds four decoder flags for the video view, each starting true. A setter changes a flag for the
 * streams that follow, and release sets all four back to true.
 */
package utils;

/**
 * Decoder choices of the video view, applied as player options each time it opens a stream.
 */
public class Settings {
    private boolean usingMediaCodec = true;
    private boolean usingMediaCodecAutoRotate = true;
    private boolean mediaCodecHandleResolutionChange = true;
    /**
     * It can be set and reset here but is not read back through a getter.
     */
    private boolean usingMediaDataSource = true;

    public boolean getUsingMediaCodec() {
        return usingMediaCodec;
    }

    public void setUsingMediaCodec(boolean usingMediaCodec) {
        this.usingMediaCodec = usingMediaCodec;
    }

    public boolean getUsingMediaCodecAutoRotate() {
        return usingMediaCodecAutoRotate;
    }

    public void setUsingMediaCodecAutoRotate(boolean usingMediaCodecAutoRotate) {
        this.usingMediaCodecAutoRotate = usingMediaCodecAutoRotate;
    }

    public boolean getMediaCodecHandleResolutionChange() {
        return mediaCodecHandleResolutionChange;
    }

    public void setMediaCodecHandleResolutionChange(boolean mediaCodecHandleResolutionChange) {
        this.mediaCodecHandleResolutionChange = mediaCodecHandleResolutionChange;
    }

    public void setUsingMediaDataSource(boolean usingMediaDataSource) {
        this.usingMediaDataSource = usingMediaDataSource;
    }

    /**
     * Back to the defaults (hardware decoding), as a new view starts.
     */
    public void release() {
        // Resetting every field keeps a reused instance from carrying one stream's decoder choices
        // into the next.
        usingMediaCodec = true;
        usingMediaCodecAutoRotate = true;
        mediaCodecHandleResolutionChange = true;
        usingMediaDataSource = true;
    }
}
