package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal error message shown by S.fatal before the program exits; it may come before any frame or
 * catalog exists, so its texts are fixed English and the owner may be null. A detail (the stack
 * trace, or the message as first given) that adds something to the message is shown on Details.
 */
public class ErrorDialog extends MessageDialog {
    static final String Title = "Error";
    static final String TextDetails = "Details";

    final String _detail;

    ErrorDialog(String msg, String detail) {
        super(Title, label(msg));
        _detail = detail;
        // Details appears only for a detail that is non-blank and differs from the message.
        if (!S.isBlank(detail) && !detail.equals(msg)) {
            JButton more = new JButton(TextDetails);
            more.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showDetail();
                }
            });
            buttonPanel.add(more);
            updateLayout();
        }
    }

    public static void showDialog(Frame owner, String msg, Throwable e) {
        StringWriter sw = new StringWriter();
        // e must not be null.
        e.printStackTrace(new PrintWriter(sw));
        showDialog(owner, msg, sw.toString());
    }

    /**
     * Returns when the dialog is closed.
     */
    public static void showDialog(Frame owner, String msg, String detail) {
        ErrorDialog dlg = new ErrorDialog(msg, detail);
        dlg.setLocationRelativeTo(owner);
        dlg.setVisible(true);
    }

    void showDetail() {
        MoreInfoDialog dlg = new MoreInfoDialog();
        // At most 20 rows show. A 50-line stack trace gets 20 rows and the rest scrolls.
        JTextArea text = new JTextArea(_detail, Math.min(20, _detail.split("\n").length), 72);
        text.setEditable(false);
        dlg.setTitle(Title + " - " + TextDetails);
        dlg.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        dlg.setModal(true);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // The modal dialog returns from setVisible when closed, and is then disposed.
        dlg.dispose();
    }

    /**
     * A label shows one line, so a message of several lines goes in as HTML.
     */
    static String label(String msg) {
        if (msg == null || msg.indexOf('\n') < 0)
            return msg;
        // & is replaced first, so the &lt; and &gt; added after are not escaped again. For
        // example, "a<b\nc" gives <html>a&lt;b<br>c</html>. A message of one line is returned as
        // given.
        String html = msg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\r", "").replace("\n", "<br>");
        return "<html>" + html + "</html>";
    }
}
