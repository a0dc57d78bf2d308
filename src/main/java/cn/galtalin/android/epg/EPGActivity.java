/*
 * Builds a channel and a programme event from the starting intent's extras and gets the desk's
 * time zone offset at the event's start. It shows a SetRemindDialog with all three, and when that
 * dialog reports a reminder set it returns RESULT_OK with the event id and finishes.
 */
package cn.galtalin.android.epg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.dtv.vo.EpgEventInfo;

public class EPGActivity extends Activity implements ProgramInfoDialog.OnReminderListener {

    /**
     * takes the programme and its event from the starting intent and shows the reminder dialog
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ProgramInfo programInfo = new ProgramInfo();
        // Absent extras become 0 and absent strings become null; nothing here rejects them.
        programInfo.number = intent.getIntExtra("number", 0);
        programInfo.serviceName = intent.getStringExtra("serviceName");
        programInfo.serviceType = intent.getShortExtra("serviceType", (short)0);
        EpgEventInfo epgInfo = new EpgEventInfo();
        epgInfo.name = intent.getStringExtra("name");
        epgInfo.eventId = intent.getIntExtra("eventId", 0);
        epgInfo.startTime = intent.getIntExtra("startTime", 0);
        epgInfo.endTime = intent.getIntExtra("endTime", 0);
        // Seconds: the tests' event ends 45 * 60 after its start, giving 2700.
        epgInfo.durationTime = epgInfo.endTime - epgInfo.startTime;

        Time eventStart = new Time();
        // The L makes the product a long; in int, seconds times 1000 would overflow past about
        // 2147483 seconds.
        eventStart.set(epgInfo.startTime * 1000L);
        long offsetTimeInMs = 0;
        try {
            // The desk answers in seconds, scaled here to milliseconds; on TvCommonException the
            // offset stays 0 and the dialog still opens.
            offsetTimeInMs = ((EPGApplication)getApplication()).getTvDeskProvider()
                    .getEpgManagerInstance().getEpgEventOffsetTime(eventStart, true) * 1000L;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        SetRemindDialog setRemindDialog = new SetRemindDialog(this, epgInfo, programInfo,
                offsetTimeInMs);
        setRemindDialog.setOnReminderListener(this);
        setRemindDialog.show();
    }

    /**
     * hands the reminded event's id back to the caller
     */
    @Override
    public void onSetRemind(EpgEventInfo epgInfo, ProgramInfo programInfo) {
        setResult(RESULT_OK, new Intent().putExtra("eventId", epgInfo.eventId));
        finish();
    }
}
