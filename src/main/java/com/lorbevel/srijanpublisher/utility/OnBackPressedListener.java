package com.lorbevel.srijanpublisher.utility;

/**
 * Implemented by fragments that take part in their host activity's back handling.
 */
public interface OnBackPressedListener {
    void onBackPressed();
}
