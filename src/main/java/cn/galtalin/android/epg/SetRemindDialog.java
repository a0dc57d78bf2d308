/*
 * Shows a dialog that books a reminder timer for one EPG event on one channel, with an editable
 * hour, minute and repeat mode. show() must be called to build the view through preShow(), which
 * also seeds baseTime from the event start minus an offset read from the EPG manager. onShow then
 * moves focus to the confirm button and draws the fields. The hour, minute and mode rows share one
 * edit flag: focus sets it, clicks toggle it, and the key listener changes baseTime or
 * epgRepeatMode only while it is on. Confirming builds an EpgEventTimerInfo from baseTime plus the
 * event and program data, submits it, shows a toast and informs the optional listener.
 */
package cn.galtalin.android.epg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EpgEventTimerInfo;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.dtv.vo.EnumEpgTimerCheck;
import com.mstar.android.tvapi.dtv.vo.EpgEventInfo;
import com.mstar.tvsettingservice.EpgDesk;
import com.mstar.tvsettingservice.TranslateIrKeyDesk;
import com.mstar.tvsettingservice.TvDeskProvider;

import java.util.Calendar;

/**
 * Serves as its own click, focus, show and key listener, so each handler branches on the view id
 * to tell the rows and buttons apart.
 */
public class SetRemindDialog implements View.OnClickListener, View.OnFocusChangeListener,
        DialogInterface.OnShowListener, DialogInterface.OnKeyListener {

    private Context mContext = null;
    private Dialog dialog;

    private Button btnConfirm, btnClose;
    private TextView tvChannelName, tvProgramName, tvProgramTime;

    private TextView tvDay, tvMonth, tvHour, tvMin, tvMode;
    private View llySetRemindDay, llySetRemindMonth, llySetRemindHour, llySetRemindMin, llySetRemindMode;

    private static final short EPG_EVENT_NONE = 0;
    /**
     * Used as the timer type of every timer this dialog submits, so the dialog only ever books
     * reminders.
     */
    private static final short EPG_EVENT_REMIDER = 1;
    private static final short EPG_EVENT_RECORDER = 2;

    /**
     * Opaque repeat-mode codes passed straight to the EPG timer; the mode row cycles among these
     * three and refreshUI maps each to a label.
     */
    private static final short EPG_REPEAT_ONCE = 0x81;
    private static final short EPG_REPEAT_DAILY = 0x7f;
    private static final short EPG_REPEAT_WEEKLY = 0x82;

    /**
     * Editable reminder time, created in preShow; the hour and minute keys change its fields
     * directly, and confirm converts it back to epoch seconds.
     */
    private Time baseTime;

    private EpgEventInfo mEpgInfo = null;
    private ProgramInfo mProgramInfo = null;
    /**
     * Caller-supplied offset that show() subtracts from EPG times for display and onClick adds
     * back to baseTime when building the timer.
     */
    private long offsetTimeInMs;

    private long offsetTimeInS; //EPG event time offset in seconds
    private short epgRepeatMode = EPG_REPEAT_ONCE;
    /**
     * One flag shared by the hour, minute and mode rows, not one per row, so toggling on one row
     * affects what the next focused row accepts.
     */
    private boolean setEditMode = false;
    private TvDeskProvider tvDeskProvider;

    private ProgramInfoDialog.OnReminderListener mOnReminderListener;

    /**
     * constructor of setreminddialog
     * @param context
     * @param epgInfo
     * @param programInfo
     * @param offsetTimeInMs
     */
    public SetRemindDialog(Context context, EpgEventInfo epgInfo,
            ProgramInfo programInfo, long offsetTimeInMs) {
        this.mContext = context;
        this.mEpgInfo = epgInfo;
        this.mProgramInfo = programInfo;
        this.offsetTimeInMs = offsetTimeInMs;
    }

    /**
     *find view remember to set listener
     */
    private void preShow() {
        // Inflated with a null parent because the view becomes the dialog's content below.
        View mRemindDialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dlg_set_remind, null);

        btnConfirm = (Button)mRemindDialogView.findViewById(R.id.btnConfirm);
        btnClose = (Button)mRemindDialogView.findViewById(R.id.btnClose);

        tvProgramName = (TextView)mRemindDialogView.findViewById(R.id.tvProgramName);
        tvChannelName = (TextView)mRemindDialogView.findViewById(R.id.tvChannelName);
        tvProgramTime = (TextView)mRemindDialogView.findViewById(R.id.tvProgramTime);

        llySetRemindDay = mRemindDialogView.findViewById(R.id.llySetRemindDay);
        llySetRemindMonth = mRemindDialogView.findViewById(R.id.llySetRemindMonth);
        llySetRemindHour = mRemindDialogView.findViewById(R.id.llySetRemindHour);
        llySetRemindMin = mRemindDialogView.findViewById(R.id.llySetRemindMin);
        llySetRemindMode = mRemindDialogView.findViewById(R.id.llySetRemindMode);

        // Each row includes the same layout, so the shared tvTimeText id is looked up inside each
        // row to get its own text view.
        tvDay = (TextView)llySetRemindDay.findViewById(R.id.tvTimeText);
        tvMonth = (TextView)llySetRemindMonth.findViewById(R.id.tvTimeText);
        tvHour = (TextView)llySetRemindHour.findViewById(R.id.tvTimeText);
        tvMin = (TextView)llySetRemindMin.findViewById(R.id.tvTimeText);
        tvMode = (TextView)llySetRemindMode.findViewById(R.id.tvTimeText);

        btnConfirm.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Only hour, minute and mode are made focusable and get listeners; day and month are
        // display only and change just through baseTime.
        llySetRemindHour.setFocusable(true);
        llySetRemindHour.setClickable(true);

        llySetRemindMin.setFocusable(true);
        llySetRemindMin.setClickable(true);

        llySetRemindMode.setFocusable(true);
        llySetRemindMode.setClickable(true);

        llySetRemindHour.setOnFocusChangeListener(this);
        llySetRemindMin.setOnFocusChangeListener(this);
        llySetRemindMode.setOnFocusChangeListener(this);

        llySetRemindHour.setOnKeyListener(mSetKeyListener);
        llySetRemindMin.setOnKeyListener(mSetKeyListener);
        llySetRemindMode.setOnKeyListener(mSetKeyListener);

        llySetRemindHour.setOnClickListener(this);
        llySetRemindMin.setOnClickListener(this);
        llySetRemindMode.setOnClickListener(this);

        dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setContentView(mRemindDialogView);
        dialog.setOnShowListener(this);
        dialog.setOnKeyListener(this);

        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // The window width comes from an integer resource rather than from the layout's own size.
        lp.width = mContext.getResources().getInteger(R.integer.reminddilog_width);

        dialogWindow.setAttributes(lp);

        // Requires the context to be an Activity whose application is EPGApplication; any other
        // context fails here with a ClassCastException.
        tvDeskProvider=((EPGApplication)((Activity)mContext).getApplication()).getTvDeskProvider();
        EpgDesk ed = tvDeskProvider.getEpgManagerInstance();
        baseTime = new Time();
        baseTime.setToNow();

        baseTime.toMillis(true);

        // If the offset query throws, the offset stays 0 and baseTime starts at the raw event
        // start.
        offsetTimeInS = 0;

        try {
            offsetTimeInS = ed.getEpgEventOffsetTime(baseTime, true);
        } catch (TvCommonException e1) {
            e1.printStackTrace();
        }

        // Converts the event start from EPG seconds to local milliseconds; for startTime 1000000
        // and offset 3600 this gives (1000000 - 3600) * 1000 + 1 = 996400001 ms.
        baseTime.set((mEpgInfo.startTime
                - offsetTimeInS) * 1000L + 1);

    }

    /**
     * click
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnClose:
            dialog.dismiss();
            break;
        case R.id.btnConfirm:
            EpgDesk ed = tvDeskProvider.getEpgManagerInstance();
            // If the count query throws, timerCount stays 0 and the new timer gets eventID 1.
            int timerCount = 0;
            try {
                timerCount = ed.getEpgTimerEventCount();
            } catch (TvCommonException e1) {
                e1.printStackTrace();
            }

            EpgEventTimerInfo eventTimerInfo = new EpgEventTimerInfo();
            eventTimerInfo.enTimerType = EPG_EVENT_REMIDER;
            eventTimerInfo.enRepeatMode = epgRepeatMode;
            // Reverses the display shift: with baseTime unchanged at 996400001 ms and
            // offsetTimeInMs 3600000, the sum is 1000000001, and integer division gives 1000000 s,
            // the original start.
            eventTimerInfo.startTime = (int)((baseTime.toMillis(true) + offsetTimeInMs) / 1000);
            eventTimerInfo.durationTime = mEpgInfo.durationTime;
            eventTimerInfo.serviceType = mProgramInfo.serviceType;
            eventTimerInfo.serviceNumber = mProgramInfo.number;
            // The new id is one past the current number of timers, and the EPG event id goes into
            // checkSum to tie the timer to its event.
            eventTimerInfo.eventID = ++timerCount;
            eventTimerInfo.checkSum = mEpgInfo.eventId;
            EnumEpgTimerCheck status;
            try{
                status = ed.addEpgEvent(eventTimerInfo);
               if(status == EnumEpgTimerCheck.E_SUCCESS){
                    Toast.makeText(mContext, R.string.str_set_reminder_success, Toast.LENGTH_SHORT).show();
               } else {
                    Toast.makeText(mContext, R.string.str_set_reminder_failed, Toast.LENGTH_SHORT).show();
               }
            }catch(TvCommonException e){
                Toast.makeText(mContext, R.string.str_set_reminder_failed, Toast.LENGTH_SHORT).show();
            }

            // The listener is told after every confirm, whether the add succeeded, failed or
            // threw.
            if (mOnReminderListener != null) {
                mOnReminderListener.onSetRemind(mEpgInfo, mProgramInfo);
            }

            dialog.dismiss();
            break;
        case R.id.llySetRemindHour:
        case R.id.llySetRemindMin:
        case R.id.llySetRemindMode:
            // A click flips the shared edit flag and shows or hides this row's arrows to match, so
            // a second click ends editing of the row.
            setEditMode = !setEditMode;
            View mArrowUp = v.findViewById(R.id.ivArrowUp);
            View mArrowDown = v.findViewById(R.id.ivArrowDown);
            if (setEditMode) {
                mArrowUp.setVisibility(View.VISIBLE);
                mArrowDown.setVisibility(View.VISIBLE);
            } else {
                mArrowUp.setVisibility(View.INVISIBLE);
                mArrowDown.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            break;
        }

    }
    /**
     * onfocuschangelistener
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.llySetRemindHour:
        case R.id.llySetRemindMin:
        case R.id.llySetRemindMode:
            // Focus shows or hides the arrows and swaps the text background; entering or leaving a
            // row both set the edit flag to true.
            View mArrowUp = v.findViewById(R.id.ivArrowUp);
            View mArrowDown = v.findViewById(R.id.ivArrowDown);
            TextView tv = (TextView)v.findViewById(R.id.tvTimeText);
            if (hasFocus) {
                mArrowUp.setVisibility(View.VISIBLE);
                mArrowDown.setVisibility(View.VISIBLE);
                tv.setBackgroundResource(R.drawable.time_text_bg_focus);
            } else {
                mArrowUp.setVisibility(View.INVISIBLE);
                mArrowDown.setVisibility(View.INVISIBLE);
                tv.setBackgroundResource(R.drawable.time_text_bg_normal);
            }
            setEditMode = true;
            break;
        default:
            break;
        }
    }
    /**
     * called when the dialog is shown
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // Puts initial focus on the confirm button, then fills the time and mode fields from
        // baseTime.
        if(!tvHour.isFocused() || !tvMin.isFocused() || !tvMode.isFocused()
                || !btnConfirm.isFocused() || !btnClose.isFocused()){
            btnConfirm.requestFocusFromTouch();
        }
        refreshUI();
    }
    /**
     * called when a hardware key is dispatched to the dialog
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Keys are translated before matching, so the cases compare translated codes, not raw
        // remote codes.
        keyCode = TranslateIrKeyDesk.getInstance().translateIRKey(keyCode);
        // Only key-down events are handled; the TV input key is swallowed, blue and contents-menu
        // close the dialog, and every other key returns false so normal handling such as back
        // still applies.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_TV_INPUT:
                return true;
            case KeyEvent.KEYCODE_PROG_BLUE:
            case KeyEvent.KEYCODE_TV_CONTENTS_MENU:
                dialog.dismiss();
                return true;
            default:
                break;
            }
        }
        return false;
    }
    /**
     * show the custom dialog
     */
    public void show() {
        // Must run first because it builds the dialog and the text views used below and sets up
        // baseTime.
        preShow();
        tvProgramName.setText(mEpgInfo.name);
        String channelName = "CH" + mProgramInfo.number + "  "
                + mProgramInfo.serviceName;
        tvChannelName.setText(channelName);
        Calendar calendar = Calendar.getInstance();
        // Shifts EPG seconds to local time by the caller's offset before formatting the date,
        // start and end into the time label.
        calendar.setTimeInMillis(mEpgInfo.startTime * 1000L - offsetTimeInMs);
        CharSequence date = DateFormat.format(
                mContext.getString(R.string.prg_info_date_format), calendar);
        calendar.setTimeInMillis(mEpgInfo.startTime * 1000L - offsetTimeInMs);
        CharSequence startTime = DateFormat.format(
                mContext.getString(R.string.prg_info_time_format), calendar);
        calendar.setTimeInMillis(mEpgInfo.endTime * 1000L - offsetTimeInMs);
        CharSequence endTime = DateFormat.format(
                mContext.getString(R.string.prg_info_time_format), calendar);
        String timeInfoStr = date + " " + startTime + "-" + endTime;
        tvProgramTime.setText(timeInfoStr);
        dialog.show();
    }

    /**
     * Step sizes in milliseconds for adjustTime; a month is taken as 30 days, 2592000000 ms.
     */
    private static final long TIME_MIN_INTERVAL = 1000 * 60;
    private static final long TIME_HOUR_INTERVAL = TIME_MIN_INTERVAL * 60;
    private static final long TIME_DAY_INTERVAL = TIME_HOUR_INTERVAL * 24;
    private static final long TIME_MONTH_INTERVAL = TIME_DAY_INTERVAL * 30;

    private View.OnKeyListener mSetKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            switch (v.getId()) {
            // Hour wraps within the same day: up from 23 gives 0 and down from 0 gives 23, with
            // monthDay left unchanged, so 23:30 plus one hour becomes 00:30 on the same date.
            case R.id.llySetRemindHour:
                if (!setEditMode)
                    break;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (baseTime.hour < 23) {
                            baseTime.hour += 1;
                        } else {
                            baseTime.hour = 0;
                        }
                        // Only this field is redrawn; the other fields keep their text until
                        // refreshUI runs.
                        tvHour.setText(String.format("%02d", baseTime.hour));
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (baseTime.hour > 0) {
                            baseTime.hour -= 1;
                        } else {
                            baseTime.hour = 23;
                        }
                        tvHour.setText(String.format("%02d", baseTime.hour));
                        return true;
                    }
                }
                break;
            // Minute wraps from 59 to 0 and from 0 to 59 without carrying into the hour, so 10:59
            // plus one minute becomes 10:00.
            case R.id.llySetRemindMin:
                if (!setEditMode)
                    break;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (baseTime.minute < 59) {
                            baseTime.minute += 1;
                        } else {
                            baseTime.minute = 0;
                        }
                        tvMin.setText(String.format("%02d", baseTime.minute));
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (baseTime.minute > 0) {
                            baseTime.minute -= 1;
                        } else {
                            baseTime.minute = 59;
                        }
                        tvMin.setText(String.format("%02d", baseTime.minute));
                        return true;
                    }
                }
                break;
            case R.id.llySetRemindMode:
                if (!setEditMode)
                    break;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up cycles once, daily, weekly, then back to once; down walks the same
                        // cycle in reverse.
                        switch (epgRepeatMode) {
                        case EPG_REPEAT_DAILY:
                            epgRepeatMode = EPG_REPEAT_WEEKLY;
                            break;
                        case EPG_REPEAT_ONCE:
                            epgRepeatMode = EPG_REPEAT_DAILY;
                            break;
                        case EPG_REPEAT_WEEKLY:
                            epgRepeatMode = EPG_REPEAT_ONCE;
                            break;
                        }
                        refreshUI();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        switch (epgRepeatMode) {
                        case EPG_REPEAT_DAILY:
                            epgRepeatMode = EPG_REPEAT_ONCE;
                            break;
                        case EPG_REPEAT_ONCE:
                            epgRepeatMode = EPG_REPEAT_WEEKLY;
                            break;
                        case EPG_REPEAT_WEEKLY:
                            epgRepeatMode = EPG_REPEAT_DAILY;
                            break;
                        }
                        refreshUI();
                        return true;
                    }
                }
                break;
            }

            // Keys outside edit mode, key-up events and keys other than up and down fall through
            // unhandled, so focus can still move between rows.
            return false;
        }
    };

    private void adjustTime(long mills) {
        // Adds a signed step and lets Time.set recompute every field, so unlike the hour and
        // minute keys a step here carries into day and month.
        baseTime.set(baseTime.toMillis(true) + mills);
        refreshUI();
    }

    private void refreshUI() {
        tvDay.setText(String.format("%02d", baseTime.monthDay));
        // Time.month counts from 0, so one is added to show January as 01.
        tvMonth.setText(String.format("%02d", (baseTime.month + 1)));
        tvHour.setText(String.format("%02d", baseTime.hour));
        tvMin.setText(String.format("%02d", baseTime.minute));

        switch (epgRepeatMode) {
        case EPG_REPEAT_DAILY:
            tvMode.setText(R.string.str_reminder_daily);
            break;
        case EPG_REPEAT_ONCE:
            tvMode.setText(R.string.str_reminder_once);
            break;
        case EPG_REPEAT_WEEKLY:
            tvMode.setText(R.string.str_reminder_weekly);
            break;
        }
    }

    public void setOnReminderListener(ProgramInfoDialog.OnReminderListener l) {
        mOnReminderListener = l;
    }
}
