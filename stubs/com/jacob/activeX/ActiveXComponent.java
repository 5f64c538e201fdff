// Stand-in for the COM bridge's ActiveXComponent: creates the stand-in automation object of a ProgID.
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

    public ActiveXComponent(String progId) {
        super(create(progId));
    }

    /**
     * Only these two ProgIDs resolve, to plain Java objects, unlike JACOB, which asks COM to
     * create any registered server.
     */
    private static Object create(String progId) {
        if ("QPSTAtmnServer.Application".equals(progId)) {
            return new QpstAutomationServer();
        }
        if ("MathTest.Math".equals(progId)) {
            return new MathTestServer();
        }
        throw new RuntimeException("No automation server registered for " + progId);
    }

    public Variant invoke(String name, Object... args) {
        return Dispatch.call(this, name, args);
    }

    public Variant getProperty(String name) {
        return Dispatch.call(this, name);
    }
}
