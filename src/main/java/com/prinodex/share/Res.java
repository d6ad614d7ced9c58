/*
 * Builds a Swing form from a UIDescription's field list and then serves as the lookup and
 * data-binding layer for that form. The constructor turns each field into a component and a layout
 * string, in order, using a running cursor that later fields move relative to. layoutAndFocus then
 * places those components on a JPanel with a Grid layout and installs a focus policy that follows
 * field order. Afterwards callers find controls by lowercase variable name, optionally filtered by
 * FieldType, and copy values to and from a Key with keyRead and keyWrite. Radio buttons are kept
 * in parallel group lists so that each group reads and writes as a single index.
 */
package com.prinodex.share;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import com.prinodex.share.FieldInfo.FieldType;

/**
* The Res and {@link UIDescription} class provide a very simple mechanism for implementing user 
* interfaces in de-coupled fashion.
*/
public class Res implements ControlManager
   {
   public static final float TabH=1000f;
   /**
    * Passed as the select argument to the combo helpers to keep whatever item is currently
    * selected while the combo's model is replaced.
    */
   public static final String KeepComboE = "\0";
   public static final Insets Inset0 = new Insets(0,0,0,0);

   /**
    * Measured once in setup from a JLabel showing "M". Absolute y values in a description count in
    * rows of _heightOfM, and the window width is _wTot times _widthOfM, so the form's size scales
    * with the font.
    */
   private static float _widthOfM=0,_heightOfM=0;
   /**
    * Sample text field; its font and preferred size are copied onto combos when _smComboEdit or
    * _smComboStatic allows it, so combos line up with text fields.
    */
   public static JTextField _exampleTextField=null;
   /**
    * Select which combo kinds get the text-field sizing: _smComboEdit covers comboe, and
    * _smComboStatic covers combo and combot.
    */
   public static boolean _smComboEdit=true;
   public static boolean _smComboStatic=true;

   /**
    * _tip carries a label's tooltip forward to the next control whose text is empty. _varPrev
    * holds the key from the last "$" text, and a later field whose Var is "$" takes it as its
    * variable.
    */
   private String _title="",_tip=null,_varPrev;


   /**
    * When true, layout negates the total height before passing it to Grid.
    */
   private boolean _tab;

   /**
    * One entry per description field, in the same order. The index drives focus order, labelO's
    * look at the preceding entry, and _oInd.
    */
   private ResData[] _resDataList;
   /**
    * Running maximum extents, raised by xy. Width is in M-widths; height is already in pixels
    * because y values are scaled there.
    */
   private float _wTot=0,_hTot=0;
   /**
    * Layout cursor shared by xy and restore: start (_x,_y) and end (_xe,_ye) of the last placed
    * control. _ph is the preferred height of the last created component and serves as the row unit
    * for relative y moves.
    */
   private float _x=0,_y=0,_xe=0,_ye=0,_ph=0;
   /**
    * Index of the entry matched by the last findControl call, or -1 if none; getO reads it
    * straight after its own findControl call.
    */
   private int _winW,_winH,_oInd;
   private JButton _ok,_can;
   private Container _par;

   /**
    * Parallel lists: the group at index i is named by _groupName at index i, which is the variable
    * of the radio that opened that group.
    */
   private List<ButtonGroup> _group = new ArrayList<ButtonGroup>();
   private List<String>      _groupName = new ArrayList<String>();

   /**
    * Runs setup when the class loads, so the M measurements exist before any constructor computes
    * sizes.
    */
   static
      {
      setup();
      }

   /**
   * Positions dialog accord to total width and height.
   */
   public void center()
      {
      // Casts the parent to Window, so this only works when the form was built on a JDialog,
      // JFrame or other Window.
      S.centerWinFrame((Window)_par, _winW, _winH);
      }

   /**
   * returns reference to control.
   * @param name of the control to find (typically the variable name)
   */
   public JButton findButtonControl(String name)
      {
      // The single-argument finders pass isFatal true: a missing name or type mismatch prints
      // debug lines and calls S.fatal, not just returning null.
      return (JButton)findControl(name,FieldType.button,true);
      }
   public JButton findButtonControl(String name, boolean isFatal)
      {
      return (JButton)findControl(name,FieldType.button, isFatal);
      }
   public JCheckBox findCheckBoxControl(String name)
      {
      return (JCheckBox)findControl(name,FieldType.check,true);
      }
   public JCheckBox findCheckBoxControl(String name, boolean isFatal)
      {
      return (JCheckBox)findControl(name,FieldType.check,isFatal);
      }
   public JComboBox findComboBoxControl(String name)
      {
      // Goes through the combo helper with a null list and null select, so it only looks the name
      // up across combo, combot and comboe, in that order, and changes nothing.
      return combo(name,null,(String)null,true);
      }
   public JLabel findLabelControl(String name)
      {
      return (JLabel)findControl(name,FieldType.label,true);
      }
   public JLabel labelO(String name)
      {
      return labelO(name,true);
      }
   public JScrollPane findScrollPaneControl(String name)
      {
      return (JScrollPane)findControl(name,FieldType.scroll,true);
      }
   public JTabbedPane findTabbedPaneControl(String name)
      {
      return (JTabbedPane)findControl(name,FieldType.tabbed,true);
      }
   public JTextField findTextControl(String name)
      {
      return (JTextField)findControl(name,FieldType.text,true);
      }
   public JTextArea findTextAreaControl(String name)
      {
      return (JTextArea)findControl(name,FieldType.texta,true);
      }
   public JProgressBar prog(String name)
      {
      return (JProgressBar)findControl(name,FieldType.prog,true);
      }

   /**
    * Public so it can be called again; forms built earlier keep the window sizes they already
    * computed from the old values.
    */
   public static void setup()
      {
      Dimension d=new JLabel("M").getPreferredSize();
      _widthOfM=d.width;
      _heightOfM=d.height;
      _exampleTextField=new JTextField("M");
      }

   /**
   * Instantiate from the description in key file fname. 
   * @param par parent container, typically this of a JDialog or JFrame.
   * @param fname key file name to look for resource.
   */
   public Res(Container par, String fname)
      {
      // Reads the default (null) section of the key file and builds without tab mode.
      this(par, new Key(fname).section(null).getUIDescription());
      }

   /**
   * Instantiate from the description in key file fname. 
   * @param par parent container, typically this of a JDialog or JFrame.
   * @param fname key file name to look for resource.
   * @param section section to look for user interface description.
   */
   public Res(Container par, String fname, String section, boolean tab)
      {
      this(par, new Key(fname).section(section).getUIDescription(), tab);
      }

   /**
   * Instantiate user interface from the default section of key.
   * @param par parent container, typically (this) of a JDialog or JFrame.
   * @param key key file to read
   */
   public Res(Container par, Key key)
      {
      this(par, key.section(null).getUIDescription(), false);
      }

   /**
   * Instantiate user interface.<br>
   * Implemented ControlManager interface to make interractions with this user interface
   * simple and de-coupled.
   * @param par parent container, typically (this) of a JDialog or JFrame.
   * @param key key file to read/write
   * @param section section to look for user interface description.
   */
   public Res(Container par, Key key, String section, boolean tab)
      {
      this(par, key.section(section).getUIDescription(), tab);
      }

   /**
   * Instantiate using the KV or int line lib format; i.e. "10 Name".
   * @param par parent container, typically this of a JDialog or JFrame.
   */
   public Res(Container par, UIDescription uid)
      {
      this(par,uid,false);
      }

   /**
   * Instantiate using the KV or int line lib format; i.e. "10 Name".
   * @param par parent container, typically this of a JDialog or JFrame.
   * @param tab if true not expand vertical, even if some items specify it.
   */
   @Deprecated
   public Res(Container par, String[] argv, boolean tab)
      {
      // Wraps the raw lines in a UIDescription and defers to the main constructor.
      this(par,new UIDescription(argv),tab);
      }


   /**
   * Instantiate using the KV or int line lib format; i.e. "10 Name".
   * @param par parent container, typically this of a JDialog or JFrame.
   * @param uid user interface description.
   * @param tab if true not expand vertical, even if some items specify it.
   */
   public Res(Container par, UIDescription uid, boolean tab)
      {
      // Order matters here. parseResData creates every component and the totals, mnemonics needs
      // the full list, the window size needs the totals, and the ok/can lookups need the finished
      // list.
      _par=par;
      _tab=tab;
      //----------------------------------------------------------
      // create the title.
      //----------------------------------------------------------
      if (uid.hasTitle()) _title=S.ifAnd(uid.getTitle());
      //----------------------------------------------------------
      // Now go through the line items.
      //----------------------------------------------------------
      List<FieldInfo>fields = uid.getFields();
      parseResData(fields);
      mnemonics();

      // Example: _wTot 40 and _widthOfM 8 give 320, capped at S.w() minus 4.
      _winW=Math.min((int)(_wTot * _widthOfM), S.w() - 4);
      // _hTot is already in pixels, so only two M-heights are added. Example: 300 plus 2 x 16
      // gives 332, capped at S.h() minus 2.5 M-heights (40 here).
      _winH=Math.min((int)(_hTot + _heightOfM * 2.0f), S.h() - (int)(_heightOfM * 2.5));
      // Non-fatal lookups with null text, so a description without ok or can leaves the field null
      // and existing button text is kept.
      _ok=button("ok",null,false);
      _can=button("can",null,false);
      // A default tooltip is applied only when the description gave none.
      if (_can!=null && S.isBlank(_can.getToolTipText()))
         _can.setToolTipText(S.help("Text.Cancel"));

      if (_ok!=null)
         {
         if (S.isBlank(_ok.getToolTipText()))
            _ok.setToolTipText(S.help("Text.Ok"));
         // Makes ok the Enter-key default of the root pane; parents that are neither JDialog nor
         // JFrame get no default button.
         if (par instanceof JDialog)
            {
            ((JDialog)_par).getRootPane().setDefaultButton(_ok);
            }
         else if (par instanceof JFrame)
            {
            ((JFrame)_par).getRootPane().setDefaultButton(_ok);
            }
         }
      //----------------------------------------------------------------
      // set the title on a JDialog or JFrame parent
      //----------------------------------------------------------------
      if (!S.isBlank(_title))
         {
         if (_par instanceof JDialog)
            {
            ((JDialog)_par).setTitle(_title);
            }
         else if (_par instanceof JFrame)
            {
            ((JFrame)_par).setTitle(_title);
            }
         }
      }

   private void parseResData(List<FieldInfo> fields)
      {
      // The variable must be resolved before getComponentFromType runs, because that call may
      // overwrite _varPrev for later fields.
      _resDataList = new ResData[fields.size()];
      for (int i = 0; i < _resDataList.length; i++)
         {
         FieldInfo p = fields.get(i);
         FieldType type = p.getType();
         String var;
         // A Var of "$" borrows a name. Text "$Name.Field" gives the variable "name.field"; any
         // other text takes the key saved from the previous "$" text.
         if ((var=p.Var).equals("$")) {
             if (p.Txt.length() > 0 && p.Txt.charAt(0) == '$') {
                 var = p.Txt.substring(1);
             } else {
                 var = _varPrev;
             }
         }
         // Lowercased with a fixed locale so it matches findControl, which lowercases the same
         // way, whatever the default locale.
         var=var.toLowerCase(Locale.US);
         // For a rest field the switch in getComponentFromType has no case, so the component is
         // null and layout and focus skip it.
         JComponent c=getComponentFromType(type, p.Txt, p.Option, var);
         _resDataList[i] = new ResData(var,type,c,false);
         // A rest line computes no layout string; it only moves the cursor so the following lines
         // continue from an earlier control's box.
         if (type == FieldType.rest) {
             restore(i);
         } else {
             _resDataList[i].setXy(xy(c, p.X, p.Y, p.Xw, p.Yw));
         }
         }
      }
   public void groupAdd(AbstractButton button, String var)
      {
      // A variable not starting with '_' opens a new group named after it; one starting with '_'
      // joins the most recent group. A leading '_' radio with no earlier group makes get(-1) throw
      // IndexOutOfBoundsException.
      if (var.charAt(0)!='_')
         {
         _group.add(new ButtonGroup());
         _groupName.add(var);
         }
      ButtonGroup p=_group.get(_group.size()-1);
      p.add(button);
      }
   /**
    * Method intended to enable {@link javax.swing.JLabel} items to set
    * mnemonic focus control. Invoked at end of UI item collection.
    */
   public void mnemonics() {
       for (int i = 0; i < _resDataList.length; i++) {
           FieldType type=_resDataList[i].getType();
           // A label or border with a displayed mnemonic is linked to the first later entry that
           // has a component and is not a JLabel, so the mnemonic key moves focus to that control.
           if (type==FieldType.border || type==FieldType.label) {
               JLabel label=(JLabel)_resDataList[i].getCom();
               if (label.getDisplayedMnemonic() !=0) {
                   for (int j = i+1; j < _resDataList.length; j++)
                       {
                       JComponent c=_resDataList[j].getCom();
                       if (c != null && !(c instanceof JLabel)) {
                           label.setLabelFor(c);
                           break;
                       }
                   }
               }
           }
       }
   }
   //===========================================================================
   // line handling 
   //===========================================================================
   /**
   * Restore previous line settings for layout.
   */
   public void restore(int cnt)
      {
      // After the post-decrement, cnt is one less than the rest entry's index; the loop scans
      // indices below that, and the first entry with the same variable supplies the box.
      String var = _resDataList[cnt--].getVar();
      if (S.isBlank(var)) {
          S.fatal("Rest line needs at least 5 elements");
      }
      int i = 0;
      while (i < cnt) {
          if (!var.equals(_resDataList[i].getVar())) {
              i++;
              continue;
          }
          // The stored layout string has the form " x,y,w,h" with a leading space, so each token
          // is trimmed. Width and height are added to the origin to restore the end point, so the
          // next line continues from the matched control's box. A height of "p" is one row, _ph.
          StringTokenizer st = new StringTokenizer(_resDataList[i].getXy(), ",");
          String x = st.nextToken().trim();
          String y = st.nextToken().trim();
          String xw = st.nextToken().trim();
          String yh = st.nextToken().trim();
          _x = Float.parseFloat(x);
          _y = Float.parseFloat(y);
          _xe = _x + Float.parseFloat(xw);
          _ye = _y + (yh.equals("p") ? _ph : Float.parseFloat(yh));
          break;
      }
      // Reached through the break only when i is below cnt, so reaching cnt means no match.
      if (i >= cnt) {
          S.fatal("Could not find: " + var);
      }
      }
   /**
   * Computes the layout position string of a control and updates the totals.
   */
   private String xy(JComponent comp, String x, String y, String xw, String yh)
       {
       // _ph was just set to this control's preferred height, so relative moves and "p" heights
       // count in rows of this control.
       boolean prefH = yh.equals("p");
       // Text areas take their size from the description as rows and columns, so their w and h
       // must be numbers; "p" or "e" would throw NumberFormatException here.
       if (comp instanceof JTextArea) {
           JTextArea ta=(JTextArea)comp;
           ta.setRows((int)Float.parseFloat(yh));
           ta.setColumns((int)Float.parseFloat(xw));
       }
       //-----------------------------------------------------------                
       // x: leading + or - is an offset from the previous end
       //-----------------------------------------------------------                
       if (x.charAt(0) == '-' || x.charAt(0) == '+') {
           float val = Float.parseFloat(x.substring(1));
           if (val != 0) {
               _x = _xe + val * (x.charAt(0) == '-' ? -1 : 1);
           }
       } else {
           _x = Float.parseFloat(x);
       }
       //-----------------------------------------------------------               
       // y: e, + or - prefixes, otherwise in font heights
       //-----------------------------------------------------------                
       if (y.charAt(0) == 'e') {
           float val = Float.parseFloat(y.substring(1));
           _y = -9000f - val * _ph;
       } else if (y.charAt(0) == '-' || y.charAt(0) == '+') {
           float val = Float.parseFloat(y.substring(1));
           if (val != 0) {
               if (y.charAt(0) == '+') {
                   _y = _ye + (val - 1) * _ph + 4;
               } else {
                   _y -= val * _ph;
               }
           }
       } else {
           // Absolute y counts in M-heights: "3" with _heightOfM 16 gives 48.
           _y = Float.parseFloat(y) * _heightOfM;
       }
       // "e" marks a control that runs to the end. Because 9999 exceeds 7000 below, only its start
       // counts toward _wTot.
       if (xw.equals("e")) // till end
       {
           _xe = 9999;
       } else {
           float val = Float.parseFloat(xw);
           _xe = _x + val;
       }
       if (prefH) {
           _ye = _y + _ph;
       } else {
           _ye = _y + _ph * Float.parseFloat(yh);
       }
       if (_xe > 7000) {
           _wTot = Math.max(_wTot, _x);
       } else {
           _wTot = Math.max(_wTot, Math.max(_x, _xe));
       }
       if (_ye > 7000) {
           _hTot = Math.max(_hTot, _y);
       } else {
           _hTot = Math.max(_hTot, Math.max(_y, _ye));
       }
       // Heights "p" and "1" are both encoded as "p". Example: x 2, y 32, width 10 gives "
       // 2.0,32.0,10.0,p". restore parses this back.
       if (prefH || yh.equals("1")) {
           return " " + _x + "," + _y + "," + (_xe - _x) + "," + "p";
       } else {
           return " " + _x + "," + _y + "," + (_xe - _x) + "," + (_ye - _y);
       }
       }
   //===========================================================================
   // initialization 
   //===========================================================================
   /**
   * Converts type into component.
   */
   public JComponent getComponentFromType(FieldType type, String text,String option, String var)
      {
      // text must be non-null, since its length is read. Text of only spaces neither inherits _tip
      // nor is expanded.
      JComponent result=null;
      //------------------------------------------------------------------
      // if no text specified the use previous control tip as convenience
      //------------------------------------------------------------------
      String tip=null;
      boolean andFound=false;
      boolean optBlank=S.isBlank(option);
      String expansion=text;
      // Empty text inherits the tooltip left by the previous label. "$key" text takes its tooltip
      // from S.help(key), its shown text from S.iAnd(key) and saves Sect.f2And(key) in _varPrev.
      // Other text goes through Sect.f2And.
      if (text.length() == 0 && _tip !=null) {
          tip=_tip;
      } else if (!S.isBlank(text)) {
          if (text.charAt(0)=='$') {
              String key=expansion.substring(1);
              _varPrev=Sect.f2And(key);
              tip=S.help(key);
              expansion=S.iAnd(key);
          } else {
              expansion=Sect.f2And(text);
          }
          // Sect._andFound and Sect._and are static fields read after the expansion steps, so the
          // mnemonic flags and character come from there, not from the returned text.
          andFound=Sect._andFound;
      }

      // Reset to one M-height. Types that return early (border, listv, scroll, tabbed) and list
      // keep this value; the rest replace it with their preferred height at the end.
      _ph = _heightOfM;
      switch(type) {
      case color: 
      case button: {
          // color shares the button construction. Only the listener differs: color buttons open a
          // chooser, the others report to the parent, so the parent must implement ActionListener.
          boolean left= !optBlank && option.equalsIgnoreCase("left");
          JButton jc = new JButton(expansion) {
                    // Zeroes the side insets on every getInsets call. With the "left" option it
                    // also keeps a 5 pixel left inset and left-aligns the text.
                    @Override
             public Insets getInsets() { Insets i=super.getInsets(); i.left=0; i.right=0;
                          if (left) { i.left=5; setHorizontalAlignment(LEFT); }
                          return i;}
              };
          result = jc;
          if (andFound) jc.setMnemonic(Sect._and);
          if (var != null) {
              jc.setActionCommand(var);
              if (type == FieldType.color) {
                  jc.addActionListener(colorAction());
              } else {
                  jc.addActionListener((ActionListener)_par);
              }
          }
          break;
      }
      case check: {
          JCheckBox jc = new JCheckBox(expansion);
          result=jc;
          if (andFound) jc.setMnemonic(Sect._and);
          if (var!=null)
             {
             jc.setActionCommand(var);
             jc.addActionListener((ActionListener)_par);
             }
          break;
      }
      case radio: 
          JRadioButton jcr = new JRadioButton(expansion);
          result=jcr;
          if (andFound) jcr.setMnemonic(Sect._and);
          if (var!=null)
             {
             // Grouped before the action command is set, using the same variable, so group names
             // match what keyRead and keyWrite pass to groupSet and groupGet.
             groupAdd(jcr,var);
             jcr.setActionCommand(var);
             jcr.addActionListener((ActionListener)_par);
             }
          break;
      case comboe: // intentional fall through
      case combot: // intentional fall through
      case combo: {
          JComboBox jc = null;
          boolean ro = false;
          boolean ta = false;
          int maxLen = 99;
          //------------------------------------------------------
          // leading digits give the maximum length,
          // "ro" disables the combo, "ta" uses a JComboTA.
          //------------------------------------------------------
          if (!optBlank){
              int n;
              // Running n up to option.length() lets the end of the string take the same branch as
              // a non-digit, so an all-digit option is handled here.
              for (n = 0; n <= option.length(); n++) {
                  if (n == option.length() || !Character.isDigit(option.charAt(n))) {
                      if (n > 0) {
                          maxLen = Math.max(1, S.atoi(option.substring(0, n))); // in case 0
                          if (n == option.length()) {
                              option = "";
                          } else {
                              option = option.substring(n).trim();
                              if (!S.isBlank(option) && option.charAt(0) == ',') {
                                  option = option.substring(1).trim();
                              }
                          }
                          optBlank = S.isBlank(option);
                      }
                      break;
                  }
              }
              String o1 = option.toLowerCase();
              if (o1.startsWith("ro") || o1.startsWith("ta")) {
                  if (o1.startsWith("ro")) {
                      ro = true;
                  } else {
                      ta = true;
                  }
                  if (option.length() == 2) {
                      optBlank = true;
                  } else {
                      // Skips the two-letter flag and one separator after it, leaving the item
                      // source.
                      option = option.substring(3); //should be ,|ro
                  }
              }
          }
          // maxLen only reaches JComboTA; a plain JComboBox ignores it. A blank option gives an
          // empty combo, and "$..." fills it from S.ifArray with the row count equal to the item
          // count.
          if (optBlank) {
              jc = ta ? new JComboTA(maxLen) : new JComboBox();
          } else if (option.charAt(0) == '$') {
              ArrayList v = S.ifArray(option);
              Object[] ar = v.toArray();
              jc = ta ? new JComboTA(ar, maxLen) : new JComboBox(ar);
              jc.setMaximumRowCount(v.size());
          } else {
              S.fatal("Bad syntax with Combo");
          }
          // comboe is governed by _smComboEdit; combo and combot by _smComboStatic.
          if (type == FieldType.comboe && _smComboEdit ||
              type != FieldType.comboe && _smComboStatic) {
              jc.setFont(_exampleTextField.getFont());
              jc.setPreferredSize(_exampleTextField.getPreferredSize());
          }
          if (type == FieldType.comboe) jc.setEditable(true);
          if (ro) jc.setEnabled(false);
          result = jc;
          if (var != null) {
              jc.setActionCommand(var);
              jc.addActionListener((ActionListener)_par);
          }
          break;
      }
      case texta: 
          JTextArea jt=new MTextArea(expansion,option);
          result=jt;
          // Text areas get no action command; they only report focus, and only when the parent
          // implements FocusListener.
          if (var!=null && _par instanceof FocusListener)
             {
             jt.addFocusListener((FocusListener)_par);
             }
          break;
      case richtext: 
          result = new HolterRichTextEditControl();
          break;
      case time: 
          result = new MTimeField("", option);
          break;
      case pass: // intentional fall through
      case text: 
          JTextField jf;
          // pass fields ignore option and are plain JPasswordFields; text fields get an MText
          // built with option.
          if (type==FieldType.text)
             jf=new MText("",option);
          else  jf = new JPasswordField("");
          result=jf;
          if (var!=null)
             {
             jf.setActionCommand(var);
             if (_par instanceof FocusListener)
                {
                jf.addFocusListener((FocusListener)_par);
                }
             }
          break;
      case label: 
          // Labels default to right alignment. Options other than left, right or center are
          // ignored.
          int just=JLabel.RIGHT;
          if (!optBlank)
             {
             if (option.equalsIgnoreCase("left")) just=JLabel.LEFT;
             else if (option.equalsIgnoreCase("right")) just=JLabel.RIGHT;
             else if (option.equalsIgnoreCase("center")) just=JLabel.CENTER;
             }
          // Blank text becomes a single space.
          result= new JLabel(S.isBlank(expansion)?" ":expansion,just);
          if (andFound) ((JLabel)result).setDisplayedMnemonic(Sect._and);
          // The label keeps its tooltip only in _tip, for the next control; the tooltip step at
          // the end excludes labels.
          _tip=tip;
          break;
      // Returns before the common tail, so the border label gets no tooltip and _ph stays at one
      // M-height.
      case border: {
          JLabel label = new JLabel(expansion, JLabel.LEFT);
          label.setBorder(BorderFactory.createLoweredBevelBorder());
          label.setVerticalAlignment(JLabel.TOP);
          result = label;
          if (andFound) label.setDisplayedMnemonic(Sect._and);
          return result;
      }
      case list: 
          JList jli=new JList();
          result=jli;
          jli.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          break;
      case listv: 
          JList list = new JList();
          JScrollPane jc = new JScrollPane(list);
          result=jc;
          list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          // The tooltip goes on the inner list, not on the scroll pane that is returned, and _tip
          // is not cleared on this path.
          if (tip != null) {
              list.setToolTipText(tip);
          }
          return result;
      case scroll: 
          result=new JScrollPane();
          return result;
      case prog: 
          result = new JProgressBar(0, 100);
          break;
      case tabbed: 
          result=new JTabbedPane(JTabbedPane.TOP);
          return result;
      }
      if (result!=null)
         {
         // Clearing _tip means an inherited tooltip is used once, by the first non-label control
         // after the label.
         if (tip!=null && type !=FieldType.label)
            {
            _tip=null;
            result.setToolTipText(tip);
            }
         if (type!=FieldType.list) _ph=result.getPreferredSize().height;
         }
       return result;
      }
   ActionListener colorAction() {
       ActionListener result=new ActionListener() {
              @Override
          public void actionPerformed(ActionEvent e)
             {
             // The action command is the control's variable, so the button is found again by name.
             // The chooser is seeded with the current background, and a cancelled dialog returns
             // null, which leaves the colour unchanged.
             JButton b=(JButton)color(e.getActionCommand(),null,true);
             Color c= b.getBackground();
             c = JColorChooser.showDialog(_par,
                                S.expandByCatalogOrDie("Title.ColorChooser"),c);
             if (c != null)
                {
                b.setBackground(c);
                b.setForeground(rgbInvert(c));
                }
             }
          };
       return result;
       }
   //===========================================================================
   // creation
   //===========================================================================
   /**
   * Assumes Containter is JPanel and initializes layout.
   */
   @Override
   public void layoutAndFocus(JPanel p) {
       // Layout comes first so the components are on the panel before the focus policy and the
       // initial focus request refer to them.
       layout(p);
       setFocusComponent(p);
   }
   private void layout(JPanel p)
      {
      // Grid receives the totals computed by xy and the capped window size. Entries with a null
      // component, such as rest lines, are skipped.
      float hTot = _tab ? -_hTot : _hTot;
      p.setLayout(new Grid(_wTot,hTot,_winW, _winH));
      for (int i=0;i<_resDataList.length;i++)
         {
         JComponent c=_resDataList[i].getCom();
         String s=_resDataList[i].getXy();
         if (c!=null)
            {
             // The xy string is the Grid constraint; index -1 appends, so panel order follows the
             // description.
             p.add(c,s,-1);
            }
         }
      }
   //===========================================================================
   // keyboard context
   //===========================================================================
   /**
   * Installs the focus traversal policy and focuses the first control.
   */
   public void setFocusComponent(JPanel p)
      {
      // The first component is computed before the policy is installed, since np only reads
      // _resDataList and does not need the panel.
      final MFocus mfocus=new MFocus();
      Component c=mfocus.getFirstComponent(null);
      p.setFocusCycleRoot(true);
      p.setFocusTraversalPolicy(mfocus);
      if (c instanceof JComponent)
         {
         final JComponent jc=(JComponent)c;
         if (jc.isRequestFocusEnabled() && jc.isEnabled())
            {
            // invokeLater defers the request past events already queued. The 100 ms sleep also
            // runs on the event thread, and any exception, including interruption, is discarded.
            SwingUtilities.invokeLater(new Runnable() {
                     @Override
               public void run() {
                   try {
                       Thread.sleep(100);
                       jc.requestFocus();
                   }catch(Exception ex){}
                   }
               });
            }
         }
      }
   /**
    * Every query ignores the container and walks _resDataList by index with wrap-around, so focus
    * order is description order, not screen position.
    */
   private class MFocus extends LayoutFocusTraversalPolicy
      {
      @Override
      public Component getComponentAfter(Container fcr, Component comp)
         {
         return np(comp,1);
         }
      @Override
      public Component getComponentBefore(Container fcr, Component comp)
         {
         return np(comp,-1);
         }
      @Override
      public Component getDefaultComponent(Container fcr)
         {
         return np(null,1);
         }
      @Override
      public Component getFirstComponent(Container fcr)
         {
         return np(null,1);
         }
      @Override
      public Component getLastComponent(Container fcr)
         {
         return np(null,-1);
         }
      @Override
      public Component getInitialComponent(Window window)
         {
         // Falls back to the window itself when no control qualifies and the window can take
         // focus.
         Component result=getDefaultComponent(window);
         if (result==null && window.isFocusableWindow()) result=window;
         return result;
         }
      Component np(Component comp, int incr)
         {
         // Finds the index of comp, also matching the editor component of a combo whose editor is
         // a BasicComboBoxEditor, since that is what holds focus. If comp is not found, pos stays
         // 0.
         int len=_resDataList.length;
         int pos=0;
         Component result=comp;
         if (comp != null) {
             for (int i=0; i<len; i++) {
                 JComponent c=_resDataList[i].getCom();
                 if (c == comp) {
                     pos=i;
                     break;
                 }
                 if (c instanceof JComboBox) {
                     JComboBox jc=(JComboBox)c;
                     if (jc.getEditor() instanceof BasicComboBoxEditor) {
                         c=(JComponent)((BasicComboBoxEditor)jc.getEditor()).getEditorComponent();
                         if (c == comp) {
                             pos=i;
                             break;
                         }
                     }
                 }
             }
         } else {
             // With no comp, pos is set so the first step lands on index 0 going forward or index
             // len-1 going back. The fallback result is that end entry's component.
             pos = (incr > 0) ? len-1 : 0;
             result = (incr > 0) ? _resDataList[0].getCom() : _resDataList[len-1].getCom();
         }
         // Steps from pos with wrap-around and stops on returning to pos, so pos itself is never a
         // candidate. Example: len 5, pos 3, incr 1 visits 4, 0, 1, 2.
         for (int i=(pos + incr + len) % len; i != pos; i=(i + incr + len) % len)
            {
            JComponent c= _resDataList[i].getCom();
            boolean skip= _resDataList[i].getSkip();
            // Labels, hidden controls and null entries are never focus targets.
            if (c!=null && !(c instanceof JLabel) && c.isVisible())
               {
               // Entries flagged skip are passed over only when moving forward; backward traversal
               // can still land on them.
               if (incr != 1 || !skip) {
                   if (c instanceof JComboBox) {
                       JComboBox jc=(JComboBox)c;
                       // An editable combo yields its editor component, so focus enters the text
                       // part. A non-editable text field is passed over.
                       if (jc.isEditable() &&
                           jc.getEditor() instanceof BasicComboBoxEditor) {
                           c=(JComponent)((BasicComboBoxEditor)jc.getEditor()).getEditorComponent();
                       }
                   } else if (c instanceof JTextField) {
                       if (!((JTextField)c).isEditable()) {
                           continue; //out
                       }
                   }
                   if (c.isRequestFocusEnabled() && c.isEnabled())
                       return c;
               }
               }
            }
         return result;
         }
      }
   //===========================================================================
   // state
   //===========================================================================
   /**
   * Finds a control of any type.
   */
   public JComponent o(String name, boolean isFatal)
      {
      // FieldType.ZERO acts as a wildcard, so any type with this name matches.
      return findControl(name,FieldType.ZERO, isFatal);
      }

    public JButton getCancelButton() {
        return _can;
    }

    public JButton getOKButton() {
        return _ok;
    }

    public ResData[] getResDataList() {
        return _resDataList;
    }

    public int winH() {
        return _winH;
    }

    public int winW() {
        return _winW;
    }

   /**
    * Find control for internal updating an querying
    */
   public JComponent findControl(String name, FieldType type, boolean isFatal) {
      JComponent result=null;
      int ind;
      // Anything from '=' on is dropped and the rest trimmed: "Name = 5" looks up "name".
      if ((ind=name.indexOf('='))>-1) name=name.substring(0,ind).trim();
      name = name.toLowerCase(Locale.US);
      _oInd=-1;
      // The first entry in list order with that name and a fitting type wins, and _oInd records
      // its index.
      for (int i=0; i < _resDataList.length && result==null; i++)
         {
         String varName=_resDataList[i].getVar();
         FieldType resType=_resDataList[i].getType();
         JComponent c= _resDataList[i].getCom();
         if (name.equals(varName) && (type==FieldType.ZERO || type==resType))
             {
             result=c;
             _oInd=i;
             }
         }
      // A fatal miss first prints every entry's variable and type, then the dump, then calls
      // S.fatal.
      if (result==null && isFatal)
         {
         for (int i=0; i < _resDataList.length && result==null; i++)
            {
            String varName=_resDataList[i].getVar();
            FieldType resType=_resDataList[i].getType();
            S.debug(varName+" "+resType);
            }
         dump();
         S.fatal("Component/type not found: "+name+"/"+type+" "+type);
         }
      return result;
      }
   private void dump()
      {
      for (int i=0; i < _resDataList.length; i++)
         {
         FieldType resType = _resDataList[i].getType();
         String varName=_resDataList[i].getVar();
         String typeS=resType.toString();
         // Prints the type twice, once by string concatenation and once through toString.
         S.debug("" + resType + " " + typeS + " "+(varName==null ? "" : varName));
         }
      }
   private JComponent o(String name, FieldType[] types, boolean isFatal)
      {
      JComponent result=null;
      // All types but the last are tried non-fatally; only the last uses isFatal, so a fatal
      // report names only that type. types must not be empty.
      for (int i=0; i < types.length-1; i++)
         {
         if ((result=findControl(name,types[i],false))!=null)  return result;
         }
      return findControl(name,types[types.length-1],isFatal);
      }
   /**
    * Find the resource data of a control.
    */
   public ResData getO(String name, boolean isFatal)
      {
      ResData result= null;
      // Reads _oInd right after its own findControl call, because any later lookup overwrites it.
      if (findControl(name,FieldType.ZERO,isFatal)!=null)
          {
          result=_resDataList[_oInd];
          }
      return result;
      }

   /**
    * Find control from index.
    */
   public JComponent o(int index)
      {
      JComponent result = null;
      // An index out of range gives null, not an exception.
      if (index >= 0 && index < _resDataList.length)
          {
          result = _resDataList[index].getCom();
          }
      return result;
      }
   public JButton button(String name, String text, boolean isFatal)
      {
      JButton result=(JButton)findControl(name,FieldType.button,isFatal);
      if (result!=null && text!=null) result.setText(text);
      return result;
      }
   private JButton color(String name, Color color, boolean isFatal)
      {
      JButton result=(JButton)findControl(name,FieldType.color,isFatal);
      if (result!=null && color!=null)
         {
         result.setBackground(color);
         result.setForeground(rgbInvert(color));
         }
      return result;
      }
   private static Color rgbInvert(Color c)
      { return rgbInvert(c.getRed(), c.getGreen(), c.getBlue()); }
   private static Color rgbInvert(int r, int g, int b)
      {
      // Only pure black (sum 0) gets a white foreground; every other colour, even (0,0,1), gets
      // black.
      if (r+g+b==0) { b=255; g=255; r=255; }
      else { b=0; g=0; r=0; }
      return new Color(r,g,b);
      }
   public JCheckBox check(String name, boolean check, boolean isFatal)
      {
      JCheckBox result=(JCheckBox)findControl(name,FieldType.check,isFatal);
      if (result!=null) result.setSelected(check);
      return result;
      }
   public JRadioButton radio(String name, boolean check, boolean isFatal)
      {
      JRadioButton result=(JRadioButton)findControl(name,FieldType.radio,isFatal);
      // ButtonGroup deselects the other radios of the group when one is selected.
      if (result!=null) result.setSelected(check);
      return result;
      }
   public JRadioButton radio(String name)
      {
      JRadioButton result=(JRadioButton)findControl(name,FieldType.radio,true);
      return result;
      }
   public JList list(String name, Object[] list, String select, boolean isFatal)
      {
      JList result=(JList)findControl(name,FieldType.list,isFatal);
      // A null list leaves both the data and the selection unchanged. A null select picks index 0.
      if (result!=null && list!=null)
         {
         result.setListData(list);
         if (select!=null) result.setSelectedValue(select,true);
         else result.setSelectedIndex(0);
         }
      return result;
      }
   private JScrollPane scroll(String name, FieldType type, boolean isFatal)
      {
      JScrollPane result=(JScrollPane)findControl(name,type,isFatal);
      if (result!=null)
         {
         // Backing-store scrolling is set on each lookup; the private and public overloads differ
         // only in the type they search for.
         result.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
         }
      return result;
      }
   public JScrollPane scroll(String name, boolean isFatal)
      {
      JScrollPane result=(JScrollPane)findControl(name,FieldType.scroll,isFatal);
      if (result!=null)
         {
         result.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
         }
      return result;
      }
   public JList listV(String name, ArrayList list, int select, boolean isFatal)
      {
      // Index 0 is selected first through the String overload, then the index goes through S.range
      // with bounds 0 and size-1.
      JList result=listV(name,list,(String)null,isFatal);
      if (result!=null && list!=null)
         {
         result.setSelectedIndex(S.range(0,list.size()-1,select));
         }
      return result;
      }
   public JList listV(String name, ArrayList list, String select, boolean isFatal)
      {
      JScrollPane p=scroll(name,FieldType.listv,isFatal);
      return listV(p, list, select, isFatal);
      }
   /**
   * Assumes JScrollPane as well.
   * @param list list data as a Vector
   */
   public JList listV(String name, Vector list, String select, boolean isFatal)
      {
      JScrollPane p=scroll(name,FieldType.listv,isFatal);
      return listV(p, list, select, isFatal);
      }

   private JList listV(JScrollPane p, Object list, String select, boolean isFatal)
      {
      JList result=null;
      if (p!=null)
          {
          // The viewport's view is cast to JList, which is what the listv case creates. Data other
          // than Vector or ArrayList is cast to String[].
          result=(JList)p.getViewport().getView();
          if (list!=null)
              {
              if (list instanceof Vector) result.setListData((Vector)list);
              else if (list instanceof ArrayList) result.setListData(((ArrayList)list).toArray());
              else result.setListData((String[])list);
              if (select!=null) result.setSelectedValue(select,true);
              else result.setSelectedIndex(0);
              }
         }
      return result;
      }
   private static JComboBox combo(JComboBox result, Object o,String select)
      {
      if (result!=null)
         {
         // The current selection is captured before the model is replaced and reselected
         // afterwards. A combo showing "B" gets a new list and still shows "B" if the new list has
         // it.
         if (select!=null && select.equals(KeepComboE))
            {
            select=(String)result.getSelectedItem();
            }
         if (o!=null)
            {
            // A non-null o must be a Vector or an Object[]. The row count grows to the item count,
            // so the popup shows every item.
            if (result.getItemCount()>0) result.removeAllItems();
            if (o instanceof Vector)
               {
               Vector v=(Vector)o;
               result.setModel(new DefaultComboBoxModel<Object>(v));
               result.setMaximumRowCount(v.size());
               }
            else
               {
               Object[] list = (Object[])o;
               result.setModel(new DefaultComboBoxModel<Object>(list));
               result.setMaximumRowCount(list.length);
               }
            }
         // A null select leaves the choice to the new DefaultComboBoxModel, which selects its
         // first item when not empty.
         if (select!=null) result.setSelectedItem(select);
         }
      return result;
      }
   public static JComboBox combo(JComboBox result, Object[] list, int index)
      {
      if (combo(result,list,(String)null)!=null)
         {
         // A null or empty list leaves the selection alone; otherwise the index goes through
         // S.range with bounds 0 and length-1.
         if (list!=null && list.length>0)
            {
            result.setSelectedIndex(S.range(0,list.length-1,index));
            }
         }
      return result;
      }
   private JComboBox combo(String name, Object[] list, String select, boolean isFatal)
      {
      // The name is searched as combo, then combot, then comboe; only the comboe search can be
      // fatal.
      JComboBox result=
         (JComboBox)o(name,new FieldType[] {FieldType.combo,FieldType.combot,FieldType.comboe},isFatal);
      return combo(result, list, select);
      }
   public JComboBox combo(String name, Object o,String select, boolean isFatal)
      {
      JComboBox result=
         (JComboBox)o(name,new FieldType[] {FieldType.combo, FieldType.combot, FieldType.comboe},isFatal);
      return combo(result, o, select);
      }
   public JComboBox combo(String name, Object[] list, int index, boolean isFatal)
      {
      JComboBox result=
         (JComboBox)o(name,new FieldType[] {FieldType.combo, FieldType.combot, FieldType.comboe},isFatal);
      return combo(result, list, index);
      }
   public JPasswordField pass(String name, String text, boolean isFatal)
      {
      JPasswordField result= (JPasswordField)findControl(name,FieldType.pass,isFatal);
      if (result!=null && text!=null) result.setText(text);
      return result;
      }
   public JTextField text(String name, String text, boolean isFatal)
      {
      JTextField result= (JTextField)findControl(name,FieldType.text,isFatal);
      // A null text only looks the field up, leaving its content unchanged.
      if (result!=null && text!=null)
         {
         result.setText(text);
         }
      return result;
      }
   public JLabel label(String name, JComponent c, boolean isFatal)
      {
      JLabel result=(JLabel)findControl(name,FieldType.label,isFatal);
      if (result!=null && c !=null)
         {
         result.setLabelFor(c);
         }
      return result;
      }
   //===========================================================================
   // state
   //===========================================================================
   private static String controlGet(Object o, FieldType type)
      {
      JComponent c=(JComponent)o;
      String result="";
      // MTimeField is tested before JTextField and MText converts inside the JTextField branch, so
      // the more specific kinds get their own conversion. Time converts when not ISO, dates
      // always, and decimals when the local decimal point is not '.'.
      if (c instanceof MTimeField) result=(String)((MTimeField)c).getValue();
      else if (c instanceof JTextField) {
          result = ((JTextField)c).getText();
          if (c instanceof MText) {
              MText mt = (MText)c;
                Doc doc = mt.doc();
              if ( doc.isTypeTime()) {
                  if (!MTimeUtils.isIso()) {
                      result = MTimeUtils.loc2sb(result);
                  }
              } else if (doc.type() == Doc.Date) {
                  result = MDate.loc2sb(result,false);
              } else if (doc.type() == Doc.Dec && S.decimalPt() != '.') {
                  result = S.loc2dec(result);
              }
          }
      }
      else if (c instanceof JTextArea) result=((JTextArea)c).getText();
      else if (c instanceof JCheckBox)
          result=((JCheckBox)c).isSelected()? "1":"0";
      else if (c instanceof JComboBox)
         {
         // combot and comboe store the selected item's text; a plain combo stores the selected
         // index, which is -1 when nothing is selected.
         if (type==FieldType.combot || type==FieldType.comboe)
            {
            result=(String)((JComboBox)c).getSelectedItem();
            }
         else result=S.ltoa(((JComboBox)c).getSelectedIndex());
         }
      else if (c instanceof JButton && type==FieldType.color)
         {
         Color color=c.getBackground();
         // Colours store three space-separated components, each formatted by S.ltoa with 3 and
         // false.
         result=S.ltoa(color.getRed(),3,false)+" "+
                S.ltoa(color.getGreen(),3,false)+" "+
                S.ltoa(color.getBlue(),3,false);
         }
      return result;
      }
   
   private static JComponent controlSet(Object o, String val, FieldType type)
       {
       JComponent c = (JComponent)o;
       // A null value becomes an empty string, so every branch below can read val's length.
       if (val == null) {
           val = "";
       }
       if (c instanceof JCheckBox) {
           ((JCheckBox)c).setSelected(S.atob(val));
       } else if (c instanceof MText) {
           MText mt=(MText)c;
           int maxLen = mt.maxLen();
           int typed = mt.type();
           // MText comes before the plain JTextField branch. Date and time values are converted
           // with sb2loc, and longer values are cut to maxLen: maxLen 5 turns "abcdefg" into
           // "abcde".
           if (typed == Doc.Date) {
               mt.setText(MDate.sb2loc(val,true));
           } else if ( mt.doc().isTypeTime()) {
               mt.setText(MTimeUtils.sb2loc(val,typed,true));
           } else if (typed==Doc.Int &&
                        (S.isBlank(val) || Sect.faked())) {
               // Type 1 falls back to the field's default when the stored value is blank, or when
               // the field was missing from the key (Sect.faked()).
               mt.setText(Long.toString(mt.def()));
           } else if (maxLen>=1 && maxLen<=val.length()) {
               mt.setText(val.substring(0,maxLen));
           } else {
               mt.setText(val);
           }
       }
       else if (c instanceof MTextArea)
          {
          MTextArea mt=(MTextArea)c;
          int maxLen=mt.maxLen();
          // Text areas truncate the same way when maxLen is at least 1.
          if (maxLen>=1 && maxLen<=val.length())
             mt.setText(val.substring(0,maxLen));
          else mt.setText(val);
          }
       else if (c instanceof MTimeField)
          {
          ((MTimeField)c).setValue(val);
          }
       else if (c instanceof JTextField) {
           ((JTextField)c).setText(val);
       } else if (c instanceof JTextArea) {
           ((JTextArea)c).setText(val);
       } else if (c instanceof JComboBox) {
          JComboBox combo = (JComboBox)c;
          int index=S.atoi(val);
          int count=combo.getItemCount();
          // A non-editable combo with no items is left alone.
          if (count>0 || type==FieldType.comboe)
             {
             // combot, comboe, non-numeric values and out-of-range indexes select by item. With 3
             // items, "1" selects index 1, while "7" goes to setSelectedItem, which a non-editable
             // combo ignores when no item matches.
             if (type==FieldType.combot || type==FieldType.comboe || !S.isNumber(val) ||
                  index>=count)
                combo.setSelectedItem(val);
             else combo.setSelectedIndex(S.atoi(val));
             }
          }
       else if (c instanceof JButton && type==FieldType.color)
          {
          // Up to three tokens are read and missing ones stay 0: "255 128" gives (255,128,0) with
          // a black foreground. A component above 255 makes the Color constructor throw
          // IllegalArgumentException.
          StringTokenizer st=new StringTokenizer(val);
          int[] rgb={0,0,0};
          for (int i=0; i<rgb.length && st.hasMoreElements(); i++)
             {
             rgb[i]=S.atoi(st.nextToken().trim());
             }
          c.setBackground(new Color(rgb[0],rgb[1],rgb[2]));
          c.setForeground(rgbInvert(rgb[0],rgb[1],rgb[2]));
          }
       return c;
       }
   public void groupSet(String name, int val)
      {
      for (int i=0; i<_groupName.size(); i++)
         {
         if (!_groupName.get(i).equals(name)) continue;
         ButtonGroup p=_group.get(i);
         Enumeration e=p.getElements();
         JRadioButton b=null;
         int j;
         // Advances to the button at position val (0-based); if the group has fewer buttons, the
         // first one is selected. With 3 buttons, val 1 picks the second and val 5 the first. val
         // must be non-negative, or b stays null.
         for (j=0; j<=val && e.hasMoreElements(); )
             {
             b=(JRadioButton)e.nextElement();
             j++;
             }
         if (j<=val) b=(JRadioButton)p.getElements().nextElement();
         b.setSelected(true);
         break;
         }
      }
   private String groupGet(String name)
      {
      // Returns the 0-based position of the selected radio as text, and "0" when none is selected
      // or no group has this name.
      String result="0";
      for (int i=0; i<_groupName.size(); i++)
         {
         if (_groupName.get(i).equals(name))
            {
             ButtonGroup p=_group.get(i);
             Enumeration e=p.getElements();
             int j=0;
             while (e.hasMoreElements())
                {
                if (((JRadioButton)e.nextElement()).isSelected())
                   {
                   result=S.ltoa(j);
                   break;
                   }
                j++;
                }
             break;
             }
         }
      return result;
      }
   public void keyRead(Key key)
      {
      for (int j=0; j < _resDataList.length; j++)
         {
         String var = _resDataList[j].getVar();
         int ind=var.lastIndexOf(".");
         FieldType type = _resDataList[j].getType();
         // Only variables with a dot bind to the key. "ui.width" reads field "width" of section
         // "ui"; ".width" uses key.s(0). A missing section is skipped.
         if (ind>=0)
            {
             Sect s=(ind>0)?key.section(var.substring(0,ind), Key.Snull):key.s(0);
            if (s!=null)
               {
             // Sect.Fake is the default for a missing field; controlSet checks Sect.faked() to
             // give Int fields their own default.
             String f=s.fieldValue(var.substring(ind+1),Sect.Fake);
               // Radios are set through their group using the full variable, so only the radio
               // that opened a group finds a matching name.
               if (type==FieldType.radio) groupSet(var, S.atoi(f));
               else controlSet(_resDataList[j].getCom(),f,type);
               }
            }
         }
      }
   public void keyWrite(Key key)
      {
      for (int j=0; j < _resDataList.length; j++)
         {
         String var = _resDataList[j].getVar();
         int ind=var.lastIndexOf(".");
         FieldType type = _resDataList[j].getType();
         if (ind>=0)
            {
            String sname=var.substring(0,ind);
             Sect s=(ind>0)?key.section(sname,Key.Snull):key.s(0);
            // Unlike keyRead, a missing section is added so the value can still be written.
            if (s==null)
               { key.addSect(sname); s=key.section(sname); }
            String val;
            if (type==FieldType.radio) val=groupGet(var);
            else val=controlGet(_resDataList[j].getCom(),type);
            s.rep(var.substring(ind + 1),val);
            }
         }
      }
   public boolean valid()
      {
      boolean result=true;
      Object o;
      // Only text fields are checked, as MText, and the loop stops at the first invalid one.
      for (int j=0; j < _resDataList.length && result; j++)
         {
         FieldType type = _resDataList[j].getType();
         o= _resDataList[j].getCom();
         if (type==FieldType.text)
            {
            result=((MText)o).valid(true);
            if (!result)
              {
              // The parent is asked for focus before the field, so the failing field ends up
              // focused.
              _par.requestFocus();
              ((MText)o).requestFocus();
              }
            }
         }
      return result;
      }
   /**
   * Returns the label preceding the control, or null if not found.
   */
   public JLabel labelO(String name, boolean isFatal)
      {
      // The label counts only if it is the entry immediately before the control in list order. The
      // search ends at the control's first occurrence whether or not a label precedes it.
      JComponent c=findControl(name,FieldType.ZERO,isFatal);
      JLabel result=null;
      if (c!=null)
         {
         for (int i=0; i<_resDataList.length && result==null; i++)
            {
            if (_resDataList[i].getCom()==c)
               {
                if (i > 0 && _resDataList[i-1].getCom() instanceof JLabel)
                    result=(JLabel) _resDataList[i-1].getCom();
                    break;
                }
            }
         }
      if (result==null && isFatal)
         {
          S.fatal("Could not find JLabel: "+name);
          }
      return result;
      }
   }
