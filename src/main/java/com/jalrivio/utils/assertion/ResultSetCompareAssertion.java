/*
 * Asserts that two result sets stored in test state properties are identical. initialize reads the
 * two property names from XML, and evaluate looks up both values on each run. Each value is either
 * used directly or deserialized from XML into a ResultSetCache. Row and column counts are compared
 * first, then every cell in the overlapping rows and columns. Every difference is collected into
 * one fail detail and the boolean outcome is returned.
 */
package com.jalrivio.utils.assertion;

import com.itko.lisa.resultset.ResultSetCache;
import com.itko.lisa.test.Assertion;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.util.Parameter;
import com.itko.util.ParameterList;
import com.itko.util.XMLObjectSerialization;
import com.itko.util.XMLUtils;

import org.w3c.dom.Element;

public class ResultSetCompareAssertion extends Assertion {
    private static final long serialVersionUID = 8021132245228317083L;

    /**
     * These keys name both the XML attribute or child read in initialize and the parameters listed
     * by getCustomParameters.
     */
    private static final String PROP_RS1 = "rs1";
    private static final String PROP_RS2 = "rs2";

    /**
     * These hold names of state properties, not the result sets themselves, so each evaluate call
     * reads the current values.
     */
    private String rs1Prop;
    private String rs2Prop;

    /**
     * A ResultSetCache input is returned as is; any other non-string type, including null, gives
     * null.
     */
    private ResultSetCache makeResultSetCache(Object input) {
        ResultSetCache rs = null;

        if (input instanceof ResultSetCache) {
            rs = (ResultSetCache) input;
        }

        // A string that does not deserialize to a ResultSetCache gives null.
        if (input instanceof String) {
            Object o = XMLObjectSerialization.xmlToObject(input.toString());
            rs = o instanceof ResultSetCache ? (ResultSetCache) o : null;
        }

        return rs;
    }

    protected  boolean evaluate(TestExec ts, Object result) {
        boolean bSame = true;
        StringBuffer sRet = new StringBuffer();

        ResultSetCache rs1 = makeResultSetCache(ts.getStateValue(rs1Prop));
        ResultSetCache rs2 = makeResultSetCache(ts.getStateValue(rs2Prop));

        // If either side is missing, the assertion fails at once with a line for each side, before
        // any counts are read.
        if (rs1 == null || rs2 == null) {
            sRet.append("These are not proper result set objects:\n");
            if (rs1 != null) {
                sRet.append("Result Set #1 is of type: " + rs1.getClass() + "\n");
            } else {
                sRet.append("Result Set #1 is null\n");
            }
            if (rs2 != null) {
                sRet.append("Result Set #2 is of type: " + rs2.getClass() + "\n");
            } else {
                sRet.append("Result Set #2 is null\n");
            }
            this.setFailDetail(sRet.toString());
            return false;
        }

        int rowCount1 = rs1.getRowCount();
        int rowCount2 = rs2.getRowCount();
        // Worked example: 3 rows against 5 gives rowCount 3, so the count mismatch is reported and
        // only rows 1 to 3 are compared cell by cell.
        int rowCount = Math.min(rowCount1, rowCount2);

        if (rowCount1 != rowCount2) {
            bSame = false;
            sRet.append("Result Set #1 has " + rowCount1 + " rows, #2 has " + rowCount2 + " rows\n\n");
        }

        int colCount1 = rs1.getColumnCount();
        int colCount2 = rs2.getColumnCount();
        // Columns are treated the same way: only the first min(colCount1, colCount2) columns are
        // compared.
        int colCount = Math.min(colCount1, colCount2);

        if (colCount1 != colCount2) {
            bSame = false;
            sRet.append("Result Set #1 has " + colCount1 + " columns, #2 has " + colCount2 + " columns\n\n");
        }

        // getValue gets the row counted from 0 and the column as col+1, while the name lookup uses
        // col; reported row numbers are row+1.
        for (int row = 0; row < rowCount; row++) {
            boolean bRowSame = true;
            for (int col = 0; col < colCount; col++) {
                String v1 = rs1.getValue(row, col+1);
                String v2 = rs2.getValue(row, col+1);

                // Two nulls count as equal and add nothing; a null against a value is a mismatch
                // and prints as "null".
                if (v1 != null && v2 != null) {
                    if (!v1.equals(v2)) {
                        bSame = false;
                        bRowSame = false;
                        String colName = rs1.getColumnNameFromIdx(col);
                        int rowNum = row + 1;
                        sRet.append("Row #" + rowNum + ": Column: " + colName + ": " + v1 + " != " + v2 + "\n");
                    }
                } else if ((v1 == null && v2 != null) || (v1 != null && v2 == null)) {
                    bSame = false;
                    bRowSame = false;
                    String colName = rs1.getColumnNameFromIdx(col);
                    int rowNum = row + 1;
                    sRet.append("Row #" + rowNum + ": Column: " + colName + ": " + v1 + " != " + v2 + "\n");
                }
            }
            // A blank line ends each row that had at least one difference, grouping the report by
            // row.
            if (!bRowSame) {
                sRet.append("\n");
            }
        }
        // The fail detail is set only on failure, so a passing run leaves it as it was.
        if (!bSame) {
            this.setFailDetail(sRet.toString());
        }
        return bSame;
    }

    /**
     * Both parameters use the property parameter type and carry the names set by initialize.
     */
    public ParameterList getCustomParameters() {
        ParameterList params=new ParameterList();
        params.addParameter(new Parameter("Result Set #1 Property", PROP_RS1, rs1Prop, TestExec.PROPERTY_PARAM_TYPE));
        params.addParameter(new Parameter("Result Set #2 Property", PROP_RS2, rs2Prop, TestExec.PROPERTY_PARAM_TYPE));
        return params;
    }

    /**
     * This must run before evaluate, which uses these names to fetch the result sets.
     */
    public void initialize(Element e) throws TestDefException {
        rs1Prop = XMLUtils.getAttributeOrChildText(e, PROP_RS1);
        rs2Prop = XMLUtils.getAttributeOrChildText(e, PROP_RS2);
    }

    public String getTypeName() throws Exception {
        return "Result Set Comparison Assertion";
    }

}
