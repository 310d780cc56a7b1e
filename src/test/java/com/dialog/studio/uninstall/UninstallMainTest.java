/*
 * Drives the uninstaller end to end. Each test builds a fake install tree in a temporary folder,
 * points user.dir at it and calls UninstallMain.main. It then inspects the Swing window that
 * opened, clicks its buttons and checks the disk afterwards. setUp swaps System.out for a buffer
 * so printed messages can be matched, and installs a SecurityManager that records the Runtime.exit
 * status and throws instead of ending the JVM. tearDown restores both, resets user.dir and
 * disposes every frame, while start, click and waitForEventThread push work through the event
 * dispatch thread so assertions see the window's settled state.
 */
package com.dialog.studio.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the uninstaller as a user does, through main() and its real window.
 * System.exit is trapped by a SecurityManager (Surefire runs with -Djava.security.manager=allow).
 */
public class UninstallMainTest {
    /**
     * Read once when the class loads so tearDown can restore the working directory that each test
     * points at its fake install.
     */
    private static final String USER_DIR = System.getProperty("user.dir");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects everything main() prints; the PrintStream autoflushes, so out.toString() is current
     * right after each call.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    /**
     * Stays null until a Runtime.exit is trapped; click requires it to be 0 afterwards.
     */
    private Integer exitStatus;
    private File root;

    @Before
    public void setUp() throws IOException {
        root = tmp.newFolder("install");
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        // checkPermission is left empty so every other permission is granted and only exits are
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                // JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) asks too; only Runtime.exit is trapped.
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    // Walking the stack tells a real Runtime.exit apart from Swing's own check;
                    // throwing stops the exit, and the caller sees a SecurityException instead.
                    if (e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit")) {
                        exitStatus = status;
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Removed first so later tests run without the exit trap.
        System.setSecurityManager(null);
        System.setOut(stdout);
        System.setProperty("user.dir", USER_DIR);
        // Disposing on the event thread and waiting ensures frame() in the next test finds no
        // leftover displayable window.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame f : Frame.getFrames()) {
                    f.dispose();
                }
            }
        });
    }

    @Test
    public void usageWithoutVersion() throws Exception {
        props(root, "10.3");
        gcc(root, "10.3");
        System.setProperty("user.dir", root.getPath());
        // Both an absent and an empty studio_short_version must print usage and open no window.
        System.clearProperty("studio_short_version");
        UninstallMain.main(new String[0]);
        System.setProperty("studio_short_version", "");
        UninstallMain.main(new String[0]);
        waitForEventThread();
        // With limit -1 trailing empties are kept, so pieces minus one counts occurrences: text
        // holding the usage line twice splits into three pieces, giving 2, one per call.
        assertEquals(2, out.toString().split("Usage: java -Dstudio_short_version=x.y.z -jar UninstallGnuArmGcc.jar", -1).length - 1);
        assertNull(frame());
    }

    @Test
    public void listsFoldersWithBundledTicked() throws Exception {
        props(root, "10.3");
        gcc(root, "9.2", "10.3", "11.1");
        JFrame frame = start(null);
        assertNotNull(frame);
        // TreeMap sorts keys as strings, so "10.3" precedes "9.2"; readme.txt is a plain file and
        // gets no box, and only the bundled version starts ticked.
        assertEquals("{10.3=true, 11.1=false, 9.2=false}", ticks(frame).toString());
        assertTrue(hasNote(frame));
    }

    @Test
    public void listErrorPaths() throws Exception {
        // With an empty root, main() reports the missing properties file and opens no window.
        assertNull(start(null));
        String pfile = root + File.separator + "Configuration" + File.separator + "properties.txt";
        assertTrue(out.toString().contains("Path not found: " + pfile));

        props(root, "10.3");
        assertNull(start(null));
        assertTrue(out.toString().contains("Folder \"" + root + File.separator + "GCC\" not found."));

        // A GCC folder with no version folders still opens no window.
        gcc(root);
        assertNull(start(null));
    }

    @Test
    public void otherPlatforms() throws Exception {
        // The missing-file path printed for the windows layout shows where that platform looks for
        // the install: two levels above properties.txt, in a folder directly inside root.
        assertNull(start("windows"));
        String line = out.toString().split("Path not found: ")[1].split("\\R")[0];
        File studio = new File(line).getParentFile().getParentFile();
        assertEquals(root, studio.getParentFile());
        props(studio, "10.3");
        gcc(studio, "9.2", "10.3");

        JFrame frame = start("windows");
        assertNotNull(frame);
        assertEquals("{10.3=true, 9.2=false}", ticks(frame).toString());
        assertFalse(hasNote(frame));
        frame.dispose();

        // An unknown platform name opens no window.
        assertNull(start("other"));
    }

    @Test
    public void deleteSelected() throws Exception {
        props(root, "10.3");
        File gcc = gcc(root, "9.2", "10.3", "11.1");
        new File(gcc, "10.3/bin").mkdirs();
        write(new File(gcc, "10.3/bin/arm-none-eabi-gcc"), "");
        File outside = tmp.newFile("outside.txt");
        // The link points at the temp root, which holds outside.txt; the checks below require
        // deletion to remove the link without emptying its target.
        Files.createSymbolicLink(new File(gcc, "10.3/link").toPath(), tmp.getRoot().toPath());
        JFrame frame = start(null);
        // Only 9.2 is ticked by hand; 10.3 is already ticked as the bundled version and 11.1 stays
        // unticked.
        for (JCheckBox box : find(frame, JCheckBox.class)) {
            if (box.getText().equals("9.2")) {
                box.setSelected(true);
            }
        }
        click(frame, "Delete selected");
        assertFalse(new File(gcc, "10.3").exists());
        assertFalse(new File(gcc, "9.2").exists());
        assertTrue(new File(gcc, "11.1").isDirectory());
        assertTrue(new File(gcc, "readme.txt").isFile());
        assertTrue(outside.isFile());
        // The printed Delete line shows that files inside a version folder are removed and
        // reported one by one.
        assertTrue(out.toString().contains("Delete: " + new File(gcc, "10.3/bin/arm-none-eabi-gcc")));
    }

    @Test
    public void cancelDeletesNothing() throws Exception {
        props(root, "10.3");
        File gcc = gcc(root, "9.2", "10.3");
        click(start(null), "Cancel");
        // TreeSet sorts the listing so the check does not depend on the order File.list returns.
        assertEquals("[10.3, 9.2, readme.txt]", new TreeSet<String>(Arrays.asList(gcc.list())).toString());
    }

    @Test
    public void publicCalls() throws Exception {
        File tree = tmp.newFolder("tree");
        new File(tree, "a/b").mkdirs();
        write(new File(tree, "a/b/c.txt"), "c");
        write(new File(tree, "d.txt"), "d");
        UninstallMain.deleteFolder(tree);
        assertFalse(tree.exists());
        // Deleting a missing folder must not throw or touch siblings such as root.
        UninstallMain.deleteFolder(new File(tmp.getRoot(), "missing"));
        assertTrue(root.isDirectory());

        // The window's icons are prepareIconList() of the bundled logo.
        props(root, "10.3");
        gcc(root, "10.3");
        List<Integer> sizes = new ArrayList<Integer>();
        for (Image image : start(null).getIconImages()) {
            ImageIcon icon = new ImageIcon(image);
            assertEquals(icon.getIconWidth(), icon.getIconHeight());
            sizes.add(icon.getIconWidth());
        }
        // Icons must be square and come in exactly these eight sizes, in this order.
        assertEquals(Arrays.asList(16, 20, 32, 40, 48, 64, 128, 256), sizes);
    }

    /** Starts the program from the install folder; a platform other than null replaces the one main() took from os.name. */
    private JFrame start(final String platform) throws Exception {
        System.setProperty("studio_short_version", "1.2.3");
        System.setProperty("user.dir", root.getPath());
        Runnable begin = new Runnable() {
            public void run() {
                UninstallMain.main(new String[0]);
                if (platform != null) {
                    UninstallMain.setPlatform(platform);
                }
            }
        };
        // Without an override, main() runs on the test thread as a user launch would. With one,
        // main() and setPlatform share a single event-thread task, so the override is set before
        // any event main() queued gets to run.
        if (platform == null) {
            begin.run();
        } else {
            SwingUtilities.invokeAndWait(begin);
        }
        // Drains the event queue so a window main() scheduled is built before frame() looks for
        // it.
        waitForEventThread();
        return frame();
    }

    private void click(JFrame frame, String text) throws Exception {
        // Each matching button is clicked on the event thread. If its action exits, the trapped
        // SecurityException comes back wrapped in InvocationTargetException. The final check makes
        // a click that never exits, or exits non-zero, fail.
        for (final JButton button : find(frame, JButton.class)) {
            if (button.getText().equals(text)) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            button.doClick();
                        }
                    });
                } catch (InvocationTargetException e) {
                    assertTrue(e.getCause() instanceof SecurityException);
                }
            }
        }
        assertEquals(Integer.valueOf(0), exitStatus);
    }

    private static void waitForEventThread() throws Exception {
        // An empty task queued behind all pending events; once it returns, those events have run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    private static JFrame frame() {
        for (Frame f : Frame.getFrames()) {
            // Frame.getFrames can still list disposed frames, so isDisplayable skips them.
            if (f.isDisplayable() && "Uninstall Gnu Arm Gcc".equals(f.getTitle())) {
                return (JFrame) f;
            }
        }
        return null;
    }

    private static TreeMap<String, Boolean> ticks(JFrame frame) {
        TreeMap<String, Boolean> ticks = new TreeMap<String, Boolean>();
        for (JCheckBox box : find(frame, JCheckBox.class)) {
            ticks.put(box.getText(), box.isSelected());
        }
        return ticks;
    }

    private static boolean hasNote(JFrame frame) {
        for (JLabel label : find(frame, JLabel.class)) {
            if (label.getText().contains("NOTE:")) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Component> List<T> find(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Recurses depth-first so components nested in panels are found; a matching container is
        // added before its own children.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static void props(File dir, String bundled) throws IOException {
        new File(dir, "Configuration").mkdirs();
        // A single property line naming the bundled version is all the tests need.
        write(new File(dir, "Configuration/properties.txt"), "BUNDLED_GNUARM_GCC_VERSION=" + bundled + "\n");
    }

    /** Makes the GCC folder with the given version folders and one plain file. */
    private static File gcc(File dir, String... versions) throws IOException {
        File gcc = new File(dir, "GCC");
        for (String version : versions) {
            new File(gcc, version).mkdirs();
        }
        // Covers the call with no versions, where the loop created nothing.
        gcc.mkdirs();
        // A plain file among the version folders; the tests expect it to get no checkbox and to
        // survive deletion.
        write(new File(gcc, "readme.txt"), "not a version");
        return gcc;
    }

    private static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
