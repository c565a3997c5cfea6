/*
 * Callback taking a clicked view and an integer position for it.
 */
package com.obrefen.iops.util;

import android.view.View;

public interface ItemClickListener {
    void OnClick(View v, int position);
}
