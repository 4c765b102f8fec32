/*
 * Renders a sequence of canvas frames and hands each to FrameEncodeMp4 to build an MP4 file at the
 * path a subclass supplies. startEncode creates the encoder, then inside the RxJavaCreate
 * subscribe callback draws frames in a fixed order, reporting percentage progress after each one.
 * The order is: an optional head frame, content frames, padding to a whole second, an optional
 * hold and end animation, then one second of the final frame. The encoder is ended before
 * completion or error is reported.
 */
package com.ixtafen.color.crystal.tinting.game.video;

import android.graphics.Canvas;
import android.graphics.Color;

import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;

import org.json.JSONException;

public abstract class BaseEncodeVideo {

    /**
     * Set by createEncodeMp4. The draw helpers and the stream callbacks all use it, so it must
     * exist before any frame is drawn.
     */
    private FrameEncodeMp4 mFrameEncodeMp4;

    private boolean createEncodeMp4() {
        try {
            String outPath = getOutPath();

            File file = new File(outPath);
            // An existing file at the output path is removed before the encoder writes there.
            if (file.exists()) {
                file.delete();
            }

            int fps = getFPS();
            // Example with 100 content items, step 1 and fps 16: 100/1/16 = 6 in integer math,
            // giving 6+1+1+1 = 9. With the end section enabled it is 6+1+4+1 = 12.
            int iFrameInterval = getDrawContentCount() / getForwardStep() / fps + 1 + (isDrawEnd() ? 4 : 1)+1;

            mFrameEncodeMp4 = new FrameEncodeMp4.Builder(getBoxSize()[0], getBoxSize()[1], outPath)
                    .setFPS(getFPS())
                    .setIFrameInterval(iFrameInterval)
                    .create();
        } catch (Exception e) {
            // On failure, startEncode returns before onEncodeStart, and no frames are drawn.
            onEncodeError(e);
            return false;
        }

        return true;
    }

    /**
     * Every frame follows the same pattern: lock the canvas, clear it to white, let the subclass
     * hook draw, then unlock to submit it.
     */
    private void drawContent(int step) {
        Canvas canvas = mFrameEncodeMp4.lockCanvas();
        canvas.drawColor(Color.WHITE);
        onDrawContent(canvas, step);
        mFrameEncodeMp4.unlockCanvas(canvas);
    }

    private void drawEnd(int step) {
        if (!isDrawEnd()) {
            return;
        }
        Canvas canvas = mFrameEncodeMp4.lockCanvas();
        canvas.drawColor(Color.WHITE);
        onDrawEnd(canvas, step);
        mFrameEncodeMp4.unlockCanvas(canvas);
    }

    private void drawHead() {
        if (!isDrawHead()) {
            return;
        }
        Canvas canvas = mFrameEncodeMp4.lockCanvas();
        canvas.drawColor(Color.WHITE);
        onDrawHead(canvas);
        mFrameEncodeMp4.unlockCanvas(canvas);
    }

    public void startEncode() {
        if (!createEncodeMp4()) {
            return;
        }
        onEncodeStart();

        new RxJavaCreate<Float>() {
            @Override
            public void onNext(Float progress) {
                super.onNext(progress);
                onProgressChange(progress);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failure inside end() is ignored, so onEncodeError is still reached.
                try {
                    mFrameEncodeMp4.end();
                } catch (Exception ignored) {
                }
                onEncodeError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                onEncodeEnd(mFrameEncodeMp4.getSavePath());
            }

            @Override
            public void subscribe(ObservableEmitter<Float> e) throws JSONException {
                super.subscribe(e);

                drawHead();

                int drawContentCount = getDrawContentCount();
                int forwardStep = getForwardStep();
                int fps = getFPS();
                int drawEndCount = getDrawEndCount();
                // content frames padded up to whole seconds, plus the end/hold frames
                int totalProgress =
                        (int) (drawContentCount / forwardStep /((float) fps) + 1) * fps
                                + (isDrawEnd() ? fps * 4 : fps);
                // Progress starts at 1 and is incremented before each emit. With 100 items, step
                // 1, fps 16 and no end section, totalProgress = (int)(6.25+1)*16 + 16 = 128.
                float progress = 1;
                for (int i = 0; i < drawContentCount; i += forwardStep) {
                    progress++;
                    drawContent(i);
                    e.onNext(progress * 100 / totalProgress);
                }

                // Repeats the last content frame until content fills whole seconds. In the
                // example: 112 - 100 - 1 = 11 frames, which brings progress from 101 to 112. The
                // loop condition also caps progress at that boundary.
                int padFrames = (int) ((int) (drawContentCount / forwardStep /((float) fps) + 1) * fps - drawContentCount / forwardStep -1);
                for (int i = 0; i < padFrames && progress < (int) (drawContentCount / forwardStep /((float) fps) + 1) * fps; i++) {
                    progress++;
                    drawContent(drawContentCount - 1);
                    e.onNext(progress * 100 / totalProgress);
                }

                if (isDrawEnd()) {
                    // At fps 16 the hold is 19 frames, the animation is 29 frames, and the closing
                    // second is 16 frames. That totals 64, which matches the fps*4 reserved in
                    // totalProgress.
                    int endHoldFrames = (int) (fps*1.2f);
                    for (int i = 0; i < endHoldFrames; i++) {
                        progress++;
                        drawContent(drawContentCount - 1);
                        e.onNext(progress * 100 / totalProgress);
                    }
                    float totalAnimDrawCount = fps * 1.8f;
                    // Rounds fps*1.8 up, so 28.8 becomes 29.
                    int drawEndOneWidth = (int) totalAnimDrawCount + (totalAnimDrawCount - (int) totalAnimDrawCount > 0 ? 1 : 0);
                    // Spreads the end indices evenly across the animation frames. For example, 58
                    // end items give a stride of 2.0, drawing indices 0, 2, …, 56. The count cap
                    // stops the loop at drawEndOneWidth frames.
                    float offset = drawEndCount / ((float) drawEndOneWidth);
                    int count = 0;
                    for (float i = 0; i < drawEndCount && count < drawEndOneWidth; i += offset, count++) {
                        progress++;
                        drawEnd((int) i);
                        e.onNext(progress * 100 / totalProgress);
                    }
                }

                // The closing second shows the last end frame if there is an end section,
                // otherwise the last content frame, otherwise the head.
                for (int i = 0; i < fps; i++) {
                    progress++;
                    if (isDrawEnd()) {
                        drawEnd(drawEndCount - 1);
                    } else if (isDrawContent()) {
                        drawContent(drawContentCount - 1);
                    } else if (isDrawHead()) {
                        drawHead();
                    }
                    e.onNext(progress * 100 / totalProgress);
                }
                // Ensures listeners receive exactly 100 at the finish, whatever rounding left
                // progress at.
                e.onNext(100f);

                // The encoder finishes before onComplete, so onEncodeEnd receives the path of a
                // completed file.
                mFrameEncodeMp4.end();
                e.onComplete();
            }
        };
    }

    protected void onProgressChange(float progress) {
    }

    protected void onEncodeError(Throwable e) {
    }

    protected void onEncodeEnd(String outPath) {
    }

    /**
     * 绘制开始
     */
    protected void onEncodeStart() {

    }

    protected void onDrawEnd(Canvas canvas, int index) {

    }

    protected void onDrawHead(Canvas canvas) {

    }

    protected void onDrawContent(Canvas canvas, int index) {

    }

    protected boolean isDrawEnd() {
        return false;
    }

    protected int getDrawEndCount() {
        return 0;
    }

    protected boolean isDrawHead() {
        return false;
    }

    protected boolean isDrawContent() {
        return false;
    }

    abstract String getOutPath();

    /**
     * @return [w, h]
     */
    abstract int[] getBoxSize();

    abstract int getDrawContentCount();

    /**
     * frame per second
     */
    protected int getFPS() {
        // Default frame rate. Every frame count above scales with it.
        return 16;
    }

    /**
     * content index advance per drawn frame
     */
    protected int getForwardStep() {
        // With a step of 2, every second content index is drawn, which halves the content frames.
        return 1;
    }
}
