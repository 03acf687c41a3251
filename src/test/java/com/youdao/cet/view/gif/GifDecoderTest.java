/*
 * Decodes a GIF resource and a non-GIF byte stream with GifDecoder. Results are read through the
 * GifAction callback and through the decoder's frame accessors once run() returns.
 */
package com.youdao.cet.view.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.youdao.cet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDecoderTest {

    @Test
    public void decodesTheSpeakingGifIntoLoopingFrames() {
        // A one-element array lets the anonymous callback store a value the test reads. It keeps
        // the frame index of a successful call, or -99 for a failed one, so after run it holds the
        // last call's outcome.
        final int[] lastCall = {0};
        GifDecoder decoder = new GifDecoder(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.drawable.pronouncing_gif), new GifAction() {
            @Override
            public void parseOk(boolean parseStatus, int frameIndex) {
                lastCall[0] = parseStatus ? frameIndex : -99;
            }
        });
        decoder.run();

        // -1 means the last callback reported success with frame index -1, not a failure.
        assertEquals(-1, lastCall[0]);
        assertEquals(3, decoder.getFrameCount());
        GifFrame first = decoder.getFrame();
        assertEquals(24, first.image.getWidth());
        assertEquals(300, first.delay);
        // The speaker is green in every frame; the third sound bar shows only in the last frame.
        assertEquals(0xff2bb673, first.image.getPixel(5, 11));
        assertEquals(0xffffffff, first.image.getPixel(20, 11));
        // next walks the frames in order, first to second to third, and from the third it returns
        // the same first object.
        GifFrame third = decoder.next(decoder.next(first));
        assertEquals(0xff2196f3, third.image.getPixel(20, 11));
        assertSame(first, decoder.next(third));
    }

    @Test
    public void reportsDataThatIsNoGif() {
        // Starts true, so false proves the callback was called with a failed parse.
        final boolean[] status = {true};
        GifDecoder decoder = new GifDecoder(new java.io.ByteArrayInputStream("not a gif at all".getBytes()),
                new GifAction() {
                    @Override
                    public void parseOk(boolean parseStatus, int frameIndex) {
                        status[0] = parseStatus;
                    }
                });
        decoder.run();
        assertEquals(false, status[0]);
        assertEquals(0, decoder.getFrameCount());
    }
}
