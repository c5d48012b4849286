/*
 * Eases one value toward a target in 20 ms steps over two stages: lastValues follows values, and
 * pixels follow lastValues, each moving by a fraction over 64 of the remaining gap. fullScale
 * stays 64 here, so the first stage copies values straight across and only rate smooths. reset
 * snaps all three to one position. advanceTime runs the steps since the previous call and keeps
 * the old pixel value in tempBuffer.
 */
package unnamed;

public abstract class ValueSmoother extends TimedTask
{
    private int[] lastValues;
    public int[] values;
    private int fullScale;
    public int rate;
    private long lastTime;

    public ValueSmoother(BaseScreen screen)
    {
      super(screen);
      this.fullScale = 64;
      // Each 20 ms step moves pixels by rate/64 of the gap. A rate of 64 or more jumps at once,
      // and 0 or less freezes the value.
      this.rate = 4;
      super.tempBuffer = new int[1];
      super.pixels = new int[1];
      this.lastValues = new int[1];
      this.values = new int[1];
      this.lastTime = 0L;
    }

    public final void reset(int pixelOffset)
    {
      int[] targetValues = this.values;
      int[] referenceValues = this.lastValues;
      super.pixels[0] = pixelOffset;
      referenceValues[0] = pixelOffset;
      targetValues[0] = pixelOffset;
    }

    public final void advanceTime(long originalTime)
    { long adjustedTime = originalTime - originalTime % 20L;
      long timeDelta = adjustedTime - this.lastTime;
      for (int idx = 0; idx < super.pixels.length; idx += 1)
        {
          super.tempBuffer[idx] = super.pixels[idx];
        }
      for (int lastIdx = 0; lastIdx < this.lastValues.length; lastIdx += 1)
        {
          if (this.fullScale >= 64)
            {
              this.lastValues[lastIdx] = this.values[lastIdx];
            }

          else
            {
              if ((this.fullScale > 0) && (this.lastTime > 0L) && (timeDelta > 0L) && (timeDelta < 20000L))
                {
                  long current = this.lastTime + 20L;
                  while (current <= adjustedTime)
                    {
                      int target = this.values[lastIdx];
                      long difference = target - this.lastValues[lastIdx];
                      long scaledMove = difference * this.fullScale >> 6;
                      if (scaledMove != 0L && Math.abs(scaledMove) < Math.abs(difference))
                        {
                          this.lastValues[lastIdx] += (int) scaledMove;
                          current += 20L;
                        }

                      else
                        { this.lastValues[lastIdx] = this.values[lastIdx];
                          break;
                        }
                    }
                }
            }
        }
      for (int pixelIdx = 0; pixelIdx < super.pixels.length; pixelIdx += 1)
        {
          if (this.rate >= 64)
            {
              super.pixels[pixelIdx] = this.lastValues[pixelIdx];
            }

          else
            {
              // No easing happens on the first call (lastTime 0), when time has not advanced, or
              // after a gap of 20 s or more. In those cases pixels keep their value for this call.
              if ((this.rate > 0) && (this.lastTime > 0L) && (timeDelta > 0L) && (timeDelta < 20000L))
                {
                  long current = this.lastTime + 20L;
                  while (current <= adjustedTime)
                    {
                      int target = this.lastValues[pixelIdx];
                      long difference = target - super.pixels[pixelIdx];
                      long scaledMove = difference * this.rate >> 6;
                      // A step rounds down with >> 6, so a gap of 100 at rate 4 moves 6. Once the
                      // move is 0 or not smaller than the gap, the value snaps to the target and
                      // stepping ends.
                      if (scaledMove != 0L && Math.abs(scaledMove) < Math.abs(difference))
                        {
                          super.pixels[pixelIdx] += (int) scaledMove;
                          current += 20L;
                        }

                      else
                        { super.pixels[pixelIdx] = this.lastValues[pixelIdx];
                          break;
                        }
                    }
                }
            }
        }
      // Stored even when no easing ran, so the next call measures from here.
      this.lastTime = adjustedTime;
    }
}
