/*
 * Base for screen-bound tasks: step calls the subclass's update, while reset, advanceTime and tick
 * do nothing unless overridden; the flag and pixel fields are not read here.
 */
package unnamed;

public abstract class TimedTask
{
   int[] tempBuffer;
   public int[] pixels;
   boolean ended;
   boolean stopped;
   boolean looping;
   public boolean cancelled;
   long startTime;
   public boolean finished;
   BaseScreen screen;
   long elapsedTime;
   boolean active;

   public TimedTask(BaseScreen container) {
      this.screen = container;
   }

   public abstract void update();

   public void reset(){}

   void advanceTime(long elapsed) {
   }

   public void tick(long dt) {}

   void step() {
      update();
   }
}
