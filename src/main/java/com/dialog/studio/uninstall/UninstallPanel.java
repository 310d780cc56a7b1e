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

/**
 * Content pane holding the instruction label, a scrollable checkbox list and the Delete/Cancel
 * buttons.
 */
public class UninstallPanel extends JPanel {
    private JPanel panel;
    private JButton btnNewButton;
    private JButton cancelButton;
    private String platform;
    
    /**
     * Create the panel.
     */
    public UninstallPanel(String platform) {
        this.platform = platform;
        
        setPreferredSize(new Dimension(400, 250));
        
        final JPanel panel_1 = new JPanel();
        // JPanel's default FlowLayout places children in add order. The BorderLayout constraint
        // passed below is ignored.
        add(panel_1);
        
        JLabel lblNewLabel = new JLabel("Select which GNU ARM GCC installations to delete");
        lblNewLabel.setPreferredSize(new Dimension(380, 14));
        panel_1.add(lblNewLabel);
        
        panel = new JPanel();
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setSize(new Dimension(10, 10));
        JScrollPane scrollPane = new JScrollPane(panel);
        // One column with unlimited rows, one checkbox per row.
        panel.setLayout(new GridLayout(0, 1, 0, 0));                
        scrollPane.setBorder(new LineBorder(new Color(0, 0, 0)));
        // A fixed height makes long folder lists scroll.
        scrollPane.setPreferredSize(new Dimension(380, 100));
        add(scrollPane, BorderLayout.CENTER);
        
        final JPanel panel_3 = new JPanel();
        JLabel noteLabel = new JLabel("<html><strong>NOTE:</strong> Do not delete installation directory <br/> on next screen or else all GCC downloads will be deleted</html>");
        // The note appears only on linux and mac. The comparison is exact and case-sensitive,
        // matching the lowercase values main() sets.
        if (platform.equals("linux") || platform.equals("mac")) {
            panel_3.add(noteLabel);
        }
        add(panel_3);
        
        final JPanel panel_2 = new JPanel();
        add(panel_2);
                
        btnNewButton = new JButton("Delete selected");
        panel_2.add(btnNewButton);
        
        cancelButton = new JButton("Cancel");
        panel_2.add(cancelButton);
    }
    
    public JPanel getCheckBoxPanel() {
        return panel;
    }
    
    public JButton getBtnDelete() {
        return btnNewButton;
    }
    
    public JButton getBtnCancel() {
        return cancelButton;
    }
}
