/*
 * Shows modal yes/no and yes/no/cancel questions built on JOptionPane. Labels, mnemonics and the
 * title are read once in the static initializer. The code takes Sect._and, read right after each
 * S.ifAnd call, as that label's mnemonic. Both dialogs find their buttons in the option pane's
 * component tree, bind each non-zero mnemonic as a key, and map the chosen label back to an index
 * or a boolean. ync rewrites the shared cancel slot on every call.
 */
package com.prinodex.share;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class YesOrNoDialog {
    /**
     * Yes is the initial and default choice.
     */
    public static boolean ask( String id ) {
        return ask( id, true );
    }

    public static boolean askAssumingNo( String id ) {
        return ask( id, false );
    }

    /**
     * The first two yes/no/cancel labels and mnemonics are the same as the yes/no ones; _can and
     * _canAnd keep the default cancel label so ync can restore it when given null.
     */
    private static String[] _yncOpt = new String[3];

    private static String _yncTitle;

    private static String _can;

    private static String[] _ynOpt = new String[2];

    private static String _ynTitle;

    private static char[] _yncMnem = new char[3];

    private static char _canAnd;

    private static char[] _ynMnem = new char[2];

    static {
        _yncTitle = _ynTitle = S.expandByCatalogOrDie( "Title.YN" );
        // Each Sect._and read must follow its own S.ifAnd call, because the next call replaces the
        // value.
        _yncOpt[0] = _ynOpt[0] = S.ifAnd( "Text.Yes" );
        _yncMnem[0] = _ynMnem[0] = Sect._and;
        _yncOpt[1] = _ynOpt[1] = S.ifAnd( "Text.No" );
        _yncMnem[1] = _ynMnem[1] = Sect._and;
        _yncOpt[2] = S.ifAnd( "Text.Cancel" );
        _yncMnem[2] = Sect._and;
        _can = _yncOpt[2];
        _canAnd = _yncMnem[2];
    }

    /**
     * Returns 0 for yes, 1 for no and 2 for the third button, or 1 when the dialog is closed
     * without a choice. For can: null restores the default cancel label; a leading '$' looks up
     * the rest with S.ifAnd, which also gives a mnemonic; any other text is used as written with
     * no mnemonic.
     */
    public static int ync( String msg, String can, int yndef ) {
        if ( can != null ) {
            if ( can.charAt( 0 ) == '$' ) {
                can = S.ifAnd( can.substring( 1 ) );
            } else {
                // This also clears the shared Sect._and, which is then copied as the cancel
                // mnemonic.
                Sect._and = 0;
            }
        } else {
            can = _can;
            Sect._and = _canAnd;
        }
        _yncOpt[2] = can;
        _yncMnem[2] = Sect._and;

        // yndef is passed through S.range with bounds 0 and the option count before it indexes the
        // options.
        yndef = S.range( 0, _yncOpt.length, yndef );
        // A leading '$' marks the message as a catalog key.
        if ( msg.startsWith( "$" ) )
            msg = S.expandByCatalogOrDie( msg.substring( 1 ) );
        if ( msg.indexOf( '\r' ) > -1 )
            msg = S.delSlashR( msg );

        final JOptionPane pane = new JOptionPane( msg,
                javax.swing.JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_CANCEL_OPTION, null, _yncOpt, _yncOpt[yndef] );
        JDialog dialog = pane.createDialog( S.getTopFrame(), _yncTitle );
        Dimension d = pane.getPreferredSize();
        d.width += 5;
        d.height += 2;
        pane.setPreferredSize( d );
        pane.selectInitialValue();

        // Child 1 of the pane is taken as the button panel, with buttons in option order; these
        // casts throw ClassCastException if the tree differs.
        JPanel panel = (JPanel) pane.getComponents()[1];
        final JButton yesB = (JButton) panel.getComponents()[0];
        final JButton noB = (JButton) panel.getComponents()[1];
        final JButton canB = (JButton) panel.getComponents()[2];
        // The mnemonic is also bound as the bare key in the focused window, so pressing the letter
        // with no modifier clicks the button.
        if ( _yncMnem[0] != 0 ) {
            ActionListener event = new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    yesB.doClick();
                }
            };
            yesB.setMnemonic( _yncMnem[0] );
            yesB.registerKeyboardAction( event,
                    KeyStroke.getKeyStroke( _yncMnem[0], 0 ),
                    JComponent.WHEN_IN_FOCUSED_WINDOW );
        }

        if ( _yncMnem[1] != 0 ) {
            ActionListener event = new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    noB.doClick();
                }
            };
            noB.setMnemonic( _yncMnem[1] );
            noB.registerKeyboardAction( event,
                    KeyStroke.getKeyStroke( _yncMnem[1], 0 ),
                    JComponent.WHEN_IN_FOCUSED_WINDOW );
        }

        if ( _yncMnem[2] != 0 ) {
            ActionListener event = new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    canB.doClick();
                }
            };
            canB.setMnemonic( _yncMnem[2] );
            canB.registerKeyboardAction( event,
                    KeyStroke.getKeyStroke( _yncMnem[2], 0 ),
                    JComponent.WHEN_IN_FOCUSED_WINDOW );
        }

        // When the default is not yes, yes cannot take focus by a click and the chosen button
        // becomes the root pane default, so Enter selects it.
        if ( yndef != 0 ) {
            JButton def = (JButton) panel.getComponents()[yndef];
            yesB.setRequestFocusEnabled( false );
            dialog.getRootPane()
                    .setDefaultButton( def );
        }
        dialog.pack();
        dialog.setLocationRelativeTo( S.getTopFrame() );
        dialog.setVisible( true );
        dialog.dispose();
        int Result = 1;
        Object selectedValue = pane.getValue();
        if ( selectedValue != null ) {
            // Labels are compared with equals, so if two labels were equal the lower index would
            // win.
            for ( int ia = 0; ia < _yncOpt.length; ia++ )
                if ( selectedValue.equals( _yncOpt[ia] ) ) {
                    Result = ia;
                    break;
                }
        }
        return Result;
    }

    public static boolean ask( String msg, boolean yes ) {
        return ask( msg, yes, S.getTopFrame() );
    }

    /**
     * Asks a yes or no question
     * 
     * @param msg
     *            or id of it
     * @return whether Yes was chosen
     */

    public static boolean ask( String msg, boolean yes, Component parent ) {
        // The yes argument picks the initial value and, when false, moves focus and the default
        // button to No.
        if ( msg.startsWith( "$" ) )
            msg = S.expandByCatalogOrDie( msg.substring( 1 ) );
        if ( msg.indexOf( '\r' ) > -1 )
            msg = S.delSlashR( msg );

        final JOptionPane pane = new JOptionPane( msg,
                javax.swing.JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, _ynOpt,
                _ynOpt[yes ? 0 : 1] );
        JDialog dialog = pane.createDialog( parent, _ynTitle );
        Dimension d = pane.getPreferredSize();
        d.width += 5;
        d.height += 2;
        pane.setPreferredSize( d );
        pane.selectInitialValue();

        JPanel panel = (JPanel) pane.getComponents()[1];
        final JButton yesB = (JButton) panel.getComponents()[0];
        final JButton noB = (JButton) panel.getComponents()[1];
        if ( _ynMnem[0] != 0 ) {
            ActionListener event = new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    yesB.doClick();
                }
            };
            yesB.setMnemonic( _ynMnem[0] );
            yesB.registerKeyboardAction( event,
                    KeyStroke.getKeyStroke( _ynMnem[0], 0 ),
                    JComponent.WHEN_IN_FOCUSED_WINDOW );
        }

        if ( _ynMnem[1] != 0 ) {
            ActionListener event = new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    noB.doClick();
                }
            };
            noB.setMnemonic( _ynMnem[1] );
            noB.registerKeyboardAction( event,
                    KeyStroke.getKeyStroke( _ynMnem[1], 0 ),
                    JComponent.WHEN_IN_FOCUSED_WINDOW );
        }

        if ( !yes ) {
            yesB.setRequestFocusEnabled( false );
            noB.requestFocus();
            dialog.getRootPane()
                    .setDefaultButton( noB );
        }
        dialog.pack();
        dialog.setLocationRelativeTo( parent );
        dialog.setVisible( true );
        dialog.dispose();
        Object selectedValue = pane.getValue();
        // Closing the dialog without a choice returns false, even when yes was the default.
        return selectedValue != null && selectedValue.equals( _ynOpt[0] );
    }
}
