package com.prinodex.share;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class Ok{
public  static final String TextOk       = "Text.Ok";
public  static final String TextCan      = "Text.Cancel";
public  static final String TextApp      = "Text.Apply";
public  static final String TextPrint    = "Text.Print";
public  static final String TextDone     = "Text.Done";
public  static final String TextSaved    = "Text.Saved";
public  static final String CmdOk        = "ok";
public  static final String CmdCan       = "can";
public  static final String CmdApp       = "app";
public  static final String CmdPrint     = "print";
/**
 * Static, so every call replaces them; buttonOk and the other getters return the buttons of the
 * latest call.
 */
private static JButton                    _buttonOk;
private static JButton                    _buttonCan;
private static JButton                    _buttonApp;
private static JButton                    _buttonPrint;

public static JButton                      buttonApp(){return _buttonApp;}
public static JButton                      buttonCan(){return _buttonCan;}
public static JButton                      buttonOk() {return _buttonOk;}
// ----------------------------------------- okEtc --------------------------------------------
/** Inserts ok etc buttons in an easy manner to a tab or action window.
 * A button is created only for each listener that is not null; Ok becomes the default button of the dialog.
 */
public static JPanel okEtc(JDialog dialog, JPanel p, ActionListener listenOk, ActionListener listenCan, ActionListener listenApp, ActionListener listenPrint){
    // Every button gets the same width, ten times wl, and height hb.
    Dimension d  = new Dimension(S.wl() * 10,  S.hb());
    if(listenOk != null){
        _buttonOk    = new JButton(S.ifAnd(TextOk));
        _buttonOk.setActionCommand(CmdOk);
        _buttonOk.setPreferredSize(d);
        _buttonOk.setToolTipText(S.help(TextOk));
                  _buttonOk.addActionListener(listenOk);
        // Sect._and is read after ifAnd has run for the button text, so each button gets the
        // mnemonic of its own label.
        if(Sect._and !=0){_buttonOk.setMnemonic(Sect._and); }
    }
    if(listenCan != null){
        _buttonCan   = new JButton(S.ifAnd(TextCan));
        _buttonCan.setActionCommand(CmdCan);
        _buttonCan.setPreferredSize(d);
        _buttonCan.setToolTipText(S.help(TextCan));
                  _buttonCan.addActionListener(listenCan);
        if(Sect._and !=0){_buttonCan.setMnemonic(Sect._and);}
    }
    if(listenApp != null){
        _buttonApp   = new JButton(S.ifAnd(TextApp));
        _buttonApp.setActionCommand(CmdApp);
        _buttonApp.setPreferredSize(d);
        _buttonApp.setToolTipText(S.help(TextApp));
                  _buttonApp.addActionListener(listenApp);
        if(Sect._and !=0){_buttonApp.setMnemonic(Sect._and);}
    }
    if(listenPrint != null){
        _buttonPrint   = new JButton(S.ifAnd(TextPrint));
        _buttonPrint.setActionCommand(CmdPrint);
        _buttonPrint.setPreferredSize(d);
        _buttonPrint.setToolTipText(S.help(TextPrint));
                 _buttonPrint.addActionListener(listenPrint);
        if(Sect._and !=0){_buttonPrint.setMnemonic(Sect._and);}
    }
    // Buttons are added in the fixed order Ok, Cancel, Apply, Print; with a null panel they are
    // created but not placed.
    if(p != null){
        if(listenOk != null){ p.add(_buttonOk);}
        if(listenCan!= null){ p.add(_buttonCan);}
        if(listenApp!= null){ p.add(_buttonApp);}
        if(listenPrint!=null){p.add(_buttonPrint);}
    }
    if(dialog != null && listenOk != null){
       // Enter triggers Ok, only when an Ok listener was given.
       dialog.getRootPane().setDefaultButton(_buttonOk);
    }
    return p;
}// ------------- okEtc ----------

/**
 * Ok Etc buttons aligned to the right (FlowLayout.RIGHT).
 * Returns a panel completed with buttons Ok, Can, App and Print (as applicable)
 */
public static JPanel okEtcRight(JDialog dialog, ActionListener listenOk, ActionListener listenCan, ActionListener listenApp, ActionListener listenPrint){
    JPanel p     = new JPanel(new FlowLayout(FlowLayout.RIGHT));
           p     = okEtc(dialog, p, listenOk, listenCan, listenApp, listenPrint);
    return p;
}// ------------- okEtcRight ----------

/**
 * Ok and Cancel buttons aligned to the right, both using the same listener.
 */
public static JPanel okCanRight(JDialog dialog, ActionListener listenAll){
    // Both buttons send to one listener, which tells them apart by the commands "ok" and "can".
    return okEtcRight(dialog, listenAll, listenAll, null, null);
}// ------------- okCanRight ----------

/**
 * A label with a lowered bevel border, aligned to the top left.
 */
public static JLabel okCanBorder(){
    JLabel Result = new JLabel();
           Result.setBorder(BorderFactory.createLoweredBevelBorder());
           Result.setHorizontalAlignment(JLabel.LEFT);
           Result.setVerticalAlignment(JLabel.TOP);
return Result;
}// ------------- okCanBorder ----------

}// ------------------------------ class Ok ----------------------
