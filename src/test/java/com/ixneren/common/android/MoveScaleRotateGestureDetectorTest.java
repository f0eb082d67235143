/*
 * Feeds synthetic touch events to MoveScaleRotateGestureDetector and checks the translation, scale
 * and rotation it derives from one finger and from two. A listener copies the four values into an
 * array when the gesture ends, so they can be checked after the detector has moved on. The helper
 * builds each event from coordinate pairs, giving pointer ids in order.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoveScaleRotateGestureDetectorTest {
    /**
     * Translate x, translate y, scale and rotation, as read in the end callback.
     */
    private final float[] ended = new float[4];
    private final MoveScaleRotateGestureDetector detector = new MoveScaleRotateGestureDetector(
            RuntimeEnvironment.getApplication(), new MoveScaleRotateGestureDetector.OnGestureListener() {
                @Override
                public void onGestureChanged(MoveScaleRotateGestureDetector d) {
                }

                @Override
                public void onGestureEnded(MoveScaleRotateGestureDetector d) {
                    ended[0] = d.getTranslateX();
                    ended[1] = d.getTranslateY();
                    ended[2] = d.getScale();
                    ended[3] = d.getRotation();
                }
            });

    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are zero and both
        // precisions are one; only the action and the pointers vary.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void twoFingersMoveScaleAndTurnAndALiftedFingerKeepsTheValues() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 110, 100);
        // Shifting 1 into the pointer-index bits marks pointer 1 as the one going down; the new
        // pair starts 100 px apart at 0 degrees, centred on (160,100).
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 100, 210, 100);
        // the second finger swings a quarter turn around the first, at twice the distance
        touch(MotionEvent.ACTION_MOVE, 110, 100, 110, 300);
        // the centre moved from (160,100) to (110,200), after the first finger's 10 px alone
        assertEquals(-40, detector.getTranslateX(), 1e-3);
        assertEquals(100, detector.getTranslateY(), 1e-3);
        // The fingers end 200 px apart instead of 100, giving scale 2, and the line between them
        // has turned to 90 degrees.
        assertEquals(2, detector.getScale(), 1e-3);
        assertEquals(90, detector.getRotation(), 1e-3);

        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 100, 110, 300);
        // With one finger left, the move adds another 10 px, so translate x goes from -40 to -30
        // while scale and rotation keep their two-finger values.
        touch(MotionEvent.ACTION_MOVE, 120, 100);
        touch(MotionEvent.ACTION_UP, 120, 100);

        assertEquals(-30, ended[0], 1e-3);
        assertEquals(100, ended[1], 1e-3);
        assertEquals(2, ended[2], 1e-3);
        assertEquals(90, ended[3], 1e-3);
        // After the up event the detector's own scale reads 1 again, which is why the end values
        // are captured in the callback.
        assertEquals(1, detector.getScale(), 0);
    }
}
