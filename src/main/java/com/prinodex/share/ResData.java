package com.prinodex.share;

import javax.swing.JComponent;

import com.prinodex.share.FieldInfo.FieldType;

/**
 * One line of a dialog description as Res built it: the variable name, the field type, the
 * component and its layout position string for Grid.
 */
public class ResData {
	private final String		_var;
	private final FieldType		_type;
	private final JComponent	_com;
	/**
	 * A skipped control is passed over by forward focus traversal.
	 */
	private final boolean		_skip;
	/**
	 * This is the only field that can change after construction; it stays null until setXy is
	 * called.
	 */
	private String				_xy;

	public ResData(String var, FieldType type, JComponent com, boolean skip) {
		_var  = var;
		_type = type;
		_com  = com;
		_skip = skip;
	}

	public String getVar()              {return _var;}
	public FieldType getType()          {return _type;}
	public JComponent getCom()          {return _com;}
	public boolean getSkip()            {return _skip;}
	public String getXy()               {return _xy;}
	public void setXy(String xy)        {_xy = xy;}
}
