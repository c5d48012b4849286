package unnamed;

import java.util.Vector;

/**
 * Runs the timed tasks of one screen, once per frame. A task ends when it sets finished, and then
 * its reset() hook runs; a task cancelled by its owner (cancelled set too) is dropped without it.
 */
public final class AffectorManager {
    private final Vector tasks = new Vector();

    public AffectorManager(BaseScreen screen) {
    }

    public final TimedTask add(TimedTask task) {
        tasks.addElement(task);
        return task;
    }

    public final void removeTask(TimedTask task) {
        tasks.removeElement(task);
    }

    public final void update(long now) {
        TimedTask[] list;
        synchronized (tasks) {
            list = new TimedTask[tasks.size()];
            tasks.copyInto(list);
        }
        for (int i = 0; i < list.length; i++) {
            TimedTask task = list[i];
            if (!task.cancelled) {
                task.advanceTime(now);
                task.step();
            }
            if (task.cancelled || task.finished) {
                tasks.removeElement(task);
                if (!task.cancelled) {
                    task.reset();
                }
            }
        }
    }
}
