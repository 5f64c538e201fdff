// Stand-in for the host's ListTable: a table of string rows.
package com.itko.lisa.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ListTable extends JPanel {

    private final ListTableModel model;

    public ListTable(List<String> columns, List<List<String>> rows) {
        super(new BorderLayout());
        model = new ListTableModel(columns);
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    }

    public ListTableModel getTableModel() {
        return model;
    }

    public static class ListTableModel extends AbstractTableModel {

        private final List<String> columns;
        private final List<List<String>> rows = new ArrayList<List<String>>();

        public ListTableModel(List<String> columns) {
            this.columns = columns;
        }

        public void addRow(List<String> row) {
            rows.add(row);
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }

        public void delRow(int index) {
            rows.remove(index);
            fireTableRowsDeleted(index, index);
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columns.size();
        }

        public String getColumnName(int col) {
            return columns.get(col);
        }

        public Object getValueAt(int row, int col) {
            return rows.get(row).get(col);
        }
    }
}
