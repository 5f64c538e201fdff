// Stand-in for the host's CloneImplemented: marks a step that the host may copy.
package com.itko.util;

public interface CloneImplemented {
}
