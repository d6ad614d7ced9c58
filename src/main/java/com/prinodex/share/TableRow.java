package com.prinodex.share;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Row-number header of a table: a one-column table numbering the rows 1, 2, ... drawn like the
 * column header and set as the scroll pane's row header. The numbers count the rows as shown, so
 * they stay in order when the table is sorted.
 */
public final class TableRow extends JTable {
    private TableRow(final JTable table, final int rowCount) {
        super(new AbstractTableModel() {
            public int getRowCount() { return rowCount; }
            public int getColumnCount() { return 1; }
            public Object getValueAt(int r, int c) { return Integer.toString(r + 1); }
        });
        // DefaultTableCellRenderer puts the cell border back on each call, so the header border
        // is set after it.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            @Override public Component getTableCellRendererComponent(JTable t, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
                // False is passed for selected and focused, so the number cells never show a
                // selection or focus highlight.
                super.getTableCellRendererComponent(t, value, false, false, row, column);
                setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                return this;
            }
        };
        renderer.setHorizontalAlignment(JLabel.CENTER);
        renderer.setBackground(UIManager.getColor("TableHeader.background"));
        renderer.setForeground(UIManager.getColor("TableHeader.foreground"));
        setDefaultRenderer(Object.class, renderer);
        setFont(table.getTableHeader().getFont());
        // The row height is copied once, which keeps the numbers level with the table rows. Later
        // changes to the table's row height are not followed.
        setRowHeight(table.getRowHeight());
        setFocusable(false);
        setRowSelectionAllowed(false);
        setShowGrid(false);
        // The width is measured on the row count's digits plus "00" as padding. For example, 250
        // rows measure "25000", and 0 rows measure "100".
        int w = getFontMetrics(getFont()).stringWidth(Integer.toString(Math.max(rowCount, 1)) + "00");
        getColumnModel().getColumn(0).setPreferredWidth(w);
        // Only the width counts here; it sizes the row header to the number column.
        setPreferredScrollableViewportSize(new Dimension(w, 0));
    }

    /**
     * The row count is fixed when the header is built, so call this again when the table's row
     * count changes.
     */
    public static void setColumn(JTable table, JScrollPane scroll, int rowCount) {
        scroll.setRowHeaderView(new TableRow(table, rowCount));
    }
}
