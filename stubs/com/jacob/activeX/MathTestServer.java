// Stand-in for the MathTest.Math automation sample server: arithmetic on its arguments.
package com.jacob.activeX;

public class MathTestServer {

    public int Add(int a, int b) {
        return a + b;
    }

    public int Mult(int a, int b) {
        return a * b;
    }

    public Object getNothing() {
        return null;
    }
}
