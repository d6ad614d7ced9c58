/*
 * Copies one file to another through a shared buffer, showing progress in an optional working
 * dialog and reporting failures through S.fErr. The constructor checks the source, resolves and
 * prepares the target, and opens both streams; any problem there ends the copy at once with a
 * status code. run then copies everything in one call, while run1 copies one buffer per call for a
 * caller that loops until done. A run of zero bytes can end the copy early, and failed reads can
 * be retried after skipping ahead. The static cp and cpSkip helpers build an instance, run it and
 * return its final status.
 */
package com.prinodex.share;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

public class CP {
	public static final	 String		FailedStr		= "\n\n"+S.expandByCatalogOrDie("Err.CopyFailed");

	public static final  String 	SkipStr			= S.expandByCatalogOrDie("Text.CpSkip");
	/**
	 * The three policies are distinct instances compared by identity; the constructor maps each to
	 * the code passed to S.fErr.
	 */
	public static final  OnErr     	Warn			= new OnErr(0);
	public static final  OnErr 		Fatal			= new OnErr(1);
	public static final  OnErr   	None			= new OnErr(2);

	public static final int			ErrNone			= 0;
	public static final int 		ErrSrcNotFound	= 1;
	public static final int			ErrDstReadOnly	= 2;
	public static final int 		ErrOpen			= 3;
	public static final int 		ErrIoRead		= 4;
	public static final int 		ErrIoWrite		= 5;
	public static final int 		ErrIo			= 6;

	/**
	 * None maps to 0, Fatal to 1, Warn to 2, and anything else to 1.
	 */
	final int 		                _intErr;
	final OnErr    		            _onErr;
	final File  	                _src;
	final File						_dst;
	final FileInputStream			_in;
	final FileOutputStream			_out;
	private JLabel					_label;
	private JDialog					_working;

	private long					_total;
	private long					_totalPrev;
	private byte[]					_buf;
	private int						_status;
	private int						_tCnt;
	private String					_errMsg		= "";

	private boolean					_done;
	private boolean					_inClose;
	private boolean					_outClose;
	/**
	 * The length of a zero run that ends the copy, and also the number of bytes skipped after a
	 * failed read; 0 disables both.
	 */
	private int						_skipCnt;
	/**
	 * The number of extra read attempts after a failure; 0 means the first read error is final.
	 */
	private int						_tryCnt;

// ............public properties.
 

	public long total(){ return _total;  }
	public boolean done(){ return _done; }
	public String errMsg(){ return _errMsg; }
	 
	public void setDone(){ _done = true; }
	public int getSkipCnt(){ return _skipCnt;  }
	public int getTryCnt(){ return _tryCnt; }
	public void setSkipCnt(int skipCnt){ _skipCnt = skipCnt; }
	public void setTryCnt(int tryCnt){ _tryCnt = tryCnt; }
 
	public static int cp(String src, String dst, OnErr onErr){
		// Zero skip and retry counts mean no early stop on zeros and no read retries.
		return cpSkip (src, dst, 0, 0, onErr);
	}

	public static int cp(File src, File dst, OnErr onErr){
		return cpSkip (src, dst, 0, 0, onErr);
	}

	public static int cpSkip(String src, String dst, int skipCnt, int tryCnt, OnErr onErr){
		return cpSkip (new File(S.normalizePathSeparators(src))
		, new File(S.normalizePathSeparators(dst))
		, skipCnt
		, tryCnt
		, onErr );
	}

	public static int cpSkip(File src, File dst, int skipCnt, int tryCnt, OnErr onErr){
		CP c1 = new CP(src, dst, onErr);
		// Both counts must be set before run, because run reads them.
		c1._skipCnt = skipCnt;
		c1._tryCnt = tryCnt;
		c1.run();
		return c1._status;
	}

	public CP(String src, String dst, OnErr onErr){
		this(new File(S.normalizePathSeparators(src))
		, new File(S.normalizePathSeparators(dst))
		, onErr );
	}

	public CP(File src, File dst, OnErr onErr){
		FileInputStream     	in			= null;
		FileOutputStream    	out			= null;

		if (!src.isFile()){
			_status = ErrSrcNotFound;
			_errMsg = S.fileNotFoundStr(src.getAbsolutePath());
		} else {
			// A directory target means the file is copied into it under the source's own name.
			if (dst.isDirectory())
				dst = new File(S.normalizePathSeparators(dst.getAbsolutePath() + "/" + src.getName()));
			if (dst.isFile()){
				// A read-only target is deleted; the copy is refused only if the file still exists
				// afterwards.
				if (!dst.canWrite()){
					dst.delete();
					if (dst.isFile()){
						_status = ErrDstReadOnly;
						_errMsg = S.expandByCatalogOrDie("Err.FileReadOnly")+dst.getAbsolutePath();
					}
				}
			} else {
				File parent = dst.getParentFile();
				// Creates missing parent folders so that opening the output can succeed.
				if (parent != null && !parent.isDirectory())
					parent.mkdirs();
			}
		}

		// The streams open only if the checks passed. If the output fails after the input opened,
		// in stays set and stop closes it.
		if (_status == ErrNone){
			try{ 
				in = new FileInputStream(src);
				out = S.fos(dst.getPath());
			} catch (Exception e){
				_errMsg = e.toString();
				_status = ErrOpen;
			}
		}

		_onErr = onErr;
		_src = src;
		_dst = dst;
		_in = in;
		_out = out;

		if (_onErr == None)
			_intErr = 0;
		else if(_onErr == Fatal)
			_intErr = 1;
		else if(_onErr == Warn)
			_intErr = 2;
		else
			_intErr = 1;

		if (_status != ErrNone){
			_done = true;
			stop(false); // closes a source opened before the target failed
			S.fErr(_intErr, _errMsg);
		} else {
			// Only a copy whose streams opened gets a buffer and the progress dialog.
			_buf = LEio.buf();
			testIsWorking();
		}
	}


	private void testIsWorking(){
			_working = S.workingDlg();

			// S.workingDlg may return null; then _label stays null and the label updates do
			// nothing.
			if (_status == ErrNone && _working != null){
				JPanel 		panel	= (JPanel)_working.getContentPane().getComponent(0);
				String      buf 	= _src.getAbsolutePath() + " ->" + _dst.getAbsolutePath();
				_label = S.msg2label(_working);
				panel.add(new JLabel(buf));
				_working.setVisible(false);
				// The width is the path text length plus 10, but at least 20.
				S.centerWinRowCol(_working, 4, Math.max(buf.length() + 10, 20));
					_working.setVisible(true);	
		// paint right away, before the copy starts
				Rectangle 	r		= _working.getBounds();
				panel.paintImmediately(0, 0, r.width, r.height);
			}
	}
// ................functional.


	public int run(){
		int 		len			= 0;

		// A copy that failed in the constructor or has already finished returns its stored status
		// without reading.
		if (_done)
			return _status;

		mainLoop: 
		while (!_done) {
			int tCnt = 0;

			tryLoop: 
			while (!_done && tCnt <= _tryCnt) {
				try {
					len = _in.read(_buf);
					// read returns -1 at end of file, so len < 1 ends the copy after this pass.
					_done = len < 1;

					if (_skipCnt > 0) {
						// zeros restarts for each buffer, so a run split across two reads is not
						// counted. For example, with _skipCnt 3 and bytes 5,0,0,0,7, the third
						// zero at index 3 sets len to 3, so 5,0,0 are written and the copy ends.
						int zeros = 0, ia;
						done: 
						for (ia = 0; ia < len; ia++) {
							if (_buf[ia] == 0) {
								zeros++;
								if (zeros >= _skipCnt) {
									_done = true;
									len = ia;
									break done;
								}
							} else {
								zeros = 0;
							}
						}
					}
					break tryLoop;
				} catch (Exception e) {
					if (tCnt < _tryCnt) {
						try {
							labelSkip(tCnt);
							// Moves past _skipCnt bytes before the next attempt; a failed skip is
							// only logged.
							_in.skip(_skipCnt);
						} catch (Exception e1) {
							S.debug(e1.toString());
						}
						++tCnt;
					} else {
						return err(e.toString(), ErrIoRead);
					}
				}
			}

			try {
				if (len > 0)
					_out.write(_buf, 0, len);
			} catch (Exception e) {
				return err(e.toString(), ErrIoWrite);
			}

			// Only the bytes written count, not the -1 that read returns at end of file.
			if (len > 0)
				_total += len;
			labelTotal();
		}

		try {
			// The streams are closed only after the last buffer has been written.
			closeBoth();
		} catch (Exception e) {
			return err(e.toString(), ErrIo);
		}

		_done = true;
		return _status;
	}

	private void closeBoth() throws Exception{
		if (_in != null && !_inClose){
			_inClose = true;
			_in.close();
		}
		if (_out != null && !_outClose){
			_outClose = true;
			_out.close();
		}

	}


	/**
	 *
	 * @return status codes (above): ErrNone       		 	
	 *         ErrSrcNotFound 	
	 *         ErrDstReadOnly 	
	 *         ErrOpen        
	 *         ErrIoRead      
	 *         ErrIoWrite     
	 *         ErrIo          
	 */

	public int run1(){
		int 		len			= 0;

		if (_done)
			return _status;
		try{
			len = _in.read(_buf);
			_status = ErrNone;
			_tCnt = 0;
			// Each successful read clears the failure count, so _tryCnt limits only consecutive
			// failures.
			_done = len < 1;
		} catch (Exception e){
			_errMsg = e.toString();
			_status = ErrIoRead;
			++_tCnt;
			// While retries remain, this returns ErrIoRead without setting done, so the caller's
			// next call reads again.
			if (_tCnt < _tryCnt){
				try{
					labelSkip(_tCnt);
					_in.skip(_skipCnt);
				} catch (Exception e1){
					_errMsg = e1.toString();
				}
				return _status;
			} else
				return err(e.toString(), ErrIoRead);
		}

		if (!_done && _skipCnt > 0)
			len = testDone(_buf, len);  

		if (len > 0){
			_total += len;
			labelTotal();
			try{
				_out.write(_buf, 0, len);
			} catch (Exception e){
				return err(e.toString(), ErrIoWrite);
			}
		}

		if (_done){
			try{
				closeBoth();
			} catch (Exception e){
				return err(e.toString(), ErrIo);
			}
		}

		return _status;
	}

	private int testDone(byte[] buf, int len){
		int ia;
		int zeros = 0;
		done:
		for (ia = 0; ia < len; ia++){
			if (_buf[ia] == 0){
				++zeros;
	 			if (zeros >= _skipCnt){
	 				_done = true;
	 				len = ia;
	 				break done; 
	 			}
			} else
				break;
		} 
	
		if (!_done){
			// myTestDone is a hook for subclasses; returning 0 ends the copy, and nothing from
			// this buffer is written.
			if ((len = myTestDone(buf, len)) == 0) 
				_done = true;
		}
	
		return len;
	}

	/** overridden for special tests
	 * 
	 * @return 0 if done
	 */
	public int myTestDone(byte[] buf, int len){
		return len;
	}

	public void stop(boolean rmOut){
		try{
			closeBoth();
		} catch (Exception e){}

		if (rmOut){
			// Makes up to five delete attempts with S.sleep(1000) between them, stopping once the
			// file is gone.
			for (int ia = 0; ia < 5; ++ia){
				_dst.delete();
				if (!_dst.isFile())
					break;
				S.sleep(1000);
			}
		}
	}
	private int err(String msg, int status){
		// The passed code shows in the message and becomes _status.
		_errMsg = msg+" "+FailedStr+" ("+status+")";
		_status = status;
		_done = true;
		try{
			closeBoth();
		} catch (Exception e){}

		S.fErr(_intErr, _errMsg);
		return _status; 
	}
// ............gui....and more gui....
	private void labelSkip(int tryCnt){
		// Shows the total skipped so far; for example, the second retry with _skipCnt 512 appends
		// 1024.
		_errMsg = SkipStr + (tryCnt + 1) * _skipCnt;
		if (_label == null)
			return;
			_label.setText(_errMsg);
			RepaintManager.currentManager(_working).paintDirtyRegions();
	}
	public static String total2str(long total){
		String 	 Result;
		// Uses integer division in thousands; for example, 999999 gives "999K" and 1500 gives
		// "1K".
		if (total < 1000000L)
			Result = Long.toString(total/1000L)+"K";
		else{
			// Decimal megabytes; for example, 2500000 gives 2.5 before S.dtoa formats it.
			float 	 val  = (total/(1000f * 1000f));
			Result = S.dtoa(val, 2, 5)+"M";
		}
				
				
		return Result;
	}    

	private void labelTotal(){
		if (_label == null)
			return;

		// While _totalPrev is 0, every call refreshes the label; after that, it refreshes only
		// after more than 250000 new bytes, which limits repaints.
		if (_totalPrev == 0 || _total - _totalPrev > 250000L){
			_totalPrev = _total;
			_label.setText(total2str(_total));
			RepaintManager.currentManager(_working).paintDirtyRegions();
		} 
	}
	/**
	 * typesafe enum class 
	 */
	public static final class OnErr {
		/**
		 * Set at construction; the constructor is private, so only the three constants in CP
		 * exist.
		 */
		final short _enumValue; 
		private OnErr(int enumValue){ 
		_enumValue = (short)enumValue; 
		} 
	} 
}
