// Stand-in for the TV's middleware: an EPG timer, times in seconds.
package com.mstar.android.tvapi.common.vo;

public class EpgEventTimerInfo {
    public short enTimerType;
    public short enRepeatMode;
    public int startTime;
    public int durationTime;
    public short serviceType;
    public int serviceNumber;
    public int eventID;
    public int checkSum;
}
