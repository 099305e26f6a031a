/*
 * Runs the LaunchScreen test without a build tool. An optional first argument picks the activity.
 * Failure traces go to stderr, and the exit status is 0 only when the run passes.
 */
package coloring.book.engine.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() wrapper: java -cp <test classpath> coloring.book.engine.tools.Launch [activityClass] */
public class Launch {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("launch.activity", args[0]);
        // Set only when absent, so a -D value given on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : r.getFailures()) { System.err.println(f.getTrace()); }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
