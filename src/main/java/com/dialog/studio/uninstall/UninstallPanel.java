/*
 * Builds the uninstall window's content: an instruction label, a scrolling one-column list that
 * UninstallMain fills with check boxes, a note shown only on Linux and Mac, and Delete and Cancel
 * buttons. The panel only lays out components; UninstallMain reaches the list and buttons through
 * the getters and attaches all behaviour.
 */
package com.dialog.studio.uninstall;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public class UninstallPanel extends JPanel {
    private JPanel checkBoxPanel;
    private JButton deleteButton;
    private JButton cancelButton;
    private String platform;
    
    /**
     * Create the panel.
     */
    public UninstallPanel(String platform) {
        this.platform = platform;
        
        setPreferredSize(new Dimension(400, 250));
        
        final JPanel labelPanel = new JPanel();
        add(labelPanel);
        
        JLabel instructionLabel = new JLabel("Select which GNU ARM GCC installations to delete");
        instructionLabel.setPreferredSize(new Dimension(380, 14));
        labelPanel.add(instructionLabel);
        
        checkBoxPanel = new JPanel();
        checkBoxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        checkBoxPanel.setSize(new Dimension(10, 10));
        JScrollPane scrollPane = new JScrollPane(checkBoxPanel);
        // Zero rows with one column lets GridLayout stack any number of check boxes one per row,
        // and the scroll pane scrolls once they pass its 100-pixel height.
        checkBoxPanel.setLayout(new GridLayout(0, 1, 0, 0));                
        scrollPane.setBorder(new LineBorder(Color.BLACK));
        scrollPane.setPreferredSize(new Dimension(380, 100));
        add(scrollPane, BorderLayout.CENTER);
        
        final JPanel notePanel = new JPanel();
        JLabel noteLabel = new JLabel("<html><strong>NOTE:</strong> Do not delete installation directory <br/> on next screen or else all GCC downloads will be deleted</html>");
        // The note label is added only on Linux and Mac, yet notePanel itself is added on every
        // platform, left empty elsewhere.
        if (platform.equals("linux") || platform.equals("mac")) {
            notePanel.add(noteLabel);
        }
        add(notePanel);
        
        final JPanel buttonPanel = new JPanel();
        add(buttonPanel);
                
        deleteButton = new JButton("Delete selected");
        buttonPanel.add(deleteButton);
        
        cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
    }
    
    /**
     * Callers add check boxes here; only JCheckBox children may be added, since the delete handler
     * casts each one.
     */
    public JPanel getCheckBoxPanel() {
        return checkBoxPanel;
    }
    
    public JButton getBtnDelete() {
        return deleteButton;
    }
    
    public JButton getBtnCancel() {
        return cancelButton;
    }
}
