/*
 * A modal dialog that shows a message in a label above a Close button. The constructor builds the
 * button panel and the content panel, stacks them in an outer panel, then packs and centers the
 * window through updateLayout. Close disposes the dialog.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MessageDialog extends JDialog{
    private JComponent  text;
    private int padding = 20;
    protected JPanel      buttonPanel;
    protected JPanel      contentPanel;

    MessageDialog(String title, String message){
        this.setTitle(title);

        // createButtonPanel is called from the constructor, so a subclass override runs before
        // that subclass's own field initializers.
        buttonPanel  = createButtonPanel ();
        contentPanel = createContentPanel(message);

        JPanel outerPanel = new JPanel(new BorderLayout());
               outerPanel.add(contentPanel, "Center");
               outerPanel.add(buttonPanel , "South");
               getContentPane(). add(outerPanel);

        setModal(true);
        // Layout comes last so that pack sizes the dialog to the finished panels.
        updateLayout();
    }
    /**
     * Lays out the dialog again and
     * centers it on the screen.
     */
    public void updateLayout(){
        invalidate();
        pack();
        setLocationRelativeTo(null);
    }

    private JPanel createContentPanel(String message){
        JPanel contentPanel = new JPanel(new BorderLayout());
               // No bottom padding here, because the button panel's border supplies the gap below
               // the message.
               contentPanel.setBorder(new EmptyBorder(padding, padding, 0, padding));

            text           = new JLabel(message);

            contentPanel.add(text , "Center");
        return contentPanel;
    }

    /**
     * Creates the panel holding
     * the Close button.
     * @return JPanel
     */
    protected JPanel createButtonPanel(){
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(5, padding, padding, padding));

        JButton closeButton = new JButton("Close");
                buttonPanel.add(closeButton);

        CloseAction closeAction = new CloseAction();
        closeButton.addActionListener(closeAction);

        return buttonPanel;
    }

    class MoreInfoDialog extends JDialog{
    }

    /**
     * Closes the dialog.
     */
    class CloseAction implements ActionListener{
        public void actionPerformed(ActionEvent event){
                  // Disposing the window also hides it, which ends the modal wait of the code that
                  // showed it.
                  dispose();
        }
    }
}// ----------------------------- class MessageDialog -------------------------------
