package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Modal message with a Cancel button, shown while a task runs on another thread. The constructor
 * returns once the task has hidden the dialog (the task is expected to end with setVisible(false)
 * and dispose(); a task that ends otherwise, or throws, has the dialog closed for it). Cancel, Esc
 * and the close box only set the flag shouldCancel() answers; the task checks it and stops.
 * CancelDialogInstance is this dialog from before the task starts, so the task can reach it.
 */
public class DeprecatedCancelDialog extends JDialog {
    public static DeprecatedCancelDialog CancelDialogInstance;

    final JLabel     _label;
    final JButton    _cancel;
    final Runnable   _task;
    /**
     * volatile because Cancel sets the flag on the event thread while the task thread reads it.
     */
    volatile boolean _shouldCancel;

    public JLabel  getMessageLabel() { return _label; }
    public JButton getCancelButton() { return _cancel; }
    public boolean shouldCancel()    { return _shouldCancel; }

    public DeprecatedCancelDialog(String msg, Runnable task) {
        // The dialog is modal, so setVisible(true) at the end of the constructor blocks until the
        // dialog is hidden.
        super(S.getTopFrame(), msg, true);
        _task = task;
        _label = new JLabel(msg);
        _cancel = new JButton(S.ifAnd(Ok.TextCan));
        _cancel.setMnemonic(Sect._and);
        _cancel.setActionCommand(Ok.CmdCan);

        ActionListener cancel = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This only sets the flag. The dialog stays up until the task ends or closes it.
                _shouldCancel = true;
            }
        };
        _cancel.addActionListener(cancel);
        getRootPane().registerKeyboardAction(cancel,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) {
                _shouldCancel = true;
            }

            // The first showing starts the task, so it cannot hide the dialog before it is up.
            @Override public void windowOpened(WindowEvent e) {
                start();
            }
        });

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(_label, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(_cancel);
        panel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
        // Wide enough for the progress text the task writes into the label.
        setSize(Math.max(getWidth(), 40 * getFontMetrics(_label.getFont()).stringWidth("M")), getHeight());
        setLocationRelativeTo(getOwner());

        // The instance is set before setVisible, which blocks, and the task is started only from
        // windowOpened, so the task always finds it. A later dialog replaces it.
        CancelDialogInstance = this;
        setVisible(true);
    }

    private void start() {
        // The task runs off the event thread, so the modal dialog keeps handling Cancel while it
        // works.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    _task.run();
                } catch (Throwable e) {
                    // A throwing task is only printed; the finally block below still closes the
                    // dialog.
                    e.printStackTrace();
                } finally {
                    // Does nothing when the task has closed the dialog itself.
                    setVisible(false);
                    dispose();
                }
            }
        }, "DeprecatedCancelDialog");
        t.start();
    }
}
