package com.prinodex.share;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Simple grid layout manager that allows variable size cells and variable coordinates.
 *
 * Coordinates are specified as textual points as follows:  "x1,y1,dx2,dy2"
 * where a leading '+' adds to the value used for the previous component and a leading '-'
 * subtracts from it. A '-' value above 7000 for y1 positions the component relative to the bottom border.
 * 'x' or an empty value keeps the previous value.
 * 'p' means use component preferred size
 *
 * Rows and Columns may be fractional. For example (1.5, 5) will mean five rows of cells
 * where width of each cell is 2/3 of whole width.
 *
 */
public class Grid implements LayoutManager {

	List<String> _vCoord = new ArrayList<String>();
	List<Component> _vComp = new ArrayList<Component>();

	final boolean _tab;
	final float _iRows;
	final float _iCols;
	final int _winW;
	final int _winH;

	public Grid(float iCols, float iRows) {
		this(iCols, iRows, 0, 0);
	}

	public Grid(float iCols, float iRows, int winW, int winH) {
		_winW = winW;
		_winH = winH;
		_iCols = Math.max(1.0f, iCols);
		// A negative row count marks tab mode, where cells are 1 pixel high and S.wl() pixels
		// wide; the rows are still its size.
		_iRows = Math.max(1.0f, Math.abs(iRows));
		_tab = iRows < 0;
	}

	/**
	 * Adds the specified component with the specified name to
	 * the layout.
	 * @param sCoordinates string coordinate
	 * @param comp the component to be added.
	 */
	public void addLayoutComponent(String sCoordinates, Component comp) {
		_vCoord.add(sCoordinates);
		_vComp.add(comp);
	}

	/**
	 * Removes the specified component from the layout.
	 * @param comp the component to be removed.
	 */
	public void removeLayoutComponent(Component comp) {
		int iIndex = _vComp.indexOf(comp);
		if (iIndex != -1) {
			_vCoord.remove(iIndex);
			_vComp.remove(iIndex);
		}
	}

	/**
	 * Determines the preferred size of the <code>target</code>
	 * container using this grid layout manager, based on the components
	 * in the container.
	 *
	 * @param  target the container in which to do the layout.
	 * @return the preferred dimensions to lay out the
	 *                               subcomponents of the specified container.
	 */
	public Dimension preferredLayoutSize(Container target) {
		Dimension d;
		Component comp;
		int iCount, iMaxHeight = 0, iMaxWidth = 0;
		int iNumComponents = _vComp.size();

		// Find the largest dimensions
		for (iCount = 0; iCount < iNumComponents; iCount++) {
			comp = _vComp.get(iCount);
			d = comp.getPreferredSize();

			if (d.width > iMaxWidth)
				iMaxWidth = d.width;

			if (d.height > iMaxHeight)
				iMaxHeight = d.height;
		}

		// Scale the maximums by the grid size
		iMaxHeight = (int)(iMaxHeight * _iRows);
		iMaxWidth = (int)(iMaxWidth * _iCols);

		return(new Dimension(iMaxWidth, iMaxHeight));
	}

	/**
	 * Determines the minimum size of the <code>target</code>
	 * container using this grid layout manager, based on the
	 * components in the container.
	 *
	 * @param  target the container in which to do the layout.
	 * @return the minimum dimensions needed to lay out the
	 *                               subcomponents of the specified container.
	 */
	public Dimension minimumLayoutSize(Container target) {
		return(preferredLayoutSize(target));
	}

	/**
	 * Lays out the components in the specified container
	 * according to their coordinate strings.
	 *
	 * @param  target the container in which to do the layout.
	 */
	public void layoutContainer(Container target) {
		Component comp;
		int iCount, iv;
		int iNumComponents = _vComp.size();
		int prefP = 0;

		final Dimension d = target.getSize();
		// val is shared across components, so '+', '-' and empty tokens work against the previous
		// component's numbers.
		final float val[] = new float[4];
		float x1, y1, x2, y2;

		float cellW = d.width / _iCols;
		float cellH = d.height / _iRows;
		if(_tab) {
			cellH = 1.f;
			cellW = S.wl();
		}

		for (iCount = 0; iCount < iNumComponents; iCount++) {

			// wasComma tells apart an empty slot (",,") from a comma that just follows a value.
			// Each separator or value advances iv, and a comma after a value undoes one step, so
			// each slot maps to one index.
			boolean wasComma = true;
			boolean wasE = false;
			int pref = 0;

			comp = _vComp.get(iCount);

			Dimension pf = comp.getPreferredSize();

			final StringTokenizer st = new StringTokenizer(_vCoord.get(iCount), ",", true);
			y1 = x1 = 0;

			x2 = pf.width;
			y2 = pf.height;

			iv = 0;
			while (st.hasMoreElements()) {
				final String token = st.nextToken().trim();
				if (token.equals(",")) {
					if (!wasComma) iv--;
					wasComma = true;
				}
				else {
					wasComma = false;
					if (token.equals("x") || token.length() < 1) ; // ignore
					else if(token.equals("p")) pref |= iv == 3 ? 2 : 1;
					else {
						if (token.charAt(0) == '+') val[iv] += Float.parseFloat(token.substring(1));
						else if (token.charAt(0) == '-') {
							float v = Float.parseFloat(token.substring(1));
							if (v > 7000f && iv == 1) { //absolute from bottom
								wasE = true;
								// Values above 7000 count from the bottom: "-9000" puts the top at
								// d.height, and "-8990" puts it 10/cellH higher.
								val[iv] = y1 = d.height - (9000f - v) / cellH;
							}
							else val[iv] -= v; // relative to previous component
						}
						else val[iv] = Float.parseFloat(token);
					}
				}
				iv++;
			}

			if (pref == 0) {
				// A coordinate with at most three slots and no 'p' takes the previous component's
				// preferred-size bits. A full four-slot coordinate resets them.
				if (iv <= 3) pref = prefP;
				else prefP = 0;
			}
			else prefP = pref;

			// Columns start at 1 and rows at 0, so x "1" is the left edge.
			x1 = cellW * (val[0] - 1);
			x1 = Math.max(x1, 0);

			if (!wasE) y1 = cellH * (val[1] - 0);
			y1 = Math.round(Math.max(y1, 0));

			// The size is clipped so the component never passes the right or bottom edge of the
			// container.
			if ((pref & 1) == 0) x2 = Math.min(cellW * val[2], d.width - x1);
			if ((pref & 2) == 0) y2 = Math.min(cellH * val[3], d.height - y1);

			if (comp instanceof MTextArea) {
				final MTextArea ta = (MTextArea)comp;
				// Text areas always take a height of rows times row height, whatever the
				// coordinate says.
				y2 = ta.getRows() * ta.getRowH();
			}
			comp.setBounds((int)x1, (int)y1, (int)x2, (int)y2);
		}
	}



}
