/*
 * Animates integer values from start to end values over a duration, linearly or with cosine easing
 * when the low four bits of the interpolation are 1. The public constructor wraps single start and
 * end values in one-element arrays. pixels holds the current values and tempBuffer the values from
 * the step before. tick() restarts the timing from a given time, and advanceTime() computes the
 * values for a time, snapping to the end values and setting finished once the duration has passed.
 */
package unnamed;

public abstract class IntArrayTween extends TimedTask
{

    private int interpolation;
    private int startValues[];
    private int endValues[];
    private long endTime;
    private int duration;

    public IntArrayTween(BaseScreen basescreen, int i, int j, int k, int l, byte marker)
    {
        this(basescreen, new int[] {
            i
        }, new int[] {
            j
        }, k, l);
    }

    private IntArrayTween(BaseScreen basescreen, int ai[], int ai1[], int i, int j)
    {
        super(basescreen);
        interpolation = j;
        startValues = ai;
        endValues = ai1;
        duration = i;
        pixels = new int[ai.length];
        tempBuffer = new int[ai.length];
        System.arraycopy(ai, 0, pixels, 0, ai.length);
        System.arraycopy(ai, 0, tempBuffer, 0, ai.length);
        // Timing starts from the screen's elapsed time, so advanceTime() must be given times on
        // that same clock.
        startTime = screen.getElapsedTime();
        endTime = startTime + i;
    }

    public final void tick(long l)
    {
        startTime = l;
        endTime = startTime + (long)duration;
    }

    public final void advanceTime(long l)
    {
        // At or past the end, every value snaps exactly to its end value and finished is set.
        if(l >= endTime)
        {
            for(int i = 0; i < pixels.length; i++)
            {
                tempBuffer[i] = pixels[i];
                pixels[i] = endValues[i];
            }

            finished = true;
            return;
        }
        for(int j = 0; j < pixels.length; j++)
        {
            tempBuffer[j] = pixels[j];
            // progress in 1/4096 steps
            int progress = (int)(((l - startTime) << 12) / (endTime - startTime));
            int from = startValues[j];
            int to = endValues[j];
            int value;
            if((interpolation & 0xf) == 1)
            {
                // cosine ease in/out
                long weight = 65536 - FixedMath.cos(progress << 9 >> 12) >> 1;
                // The weight is a fraction out of 65536: weight 0 yields from, and weight 65536
                // yields to, with the final shift rounding to nearest.
                value = (int)((from * (65536L - weight) + to * weight << 1) + 65536L >> 17);
            } else
            {
                // Linear case with rounding: from 10, to 30, progress 1024 gives 1024 × 20 >> 11 =
                // 10, then (10 + 1) >> 1 = 5, so the value is 15.
                value = from + ((progress * (to - from) >> 11) + 1 >> 1);
            }
            pixels[j] = value;
        }

    }
}
