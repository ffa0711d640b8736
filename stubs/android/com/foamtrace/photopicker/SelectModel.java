// Stand-in for PhotoPicker's SelectModel (no registry serves the library).
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
