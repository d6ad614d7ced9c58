package com.prinodex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.prinodex.back.Work;

/** The cancel dialog as T1 lists the backups with it: the constructor returns once the task is done. */
public class DeprecatedCancelDialogTest {
	/**
	 * This list is synchronized because the task thread and the press thread both touch it.
	 */
	final List<String> _rows = Collections.synchronizedList(new ArrayList<String>());

	/** Reads rows until cancelled or max rows, then closes the dialog, as T1.run does. */
	Runnable scan(final int max) {
		return new Runnable() {
			public void run() {
				DeprecatedCancelDialog cancel = DeprecatedCancelDialog.CancelDialogInstance;
				while (_rows.size() < max && !cancel.shouldCancel()) {
					_rows.add("row" + _rows.size());
					cancel.getMessageLabel().setText("row" + _rows.size());
					S.sleep(10);
				}
				cancel.setVisible(false);
				cancel.dispose();
			}
		};
	}

	/**
	 * If the constructor never returns, the test fails after 60 seconds instead of hanging the
	 * build.
	 */
	@Test(timeout = 60000) public void returnsWhenTaskEnds() throws Exception {
		Work.init();

		// from a button press (the event thread), the task ending by itself
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new DeprecatedCancelDialog("Reading", scan(3));
			}
		});
		// All three rows are present right after the constructor, which holds only if it waited
		// for the task.
		assertEquals(3, _rows.size());
		assertFalse(DeprecatedCancelDialog.CancelDialogInstance.isVisible());

		// from another thread, Cancel pressed while the task runs: the rows read so far are kept
		_rows.clear();
		Thread press = new Thread() {
			public void run() {
				while (_rows.size() < 5)
					S.sleep(10);
				// The dialog's button is found by its action command Ok.CmdCan.
				Work.press(DeprecatedCancelDialog.CancelDialogInstance, Ok.CmdCan);
			}
		};
		press.start();
		// This thread is blocked until the task sees shouldCancel and closes the dialog.
		new DeprecatedCancelDialog("Reading", scan(Integer.MAX_VALUE));
		DeprecatedCancelDialog dlg = DeprecatedCancelDialog.CancelDialogInstance;
		assertTrue(dlg.shouldCancel());
		assertTrue(_rows.size() >= 5);
		assertFalse(dlg.isVisible());

		// a task that throws still closes the dialog
		new DeprecatedCancelDialog("Reading", new Runnable() {
			public void run() {
				throw new IllegalStateException("task failed on purpose");
			}
		});
		assertFalse(DeprecatedCancelDialog.CancelDialogInstance.isVisible());
	}
}
