/*
 * Runs the settings dialog in which the user chooses and orders the columns of the patient list.
 * _vars holds the field display texts still available and _sels the chosen ones in order. Commands
 * move entries between the two lists or reorder _sels. ok() maps the chosen texts back to field
 * names and, if the list changed, installs it in Ini and rebuilds the Back and Rst panels.
 */
package com.prinodex.back;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.StrVect;

import java.util.Collections;

import javax.swing.JList;

public
class SettingsDialog extends MDialog {

  public SettingsDialog(){
    defaultPanel("$app/settings.ini", null, _ini);
    // Each current column is expanded through the catalog as "Pat."+name, and an exact,
    // case-sensitive match removes it from _vars.
    for(int i=0; i<_ini._vcols.size(); ++i)
      _sels.add(S.expandByCatalogOrDie("Pat."+_ini._vcols.getS(i)));
    Collections.sort(_vars, String.CASE_INSENSITIVE_ORDER);
    for(int i=0; i<_sels.size(); ++i){
      String val=_sels.getS(i);
      for(int j=0; j<_vars.size(); ++j){
        if(val.equals(_vars.getS(j))){
          _vars.remove(j);
          break;
        }
      }
    }
    _varList=_res.listV("vars", _vars, null, true);
    _selList=_res.listV("varSel", _sels, null, true);
    setVisible(true);
  }

  public
  boolean ok(){
    boolean Result = super.ok();
    if(!Result)
      return Result;
    {
      // The list counts as changed if the count differs or any position differs. A._reportOnly is
      // cleared on every successful OK.
      boolean changed=_sels.size()!=_ini._vcols.size();
      A._reportOnly=false;
      for(int i=0; i<_sels.size(); ++i){
        String sel=_sels.getS(i);
        for(int j=0; j<_ini._fields.length; ++j){
          if(sel.equals(_ini._fields[j])){
            _sels.set(i, sel=_ini._names[j]);
            break;
          }
        }
        if(!changed)
          changed=!sel.equals(_ini._vcols.getS(i));
      }
      if(changed){ // change in config
        if(_sels.size() == 0)
          _sels.add("backup");
        _ini._vcols=new StrList(_sels);
        _ini.dirty(true);
        Back.t.newCols();
        Rst.t.newCols();
      }
    }
    // The refresh runs only when the dialog marked something dirty, and setting the new columns
    // calls dirty(true).
    if(wasDirty()){
      Back.t.actionPerformed("back.refresh");
      Back.t._from.clearSelection();
    }
    return Result;
  }

  public
  boolean action1(String cmd){
    int varInd =_varList.getSelectedIndex(),
    selInd = _selList.getSelectedIndex();
    String var = _vars.size() > 0 ? (String)_varList.getSelectedValue() : null;
    String sel = _sels.size() > 0 ? (String)_selList.getSelectedValue() : null;
    if(cmd.equals("varadd")){
      if(var!=null){
        _sels.add(var);
        _vars.remove(varInd);
      }
    }else if(cmd.equals("vardel")){
      if(sel!=null){
        _vars.add(sel);
        _sels.remove(selInd);
      }
    }else if(cmd.equals("upsel") || cmd.equals("dnsel") || cmd.equals("topsel")){
      if(sel!=null){
        // Moving to the top inserts a copy at 0 and removes the old one, now at selInd+1.
        if(cmd.equals("topsel") && selInd>0){
          _sels.add(0, sel);
          _sels.remove(selInd+1);
          if(selInd < _sels.size()-1)
            ++selInd;
        }else if(cmd.equals("upsel") && selInd>0){
          // Example: [a,b,c] with c selected gives add(1,c) → [a,c,b,c], then remove(3) → [a,c,b],
          // and the selection becomes 1.
          _sels.add(selInd-1, sel);
          _sels.remove(selInd--+1);
        }else if(cmd.equals("dnsel") && selInd<_sels.size()-1){
          // Example: [a,b,c] with a selected gives add(2,a) → [a,b,a,c], then remove(0) → [b,a,c],
          // and the selection becomes 1.
          _sels.add(selInd+2, sel);
          _sels.remove(selInd++);
        }
        _selList.setListData(_sels);
        _selList.setSelectedIndex(selInd);
      }
    }else if(cmd.equals("varaddall")){
      // Add all selects every field in alphabetical order.
      _vars =new StrVect();
      _sels =new StrVect(_parm);
      Collections.sort(_sels, String.CASE_INSENSITIVE_ORDER);
    }else if(cmd.equals("vardelall")){
      _sels =new StrVect();
      _vars =new StrVect(_parm);
    }
    // Only commands starting with "var" resort the available list, reload both lists and clamp
    // both selections into range.
    if(cmd.startsWith("var")){
      Collections.sort(_vars, String.CASE_INSENSITIVE_ORDER);
      _selList.setListData(_sels);
      _varList.setListData(_vars);
      varInd=S.range(0, _vars.size()-1, varInd);
      selInd=S.range(0, _sels.size()-1, selInd);
      _varList.setSelectedIndex(varInd);
      _selList.setSelectedIndex(selInd);
    }
    return false;
  }

   final Ini              _ini    =Ini.t;
   /**
    * _parm keeps the full field list, so that add all and remove all can rebuild from it.
    */
   private StrVect        _parm   =new StrVect(_ini._fields); // from fields.ini
   private StrVect        _vars   =new StrVect(_parm); // shown in Var list
   private StrVect        _sels   =new StrVect(); // shown in Select list

  private JList  _varList, _selList;

};
