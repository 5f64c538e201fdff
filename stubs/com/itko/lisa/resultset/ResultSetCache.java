// Stand-in for the host's ResultSetCache: a saved result set of column names and rows.
package com.itko.lisa.resultset;

import java.util.ArrayList;
import java.util.List;

public class ResultSetCache {

    private List<String> columnNames = new ArrayList<String>();
    private List<List<String>> rows = new ArrayList<List<String>>();

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public List<List<String>> getRows() {
        return rows;
    }

    public void setRows(List<List<String>> rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    /** row counts from 0, col from 1. */
    public String getValue(int row, int col) {
        return rows.get(row).get(col - 1);
    }

    /** idx counts from 0. */
    public String getColumnNameFromIdx(int idx) {
        return columnNames.get(idx);
    }
}
