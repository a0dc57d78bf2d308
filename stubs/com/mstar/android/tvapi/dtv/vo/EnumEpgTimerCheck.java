// Stand-in for the TV's middleware: the answer to adding an EPG timer.
package com.mstar.android.tvapi.dtv.vo;

public enum EnumEpgTimerCheck {
    E_SUCCESS,
    E_OVERLAP
}
