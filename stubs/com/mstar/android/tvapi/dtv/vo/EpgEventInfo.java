// Stand-in for the TV's middleware: a programme event of the EPG, times in seconds.
package com.mstar.android.tvapi.dtv.vo;

public class EpgEventInfo {
    public String name;
    public int startTime;
    public int endTime;
    public int durationTime;
    public int eventId;
}
