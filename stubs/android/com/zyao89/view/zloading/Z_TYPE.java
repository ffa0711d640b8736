// Stand-in for ZLoading's Z_TYPE (no registry serves the library).
package com.zyao89.view.zloading;

public enum Z_TYPE {
    ROTATE_CIRCLE
}
