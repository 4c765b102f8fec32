/*
 * The Builder takes the size, output path, fps (default 16) and key-frame interval (default 1 s).
 * create() configures and starts an H.264 encoder and opens an MP4 muxer. For each frame the
 * caller draws on lockCanvas(), then unlockCanvas() copies the bitmap's pixels into a codec input
 * buffer and drains any ready output into the muxer. end() sends end-of-stream, drains until the
 * encoder's own end-of-stream comes out, then releases the codec and the muxer, so the object
 * cannot encode again afterwards.
 */
package com.ixtafen.color.crystal.tinting.game.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes an H.264 MP4 frame by frame: each frame is drawn on a Canvas over an ARGB bitmap,
 * converted to YUV 4:2:0 and queued with a time of frameIndex / fps.
 */
public class FrameEncodeMp4 {

    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each output poll in drain waits up to 10 ms.
     */
    private static final long TIMEOUT_US = 10_000L;

    private final int mWidth;
    private final int mHeight;
    private final int mFps;
    private final String mSavePath;
    private final MediaCodec mCodec;
    private final MediaMuxer mMuxer;
    private final Bitmap mBitmap;
    /**
     * One frame of ARGB pixels, reused and read fresh from mBitmap on every unlockCanvas.
     */
    private final int[] mPixels;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    /**
     * Set when the encoder reports its output format; -1 until then.
     */
    private int mTrack = -1;
    /**
     * The muxer accepts samples only after start(), and stop() is legal only once started, so
     * drain and end() check this flag.
     */
    private boolean isMuxerStarted = false;
    private long mFrameIndex = 0;

    private FrameEncodeMp4(Builder builder) throws IOException {
        mWidth = builder.width;
        mHeight = builder.height;
        mFps = builder.fps;
        mSavePath = builder.outPath;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, mWidth, mHeight);
        // Flexible YUV 4:2:0 lets the codec choose its layout; writeImage then follows the strides
        // the codec reports.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // Bits per second are width × height × fps / 5, at least 100 000. For example, 720 × 1280
        // at 16 fps gives 921 600 × 16 / 5 = 2 949 120.
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(mWidth * mHeight * mFps / 5, 100_000));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, builder.iFrameInterval);
        mCodec = MediaCodec.createEncoderByType(MIME);
        try {
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
            mMuxer = new MediaMuxer(mSavePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (RuntimeException | IOException e) {
            mCodec.release();
            throw e;
        }
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mPixels = new int[mWidth * mHeight];
    }

    public Canvas lockCanvas() {
        // Each call wraps the same bitmap, so earlier drawing stays unless the caller clears it.
        return new Canvas(mBitmap);
    }

    /**
     * Encodes the frame drawn on the canvas.
     */
    public void unlockCanvas(Canvas canvas) {
        // A timeout of -1 blocks until the encoder frees an input buffer.
        int index = mCodec.dequeueInputBuffer(-1);
        mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        Image image = mCodec.getInputImage(index);
        int size;
        if (image != null) {
            writeImage(image);
            // A Y plane plus two quarter-size chroma planes; for 640 × 480 that is 307 200 + 2 ×
            // 76 800 = 460 800 bytes.
            size = mWidth * mHeight * 3 / 2;
        } else {
            ByteBuffer buffer = mCodec.getInputBuffer(index);
            size = writeI420(buffer);
        }
        // Presentation time in microseconds: frame 32 at 16 fps gives 32 × 1 000 000 / 16 = 2 000
        // 000, which is two seconds.
        mCodec.queueInputBuffer(index, 0, size, mFrameIndex * 1_000_000L / mFps, 0);
        mFrameIndex++;
        // Takes only the output that is ready and returns on the first empty poll, so encoding
        // keeps pace without waiting for every frame.
        drain(false);
    }

    /**
     * Ends the stream and closes the file; the MP4 is complete on return.
     */
    public void end() {
        try {
            int index = mCodec.dequeueInputBuffer(-1);
            // An empty buffer flagged end-of-stream, timed just after the last frame.
            mCodec.queueInputBuffer(index, 0, 0, mFrameIndex * 1_000_000L / mFps,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Keeps polling until the encoder emits end-of-stream, so every queued frame reaches
            // the file.
            drain(true);
        } finally {
            // Release runs even when draining throws; the muxer is stopped only if it was ever
            // started.
            mCodec.stop();
            mCodec.release();
            if (isMuxerStarted) mMuxer.stop();
            mMuxer.release();
        }
    }

    public String getSavePath() {
        return mSavePath;
    }

    private void drain(boolean isEnd) {
        while (true) {
            int index = mCodec.dequeueOutputBuffer(mInfo, TIMEOUT_US);
            // On a timeout a normal drain returns, while the final drain keeps polling.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEnd) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track needs the encoder's output format, which comes before any encoded
                // data, so the muxer starts here.
                mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
                isMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mCodec.getOutputBuffer(index);
                // Codec-config data already travels in the format given to addTrack, so it is not
                // written as a sample.
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) mInfo.size = 0;
                if (mInfo.size > 0 && isMuxerStarted && data != null) {
                    data.position(mInfo.offset);
                    data.limit(mInfo.offset + mInfo.size);
                    mMuxer.writeSampleData(mTrack, data, mInfo);
                }
                mCodec.releaseOutputBuffer(index, false);
                // Ends after the end-of-stream buffer; any data it carried was written above.
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    /**
     * BT.601 luma in fixed point (weights × 256, plus 128 to round). White 0xFFFFFF gives (220 ×
     * 255 + 128) >> 8 + 16 = 235, and black gives 16.
     */
    private static int y(int c) {
        return ((66 * ((c >> 16) & 0xff) + 129 * ((c >> 8) & 0xff) + 25 * (c & 0xff) + 128) >> 8) + 16;
    }

    /**
     * Blue-difference chroma centred on 128. The weights sum to zero, so any grey gives 128.
     */
    private static int u(int c) {
        return ((-38 * ((c >> 16) & 0xff) - 74 * ((c >> 8) & 0xff) + 112 * (c & 0xff) + 128) >> 8) + 128;
    }

    /**
     * Red-difference chroma, on the same scale and centre as u.
     */
    private static int v(int c) {
        return ((112 * ((c >> 16) & 0xff) - 94 * ((c >> 8) & 0xff) - 18 * (c & 0xff) + 128) >> 8) + 128;
    }

    /**
     * Writes the frame into the codec's image, following its row and pixel strides.
     */
    private void writeImage(Image image) {
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            // Plane 0 is full-size luma. Planes 1 and 2 are chroma at half the width and height,
            // and each chroma sample takes the top-left pixel of its 2 × 2 block.
            int shift = p == 0 ? 0 : 1;
            int w = mWidth >> shift;
            int h = mHeight >> shift;
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    // Maps a plane position back to its source pixel; chroma at row 3, col 5 reads
                    // pixel row 6, col 10.
                    int c = mPixels[(row << shift) * mWidth + (col << shift)];
                    int value = p == 0 ? y(c) : p == 1 ? u(c) : v(c);
                    // The put is absolute, so the buffer position is untouched and the padding
                    // past each row's width is skipped through rowStride.
                    buffer.put(row * rowStride + col * pixelStride, (byte) value);
                }
            }
        }
    }

    /**
     * Planar I420 fallback for codecs without image access.
     */
    private int writeI420(ByteBuffer buffer) {
        // clear() only resets the position and limit; every write below is absolute, by index.
        buffer.clear();
        int frame = mWidth * mHeight;
        int quarter = frame / 4;
        // The full-size Y plane comes first, then U at offset frame and V at offset frame +
        // quarter.
        for (int i = 0; i < frame; i++) buffer.put(i, (byte) y(mPixels[i]));
        int i = 0;
        for (int row = 0; row < mHeight / 2; row++) {
            for (int col = 0; col < mWidth / 2; col++, i++) {
                int c = mPixels[row * 2 * mWidth + col * 2];
                buffer.put(frame + i, (byte) u(c));
                buffer.put(frame + quarter + i, (byte) v(c));
            }
        }
        // Bytes used: frame × 3 / 2 when width and height are even.
        return frame + quarter * 2;
    }

    public static class Builder {
        private final int width;
        private final int height;
        private final String outPath;
        /**
         * Defaults: 16 frames per second and a key frame every second.
         */
        private int fps = 16;
        private int iFrameInterval = 1;

        public Builder(int width, int height, String outPath) {
            this.width = width;
            this.height = height;
            this.outPath = outPath;
        }

        public Builder setFPS(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setIFrameInterval(int seconds) {
            this.iFrameInterval = seconds;
            return this;
        }

        /**
         * Opens the encoder and the output file at once; throws IOException if either cannot be
         * created.
         */
        public FrameEncodeMp4 create() throws IOException {
            return new FrameEncodeMp4(this);
        }
    }
}
