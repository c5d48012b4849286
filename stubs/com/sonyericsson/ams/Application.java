// Stand-in for an application known to the phone's application manager (see ApplicationManager).
package com.sonyericsson.ams;

public class Application {
    private int status = 3; // 3: running

    Application() {
    }

    public int getStatus() {
        return status;
    }

    /** Marks it stopped; the MIDlet itself keeps running in this one JVM (see ApplicationManager). */
    public void stop() {
        status = 0;
    }
}
