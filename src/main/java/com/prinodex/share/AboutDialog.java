/*
 * Builds a modal about box owned by the application's top frame. It shows an icon beside an HTML
 * label with the title, the version and fixed credit lines, plus an OK button that disposes the
 * dialog. When options are requested, it also shows a scrollable On/Off table of every Feature
 * except ALWAYS_ON, and a save button that writes the same flags to a file the user picks. The
 * options flag must be set before the layout is built, because the constructor reads it once to
 * decide which panels and buttons exist.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AboutDialog extends JDialog implements ActionListener {

	private boolean showOptions = false;

	public AboutDialog(String title, String version) {
		this(title, version, false);
	}

	public AboutDialog(String title, String version, boolean showOptionsList) {
		super(S.getTopFrame());

		// Must come before the layout code below; changing the flag after construction has no
		// visible effect.
		setShowOptions(showOptionsList);

		// These fields must be set before getText runs, because getText reads them; otherwise the
		// label would show null.
		this.title = title;
		this.version = version;
 
		setTitle(S.expandByCatalogOrDie("Title.about"));
		ImageIcon nem = S.imageIcon(S.dirShareAll() + "nem.gif", true);

		setModal(true);

		JPanel centerPanel = new JPanel(); // dialog body
		centerPanel.add(new JLabel(nem));

		JComponent text = getText();
		centerPanel.add(text);

		JPanel bottomPanel = new JPanel(); // buttons at the bottom
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		setLayout(new BorderLayout());
		// With options shown, the table fills CENTER, between the text at NORTH and the buttons at
		// SOUTH.
		add(centerPanel, BorderLayout.NORTH);
		add(bottomPanel, BorderLayout.SOUTH);

		if (isShowOptions()) {
			JComponent optionsPanel = getOptionsPanel();
			optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
			add(optionsPanel, BorderLayout.CENTER);

			// Kept in a field so actionPerformed can recognise this button's events by identity.
			saveButton = new JButton("Save Options List");
			saveButton.addActionListener(this);
			bottomPanel.add(saveButton);
		}

		// Added after the save button, so OK comes last in the panel's left-to-right flow.
		bottomPanel.add(okButton);
		pack();
		// Runs after pack so the dialog is placed using its final size.
		center();
	}

	private JComponent getOptionsPanel() {

		JScrollPane scrollPane = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<table>");
		sb.append("<tr><th>Feature</th><th>Value</th></tr>");

		// Uses the same filter as the saved file, so the table and the file list the same
		// features.
		for (Feature f : Feature.sortedFeatures()) {
			if (f != Feature.ALWAYS_ON) {
				sb.append("<tr><td>");
				sb.append(f.printableName());
				sb.append("</td><td>");
				sb.append(f.isActive() ? "On" : "Off");
				sb.append("</td></tr>");
			}
		}

		sb.append("</table>");

		JLabel text = new JLabel(sb.toString());

		scrollPane.setViewportView(text);
		// widen a little beyond the label's own preferred width
		Dimension d = text.getPreferredSize();

		// For example, a preferred width of 300 becomes 330; the fixed height of 200 makes longer
		// lists scroll.
		d.setSize(d.getWidth() * 1.1, 200);// arbitrary height
		scrollPane.setPreferredSize(d);

		return scrollPane;
	}

	private JComponent getText() {
		String content = title + "\n" + version + "\n"
				+ "Sample Cardio Systems, Inc.\nThe creators of \"Holter for Windows\"";

		// now format as html
		String[] lines = content.split("\n");
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		for (String line : lines) {
			sb.append(line);
			sb.append("<br>");
		}

		return new JLabel(sb.toString());
	}

	private void center() {
		setLocationRelativeTo(getParent());
	}

	public boolean isShowOptions() {
		return showOptions;
	}

	public void setShowOptions(boolean showOptions) {
		this.showOptions = showOptions;
	}

	String title;
	String version;

	private JButton saveButton;

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the save button registers this dialog as a listener; OK has its own listener.
		if (e.getSource() == saveButton) {
			saveOptions();
		}

	}

	// save options to a file as name=On/Off lines
	private void saveOptions() {
		JFileChooser fileDialog = new JFileChooser();

		int retVal = fileDialog.showSaveDialog(this);
		if (retVal == JFileChooser.APPROVE_OPTION) {

			final File selectedFile = fileDialog.getSelectedFile();
			saveOptions(selectedFile);
		}

	}

	private void saveOptions(File selectedFile) {
		if (selectedFile.exists()) {
			int result = JOptionPane.showConfirmDialog(this, "Overwrite "
					+ selectedFile + "?");
			// OK_OPTION has the same value as YES_OPTION, so Yes overwrites the file; No, Cancel
			// or closing the prompt leaves it untouched.
			if (result != JOptionPane.OK_OPTION) {
				return;
			}
		}

		// write entries
		try {
			PrintWriter pw = new PrintWriter(selectedFile);

			for (Feature f : Feature.sortedFeatures()) {
				if (f != Feature.ALWAYS_ON) {
					// The file uses name() while the table shows printableName(), so the wording
					// in the two can differ.
					pw.print(f.name());
					pw.print("=");
					pw.print(f.isActive() ? "On" : "Off");
					pw.println();
				}
			}
			pw.close();
			JOptionPane.showMessageDialog(this, "Saved in " + selectedFile);
		} catch (FileNotFoundException e) {
			// A file that cannot be opened is only printed to the error stream; the user sees no
			// message.
			e.printStackTrace();
		}
	}
}
