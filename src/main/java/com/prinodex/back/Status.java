/*
 * Builds a status bar with two labels, _text for passing messages and _perm for lasting ones,
 * separated by a blank button. Every setter goes through tp(), which beeps and colours the label
 * red for errors and black otherwise. It either paints the label at once or only sets its text.
 * The constructor publishes the instance in t.
 */
package com.prinodex.back;

import com.prinodex.share.Res;
import com.prinodex.share.S;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public
class Status extends JPanel {

  Status(){
    super(new FlowLayout(FlowLayout.LEFT, 5, 0));
    JButton sep=new JButton(" ") {
      public Insets getInsets(){return Res.Inset0;}
    };
    t = this;
    // The preferred size is fixed from the initial text before it is cleared, so _text keeps that
    // width when it is empty.
    _text.setPreferredSize(_text.getPreferredSize());
    _text.setText("");
    _perm.setText("");
    _perm.setForeground(Color.black);
    setBorder(BorderFactory.createLoweredBevelBorder());
    add(_text);
    add(sep);
    add(_perm);
  }
  /**
   * Shows the saved message at once, blocks the calling thread for ms milliseconds, then blanks
   * the label.
   */
  void saved(int ms){
    textNow(S.expandByCatalogOrDie("Text.Saved"));
    S.sleep(ms);
    blank();
  }
  /**
   * The now flag selects S.paintNow instead of setText, for code that is busy and not returning to
   * the event loop.
   */
  void tp(JLabel label, String msg, boolean now, boolean error){
    if(error)
      S.beep();
    label.setForeground(error ? Color.red : Color.black);
    if(now)
      S.paintNow(label, msg);
    else
      label.setText(msg);
  }
  void text(String msg)      { tp( _text, msg, false, false );  }
  void textNow(String msg)   { tp( _text, msg, true,  false );  }
  void error(String msg)     { tp( _text, msg, false, true );   }
  void errorNow(String msg)  { tp( _text, msg, true,  true );   }
  void blank()               { tp( _text, " ", false, false);   }
  void perm(String msg)      { tp( _perm, msg, false, false);   }
  void permNow(String msg)   { tp( _perm, msg, true,  false);   }
  void permErr(String msg)   { tp( _perm, msg, false, true);    }
  void permErrNow(String msg){ tp( _perm, msg, true,  true);    }
  void permBlank()           { tp( _perm, " ", false, false);   }
  void blankBoth()           { blank(); permBlank(); }

   private JLabel _text=new JLabel(S.strSet('M', 50), JLabel.LEFT);
   private JLabel _perm=new JLabel(S.strSet('M', 30), JLabel.LEFT);

  static Status t;

};
