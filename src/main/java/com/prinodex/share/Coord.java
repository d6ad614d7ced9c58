/*
 * Holds a window rectangle parsed from up to four numbers stored under a field of a Sect, in the
 * order x, y, width, height. It clamps the rectangle to the screen size reported by S. save writes
 * the top frame's clamped bounds back to the same field.
 */
package com.prinodex.share;

import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * Coord (I.e. x, y, w and h) are all fit into the Rectangle.
 * 
 */
public final class Coord extends Rectangle {
	public static Coord _this;
	public Sect _sect;
	public	boolean			_faked;
 	public	String  		_fld;

	
	public Coord(Sect sect, String fld){
		StringTokenizer st = sect.st(fld,Sect.Fake);
		_this = this;
		_fld  = fld;
		_sect = sect;
		_faked = Sect.faked();
		// A faked entry keeps all four values at zero and skips clamping.
		if (_faked)
			return;
			
		for (int ia = 0; ia < 4; ++ia){
			if (!st.hasMoreElements())
				break;
		int val = S.atoi(st.nextToken());
		switch(ia){
			case 0: x = val; break;
			case 1: y = val; break;
			case 2: width  = val; break;
			case 3: height = val; break;
		}
	}
	test(this);
}

	
public Rectangle test(Rectangle r){
	// For example, with S.w() 1024, x 1000 and width 100, x becomes 924 and width becomes 99.
	r.x = Math.min(S.w()-r.width, r.x);
	r.x = Math.max(r.x, 0);
	r.y = Math.min(S.h()-r.height, r.y);
	r.y = Math.max(r.y, 0);
	r.width = Math.min(r.width, S.w()-r.x-1);
	r.height = Math.min(r.height, S.h()-r.y-S.hl()*2);
	return r;
}



public void save(){
	String buf;
	Rectangle r = S.getTopFrame().getBounds();
	test(r);
	buf = S.ltoa(r.x)+" "+r.y+" "+r.width+" "+r.height;
	_sect.rep(_fld, buf);
}

}
