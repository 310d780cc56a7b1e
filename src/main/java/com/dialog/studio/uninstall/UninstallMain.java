/*
 * Lets the user pick GCC toolchain folders inside a studio install and deletes the chosen ones.
 * main works out the platform from os.name, requires the studio_short_version system property,
 * takes the working directory as the install root and queues createAndShowGUI on the event
 * dispatch thread. createAndShowGUI reads properties.txt for the bundled GCC version and lists
 * each subdirectory of the GCC folder as a check box in an UninstallPanel, ticking the one that
 * matches. It wires the buttons through initListeners. The static fields set in main and
 * createAndShowGUI are later read by the delete handler, so that order must hold.
 */
package com.dialog.studio.uninstall;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class UninstallMain {
    /**
     * Install root taken from user.dir in main; every path below is built on it.
     */
    static String inst_dir;
    /**
     * Set in createAndShowGUI and read by the delete handler to rebuild each selected folder's
     * full path.
     */
    static String gcc_dir;
    static String studio_short_version;
    static String platform;
    
    private static void createAndShowGUI() {
        String pfileStr;
        String bundled_gnu_arm_gcc_version = null;
        // On Linux and Mac the file sits directly under the install root, while on Windows it sits
        // under a SmartSnippetsStudio folder suffixed with the version, e.g. version x.y.z gives
        // SmartSnippetsStudiox.y.z/Configuration/properties.txt; any other platform returns
        // without a window.
        if (platform.equalsIgnoreCase("linux") || platform.equalsIgnoreCase("mac")) {
            // Need to know what the version of Studio, use the property file
            pfileStr = inst_dir + File.separator + "Configuration" + File.separator + "properties.txt";
        } else if (platform.equalsIgnoreCase("windows")) {
            pfileStr = inst_dir + File.separator + "SmartSnippetsStudio" + studio_short_version + File.separator + "Configuration" + File.separator + "properties.txt";            
        } else {
            return;
        }
        
        File pfile = new File(pfileStr);
        // A missing file ends the run without a window, but a read failure is only logged and
        // leaves the bundled version null, so no box starts ticked.
        if (pfile.exists()) {
            Properties prop = new Properties();
            try (FileInputStream in = new FileInputStream(pfile)) {
                prop.load(in);
                bundled_gnu_arm_gcc_version = prop.getProperty("BUNDLED_GNUARM_GCC_VERSION");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Path not found: " + pfileStr);
            
            return;
        }
        
        // The GCC folder follows the same per-platform layout as the properties file.
        if (platform.equalsIgnoreCase("linux") || platform.equalsIgnoreCase("mac")) {
            gcc_dir = inst_dir + File.separator + "GCC";
        } else {
            gcc_dir = inst_dir + File.separator + "SmartSnippetsStudio" + studio_short_version + File.separator + "GCC";
        }
            
        File file = new File(gcc_dir);      
        if (!file.exists()) {
            System.out.println("Folder \"" + gcc_dir + "\" not found.");
            
            return; 
        } else {
            // Only subdirectories are kept, so plain files in the GCC folder never get a box; the
            // names are relative and the delete handler joins them back onto gcc_dir.
            String[] directories = file.list(new FilenameFilter() {
              @Override
              public boolean accept(File current, String name) {
                return new File(current, name).isDirectory();
              }
            });
            
            // With no subdirectories nothing is shown.
            if (directories.length > 0) {               
                //Create and set up the window.
                final UninstallPanel newContentPane = new UninstallPanel(platform);
                // Listeners go on before the boxes exist, which works because the delete handler
                // reads the panel's components only when clicked.
                initListeners(newContentPane, newContentPane.getCheckBoxPanel());
                
                // Create checkboxes
                for (int i = 0; i < directories.length; i++) {
                    JCheckBox gcc_folder = new JCheckBox(directories[i]);
                    // A box is ticked only when its folder name equals the
                    // BUNDLED_GNUARM_GCC_VERSION value exactly; without that value every box
                    // starts unticked.
                    if (bundled_gnu_arm_gcc_version != null) {
                        if (directories[i].equals(bundled_gnu_arm_gcc_version)) {
                            gcc_folder.setSelected(true);
                        } else {
                            gcc_folder.setSelected(false);
                        }
                    } else {
                        gcc_folder.setSelected(false);
                    }
                        
                    newContentPane.getCheckBoxPanel().add(gcc_folder);
                }
        
                JFrame frame = new JFrame("Uninstall Gnu Arm Gcc");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(300, 200);
                
                // Load the logo from the jar file.
                URL url = UninstallMain.class.getResource("SmartSnippetsLogoTransparent.png");
                frame.setIconImages(prepareIconList(url));

                newContentPane.setOpaque(true); //content panes must be opaque
                frame.setContentPane(newContentPane);
                
                //Display the window.
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        }
    }
    
    /**
     * Delete disables itself, shows a wait cursor, removes each ticked folder one after another on
     * the event thread and then exits; Cancel exits without deleting anything.
     */
    private static void initListeners(final UninstallPanel newContentPane, final JPanel checkBoxPanel) {
        newContentPane.getBtnDelete().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                //Delete the folders of the selected check boxes
                newContentPane.getBtnDelete().setEnabled(false);
                newContentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                // Every child is cast to JCheckBox, so the check box panel must hold nothing else.
                Component[] cboxes = checkBoxPanel.getComponents();
                for (int i = 0; i < cboxes.length; i++) {
                    JCheckBox cb = (JCheckBox)cboxes[i];
                    if (cb.isSelected()) {
                        deleteFolder(new File(gcc_dir + File.separator + cb.getText()));
                    }
                }
                newContentPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // Exit program
                System.exit(0);
            }
        });
        
        newContentPane.getBtnCancel().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Exit program
                System.exit(0);
            }
        });
    }
    
    /**
     * Works depth first: files are deleted and subdirectories recursed before the folder itself,
     * because File.delete fails on a non-empty directory. A file that cannot be deleted is
     * reported and skipped, and the result of the final folder delete is not checked.
     */
    public static void deleteFolder(File folder) {
        // A symbolic link is not followed: only the link itself is deleted, never what it points to.
        File[] files = Files.isSymbolicLink(folder.toPath()) ? null : folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    try {
                        System.out.println("Delete: " + f);
                        if (!f.delete()) {
                            System.out.println("Cannot delete " + f);
                        }
                    } catch (Exception ex) {
                        System.out.println("Cannot delete " + f);
                        ex.printStackTrace();
                    }
                }
            }
        }
        folder.delete();
    }
        
    public static void main(String args[]) {
        // The lower-cased name is matched by substring, and mac or darwin is tested before win
        // because "darwin" itself contains "win".
        String OS = (System.getProperty("os.name", "generic")).toLowerCase(Locale.ENGLISH);
        if ((OS.indexOf("mac") >= 0) || (OS.indexOf("darwin") >= 0)) {     
            platform = "mac";
        } else if (OS.indexOf("win") >= 0) {
            platform = "windows";
        } else if (OS.indexOf("nux") >= 0) {
            platform = "linux";
        } else {
            platform = "other";
        }
        
        studio_short_version = System.getProperty("studio_short_version");
        // An unset or empty version prints usage and stops before any window is built.
        if ((studio_short_version == null) || (studio_short_version.length() <= 0)) {
            System.out.println("Usage: java -Dstudio_short_version=x.y.z -jar UninstallGnuArmGcc.jar");
            
            return;
        }
        System.out.println("studio_short_version = " + studio_short_version);
        
        try {
            // Nimbus is used when installed, otherwise the default look and feel stays; a failure
            // is only logged.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Because the install root is the working directory, the jar must be launched from that
        // folder.
        inst_dir = System.getProperty("user.dir");
        if ((inst_dir != null) && (inst_dir.length() > 0)) {
            //Schedule a job for the event dispatch thread:
            //creating and showing this application's GUI.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createAndShowGUI();
                }
            });
        }
    }
    
    /**
     * Scales the one logo to each square size in the list so the window system can choose the
     * closest icon for each place it draws one.
     */
    public static ArrayList<Image> prepareIconList(URL url) {
        ImageIcon logoIcon = new ImageIcon(url);
        
        int[] dim_array = {16, 20, 32, 40, 48, 64, 128, 256};
        
        ArrayList<Image> list = new ArrayList<Image>();
        for (int i = 0; i < dim_array.length; i++) {
            int size = dim_array[i];
            Image scaledImage = logoIcon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
            list.add(scaledImage);
        }
        
        return list;
      }

    public static String getPlatform() {
        return platform;
    }

    public static void setPlatform(String platform) {
        UninstallMain.platform = platform;
    }
}
