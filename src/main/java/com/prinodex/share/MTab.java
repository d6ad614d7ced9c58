package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

// -------------------------------------- MTab ----------------------------------------
public class MTab extends JDialog implements ActionListener{
    public JTabbedPane             _tab             = new JTabbedPane(JTabbedPane.TOP);
    public JPanel                  _pane            = new JPanel(new BorderLayout());
    public boolean                 _ready;
    /** An array of all fields of the current MTab.  MTab provides advanced services, including verification, to the fields in the dialog. */
    public Res[]                   _res;
    /** A key containing data used to load and save this MTab*/
    public Key                     _key;

    /**
     * Static, so all MTab dialogs share one flag; the last dialog to apply or cancel decides what
     * saved() returns.
     */
    private static boolean _saved;
    /** Returns a flag indicating whether or not the dialog was fully processed before it was closed (by clicking Ok). */
    public static boolean saved(){return _saved;}
    /** Set the saved flag to be returned by public boolean saved().  This routine is used internally and may also be used by subclients. */
    public static boolean saved(boolean saved){return _saved = saved;}

    // ------------------------------------ constructors ------------------------------------
                                public MTab()                                          {super(S.getTopFrame()); setModal(true); init();}
                                public MTab(Frame owner)                               {super(owner);                           init();}
                                public MTab(Frame owner, boolean modal)                {super(owner, modal);                    init();}
                                public MTab(Frame owner, String title)                 {super(owner, title);                    init();}
                                public MTab(Frame owner, String title, boolean modal)  {super(owner, title, modal);             init();}// ------------- MTab -----------------

    // ---------------------------------------- setVisible ----------------------------------------
    /** Overrides the parent setVisible and allows interception of the actionPerformed.
     *  Action events are only handled once the dialog has been made visible,
     *  so you won't get actionPerformed's on your setup combo boxes.
     *  @param vis  indicates if the dialog is to be displayed (true) or hidden (false).
     */
    public void setVisible(boolean vis){
        // Only turning the dialog on arms event handling; hiding it leaves _ready true, so a
        // dialog shown once keeps handling actions when shown again.
        if(vis)_ready = true;
        super.setVisible(vis);
    }// --------- setVisible ------------

    // ----------------------------------------- actionPerformed -----------------------------------------
    /** Calls the appropriate action methods after an action is initiated by the user (pushing button or changing drop box choice).
     *  The MTab designer (developer) should override action1 (or action if a string or command triggered the event) containing the necessary responses that the action perform.
     */
    public void  actionPerformed(ActionEvent e){
        // Events fired while fields are filled in before the first show are ignored here, so combo
        // box setup does not trigger action code.
        if(_ready){
            String command = e.getActionCommand();// returns the button name or empty string from combo box.
            Object o       = e.getSource();
            // A non-null command goes through action first, and action1(Object) then runs for the
            // same event, so both handlers see every event.
            if(command != null) action(command);
                                action1(o);
        }
    }// ------------ actionPerformed 

    /** Cancels the dialog when the window is closed or Escape is pressed.*/
    public void init(){
        // Closing from the title bar goes through can, so it clears the saved flag just as the
        // Cancel button does.
        addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e){can();}});
        ActionListener esc = new ActionListener(){public void actionPerformed(ActionEvent e){can();}};
                                                  // Registered on the root pane for the whole focused
                                                  // window, so Escape cancels whichever field has
                                                  // focus.
                                                  getRootPane().registerKeyboardAction(esc, MDialog._esc, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /** Checks the values and returns true if all good or false otherwise*/
    public boolean  valid(){
        // Stops at the first field that fails; a null _res counts as valid, so a dialog without
        // fields always applies.
        if(_res != null) for(int i=0; i<_res.length; i++) if(!_res[i].valid()) return false;
        return true;
    }

    /**
     * Calls the appropriate action methods in the subclass (user defined section) of this object for each tab in the dialog.
     * @param  command  The command has values as defined in the user override sections of that method (action1).
     */
    public boolean  action(String command) {
        boolean Result = true;
        // Ok, Cancel, Apply and Print commands are handled here and never reach action1(String);
        // any other command is passed on, and its result is returned.
        if(     command.equals(Ok.CmdOk)){        ok();
        }else if(command.equals(Ok.CmdCan)){      can();
        }else if(command.equals(Ok.CmdApp)){     apply();
        }else if(command.equals(Ok.CmdPrint)){   print1();
        }else {                   Result = action1(command);
        }
        return Result;
    }// --------------- action ----------------

    /** Applies the dialog and closes it if apply succeeded; returns the result of apply. */
                                public boolean  ok()                   {boolean Result = apply(); if(Result) shutdown(); return Result;}

    /** Disassembles the current dialog */
    /*  virtual  */             public void shutdown()                 {setVisible(false); dispose();}
    /** Closes the dialog without doing anything. */
                                public void  can()                     {_saved = false; shutdown();}
    /** Returns false if format errors occur, or true to indicate that everything has been processed and saved. */
                                public boolean   apply()                   {_saved = valid(); if(_saved) save(); return _saved;}
    /** Writes the fields of the dialog to the key and writes the key. */
                                public void save(){if(_res!= null && _key!= null){for(int i=0; i<_res.length; i++)_res[i].keyWrite(_key); _key.write();}}

    //  ----------------------------------------- user overridable methods --------------------------------------------

    /**
     * The overridable event handling method for MTab.  Performs actions based on events generated by buttons as indicated by the command (button name).
     * @param  command  The command has values as defined in the user override sections of that method(action1).  See Ok.java for command string constants.
     */
    public    boolean  action1(String command){return false;}

    /**
     * The overridable event handling method for MTab.  Performs actions based on events generated by buttons and drop down boxes as indicated by the source (button or drop box) object.
     * @param  o  the object (button or drop box) activated.  May need to identify by using instanceof() method to determine which object was activated.
     */
    /* virtual */       public boolean action1(Object o){return false;}

                               /**
                                * Print does nothing by default and returns 0; subclasses override
                                * it for the Print button.
                                */
                               public int print1(){return 0;}
    }// --------------------------------------------------- class MTab ------------------------------------------------------
