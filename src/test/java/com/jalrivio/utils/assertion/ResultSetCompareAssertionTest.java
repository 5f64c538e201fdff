/*
 * Checks ResultSetCompareAssertion against two result sets held as state values: equal sets pass,
 * a differing cell fails with its row and column named, and an absent second value fails.
 */
package com.jalrivio.utils.assertion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.resultset.ResultSetCache;
import com.jalrivio.utils.TestSupport;
import com.jalrivio.utils.TestSupport.Exec;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResultSetCompareAssertionTest {

    /**
     * Builds a result set with columns id and name from four cells read row by row, so
     * rs("1","ann","2","bob") gives rows [1, ann] and [2, bob]; fewer than four cells throws.
     */
    private static ResultSetCache rs(String... cells) {
        ResultSetCache rs = new ResultSetCache();
        rs.setColumnNames(new ArrayList<String>(Arrays.asList("id", "name")));
        List<List<String>> rows = new ArrayList<List<String>>();
        rows.add(new ArrayList<String>(Arrays.asList(cells[0], cells[1])));
        rows.add(new ArrayList<String>(Arrays.asList(cells[2], cells[3])));
        rs.setRows(rows);
        return rs;
    }

    private static String xml(ResultSetCache rs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the encoder in the try finishes the XML document before the bytes are read back
        // as text.
        try (XMLEncoder enc = new XMLEncoder(out)) {
            enc.writeObject(rs);
        }
        return out.toString();
    }

    private static ResultSetCompareAssertion assertion() throws Exception {
        ResultSetCompareAssertion a = new ResultSetCompareAssertion();
        // The two state keys come one from the rs1 attribute and one from the rs2 child element,
        // here first and second.
        a.initialize(TestSupport.element("<Assertion rs1='first'><rs2>second</rs2></Assertion>"));
        return a;
    }

    @Test
    void equalResultSetsPass() throws Exception {
        Exec ts = new Exec();
        ts.setStateValue("first", rs("1", "ann", "2", "bob"));
        // The second set is stored as its XMLEncoder text, so this pass shows the assertion
        // accepts that form as well as the object itself.
        ts.setStateValue("second", xml(rs("1", "ann", "2", "bob")));
        assertTrue(assertion().evaluate(ts, null));
    }

    @Test
    void aDifferingCellFailsWithItsRowAndColumn() throws Exception {
        Exec ts = new Exec();
        ts.setStateValue("first", rs("1", "ann", "2", "bob"));
        ts.setStateValue("second", rs("1", "ann", "2", "rob"));
        ResultSetCompareAssertion a = assertion();
        assertFalse(a.evaluate(ts, null));
        // Rows count from 1: the differing cell is in the second row's name column, bob against
        // rob.
        assertTrue(a.getFailDetail().contains("Row #2: Column: name: bob != rob"), a.getFailDetail());
    }

    @Test
    void aMissingPropertyIsNotAResultSet() throws Exception {
        Exec ts = new Exec();
        ts.setStateValue("first", rs("1", "ann", "2", "bob"));
        ResultSetCompareAssertion a = assertion();
        assertFalse(a.evaluate(ts, null));
        assertTrue(a.getFailDetail().startsWith("These are not proper result set objects"), a.getFailDetail());
    }
}
