package com.quasalin.project.utils.dialogutils;

import android.support.v4.app.DialogFragment;

/**
 * Empty subclass of the support library DialogFragment that adds no behaviour of its own.
 */
public class BaseNiceDialog extends DialogFragment {
}
