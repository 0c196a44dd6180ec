/*
 * Draws a booking's progress as a vertical bar with four horizontal branches, animated by chained
 * CountDownTimers, and shows a job clock. setStatusCode maps a status to a vertical target of 20,
 * 40, 65 or 90 and starts the vertical timer. That timer pauses at each branch point to fill the
 * branch, and each branch's onFinish restarts it while the target lies further on. setTimer reads
 * the booking data to show a fixed duration, run a live per-second clock, or stop the clock,
 * saving the shown time to the session when stopping. The clock's Timer is cancelled when the view
 * is detached.
 */
package com.dallarex.customer.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimeLineCustomView extends RelativeLayout {

    ProgressBar pbVertical, pbHorizontalFirst, pbHorizontalSecond, pbHorizontalThird, pbHorizontalFourth;
    TextView jobAcceptedTextView, jobStartedTextView, jobCompletedTextView, partnerArrivedTextView, jobTimerTextView;
    LinearLayout jobStartedLinear;
    /**
     * Progress counters on a 0 to 100 scale: index 0 is the vertical bar and 1 to 4 are the
     * branches in order; each tick adds 5.
     */
    int[] total = {0, 0, 0, 0, 0};

    CountDownTimer countDownTimerHorizontal, countDownTimerVertical, countDownTimerSecond, countDownTimerThird, countDownTimerFourth;
    /**
     * progressLimit is the vertical target for the current status, and previousLimit keeps a
     * repeated status from restarting the animation.
     */
    int previousLimit, progressLimit;
    boolean isJobFinished = false;


    Activity activity;
    Timer timer;
    TimerTask timerTask;
    boolean timerflagatstart;
    /**
     * Clock value in milliseconds, advanced on the UI thread by the running TimerTask.
     */
    long elapsedMillis = 0;
    /**
     * Lets only the first of a run of "timer running" reports start a new Timer; it is set back to
     * true once a report stops the clock.
     */
    private boolean singlecall = true;


    SessionManager manager;


    public TimeLineCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Inflated with attachToRoot set to true, so the layout's children become children of this
        // view and init can find them.
        LayoutInflater.from(context).inflate(R.layout.custom_view_timeline, this, true);
        init();


        manager = new SessionManager(context);

    }

    private void init() {
        pbVertical = findViewById(R.id.pb_vertical);

        pbHorizontalFirst = findViewById(R.id.pb_step_one);
        pbHorizontalSecond = findViewById(R.id.pb_step_two);
        pbHorizontalThird = findViewById(R.id.pb_step_three);
        pbHorizontalFourth = findViewById(R.id.pb_step_four);

        jobAcceptedTextView = findViewById(R.id.tv_job_accepted);
        jobStartedTextView = findViewById(R.id.tv_job_started);
        jobCompletedTextView = findViewById(R.id.tv_completed);
        partnerArrivedTextView = findViewById(R.id.tv_partner_arrived);
        jobTimerTextView = findViewById(R.id.tv_job_timer);
        jobStartedLinear = findViewById(R.id.lin_job_started);
        // Created here so the cancel calls in setTimer have an instance before any live clock has
        // started.
        timer = new Timer();

    }

    /**
     * Rebuilds all five timers on every call, then starts the vertical one only when the status
     * gives a new target; statuses other than 2, 21, 6, 22 and 7 reach only the counter reset at
     * the end.
     */
    public void setStatusCode(final int statusCode) {


        // Each branch timer ticks about every 30 ms for 600 ms, roughly 20 steps of 5, so its bar
        // nears 100 before onFinish sets it exactly.
        countDownTimerSecond = new CountDownTimer(600, 30) {
            public void onTick(long millisUntilFinished) {
                total[2] += 5;
                pbHorizontalSecond.setProgress(total[2]);
            }

            public void onFinish() {
                pbHorizontalSecond.setProgress(100);
                partnerArrivedTextView.setVisibility(View.VISIBLE);
                // Resumes the vertical bar only if the current target lies beyond this branch
                // point.
                if (total[0] < progressLimit) {
                    countDownTimerVertical.start();
                }

            }
        };
        countDownTimerThird = new CountDownTimer(600, 30) {
            public void onTick(long millisUntilFinished) {
                total[3] += 5;
                pbHorizontalThird.setProgress(total[3]);
            }

            public void onFinish() {
                pbHorizontalThird.setProgress(100);
                jobStartedLinear.setVisibility(View.VISIBLE);
				if (total[0] < progressLimit) {
					countDownTimerVertical.start();
				}
            }
        };
        countDownTimerFourth = new CountDownTimer(600, 30) {
            public void onTick(long millisUntilFinished) {
                total[4] += 5;
                pbHorizontalFourth.setProgress(total[4]);
            }

            public void onFinish() {
                pbHorizontalFourth.setProgress(100);
                jobCompletedTextView.setVisibility(View.VISIBLE);
				// Here the counter is 90, the highest target, so the extra check lets the vertical
				// bar go on from 95 to 100 after the last branch fills.
				if (total[0] < progressLimit || total[0] == 90){
					countDownTimerVertical.start();
				}
            }
        };


        countDownTimerHorizontal = new CountDownTimer(600, 30) {
            public void onTick(long millisUntilFinished) {
                total[1] += 5;
                pbHorizontalFirst.setProgress(total[1]);
            }

            public void onFinish() {
                pbHorizontalFirst.setProgress(100);
                jobAcceptedTextView.setVisibility(View.VISIBLE);
				if (total[0] < progressLimit) {
					countDownTimerVertical.start();
				}
            }
        };


        // Each tick clears the branch counters, so the next branch starts from 0, and adds 5 to
        // the vertical counter. At 20, 40, 65 and 90 it starts the matching branch timer and
        // cancels itself. For example, a target of 40 reached from 20 ticks 25, 30, 35 and then
        // hands over at 40.
        countDownTimerVertical = new CountDownTimer(600, 30) {

            @Override
            public void onTick(long millisUntilFinished) {

                total[1] = 0;
                total[2] = 0;
                total[3] = 0;
                total[4] = 0;
                total[0] += 5;

                if (total[0] <= progressLimit) {
                    pbVertical.setProgress(total[0]);
                }

                if (total[0] == 20) {
                    countDownTimerHorizontal.start();
                    cancel();
                } else if (total[0] == 40) {
                    countDownTimerSecond.start();
                    cancel();
                } else if (total[0] == 65) {
                    countDownTimerThird.start();
                    cancel();
                } else if (total[0] == 90) {
                    countDownTimerFourth.start();
                    cancel();
                } else {
                    pbVertical.setProgress(total[0]);
                }
                // 100 is the end of the bar, so the timer stops ticking there.
                if (total[0] == 100) {
                    cancel();
                }
            }

            // Runs only if the 600 ms pass without a cancel, and then fills the bar to 100
            // whatever the counter holds.
            @Override
            public void onFinish() {
                if (total[0] == 20) {
                    pbVertical.setProgress(20);
                }
                pbVertical.setProgress(100);
            }
        };


        //Job Accepted
        if (statusCode == 2) {
            progressLimit = 20;
            // Compared with the last target so that the same status reported again does not
            // restart the animation.
            if (previousLimit != progressLimit) {
                countDownTimerVertical.start();
                previousLimit = progressLimit;
            }
        }

        //Partner Arrived
        if (statusCode == 21) {
            progressLimit = 40;
            if (previousLimit != progressLimit) {
                countDownTimerVertical.start();
                previousLimit = progressLimit;
            }
        }

        //Job Started
        if (statusCode == 6) {
            progressLimit = 65;
            if (previousLimit != progressLimit) {
                countDownTimerVertical.start();
                previousLimit = progressLimit;
            }
        }

        // Either 22 or 7 counts as finished; the target of 90 lets the last branch play and then
        // the final run to 100.
        if (statusCode == 22 || statusCode == 7) {

            //Job Finished
            progressLimit = 90;
            if (previousLimit != progressLimit) {
                countDownTimerVertical.start();
                previousLimit = progressLimit;
            }
        }


        // While the vertical bar still shows 0, every counter is reset so the sequence counts from
        // the top.
        if (pbVertical.getProgress() == 0) {
            total[0] = 0;
            total[1] = 0;
            total[2] = 0;
            total[3] = 0;
            total[4] = 0;
        }

    }


    /**
     * Statuses 7 and 22 stop the clock and show the data's final duration. A timer_status of "1"
     * starts a live clock once. Any other case stops the clock and shows the timer value when it
     * is present. The timer value is read as whole seconds and multiplied by 1000; text that is
     * not a whole number makes Long.parseLong throw.
     */
    public void setTimer(final BookingStatusResponse data, Activity activity) {

        this.activity = activity;
        // A show-timer flag of "0" hides the clock, but the rest of the method still runs.
        if (data.getShowTimer().equals("0")) {
            jobTimerTextView.setVisibility(GONE);
        }
        if (data.getStatus().equals("7") || data.getStatus().equals("22")) {


            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // Called before the new text is set, so it saves the time the clock was showing rather
            // than the final value.
            calltimervalue();
            jobTimerTextView.setText(getDurationString(Long.parseLong(data.getTimer()) * 1000));
        } else if (data.getTimer_status().equals("1")) {

            // Repeated "running" reports would otherwise start a new Timer each time; singlecall
            // lets only the first through.
            if (singlecall) {
                singlecall = false;
                timer.cancel();
                timer.purge();
                jobTimerCall(data);
            }


        } else {

            singlecall = true;

            // An empty timer value skips parsing and leaves the last shown text in place.
            if (!data.getTimer().equals("")) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                timer.cancel();
                timer.purge();
                calltimervalue();
                jobTimerTextView.setText(getDurationString(Long.parseLong(data.getTimer()) * 1000));
            } else {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                calltimervalue();
            }
        }


    }

    /**
     * Saves the shown clock as a timestamp. Text in the "HH : MM : SS" form is joined to the date
     * part, before the first space, of Utility.dateintwtfour() and parsed; "01 : 05 : 09" becomes
     * that date at 01:05:09, and its epoch millis go to the session. Other text saves nothing, and
     * a ParseException is only printed.
     */
    private void calltimervalue() {

        if (jobTimerTextView.getText().toString().matches("\\d{2}\\s:\\s\\d{2}\\s:\\s\\d{2}")) {

            String shownTime = jobTimerTextView.getText().toString();

            String timeParts[] = shownTime.split(":");


            String currentDate = Utility.dateintwtfour().split(" ")[0];

            String shownDateTime = currentDate + " " + timeParts[0].trim() + ":" + timeParts[1].trim() + ":" + timeParts[2].trim();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date date = simpleDateFormat.parse(shownDateTime);

                manager.setSavedTime(date.getTime());


            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Starts the live clock from the data's timer seconds, converted to milliseconds.
     */
    private void jobTimerCall(BookingStatusResponse data) {

        timerflagatstart = !data.getTimer().equals("0");


        jobTimer(jobTimerTextView, Long.parseLong(data.getTimer()) * 1000);
    }

    /**
     * Replaces the timer field with a new Timer. TimerTask runs on a background thread, so each
     * run posts to the activity stored by setTimer, and the UI thread shows and advances
     * elapsedMillis.
     */
    private void jobTimer(final TextView tvjobtimer, long timecunsum) {

        elapsedMillis = timecunsum;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                //Called each time when 1000 milliseconds (1 second) (the period parameter)
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        elapsedMillis = elapsedMillis + 1;


                        tvjobtimer.setText(getDurationString(elapsedMillis));


                        // While the count is not positive, the provider string is shown instead of
                        // a time.
                        if (elapsedMillis > 0) {
                            elapsedMillis = elapsedMillis + 1000;

                        } else {
                            tvjobtimer.setText(getResources().getString(R.string.provider));
                        }

                    }
                });
            }
        };

        // A delay of 0 shows the first value at once, and fixed-rate scheduling catches up on late
        // runs instead of letting them drift.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Formats milliseconds as "HH : MM : SS", the form calltimervalue matches, with hours wrapped
     * at 24. For example, 3,725,000 ms gives "01 : 02 : 05", and 90,000,000 ms (25 h) gives "01 :
     * 00 : 00".
     */
    private String getDurationString(long millis) {


        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = (millis / (1000 * 60 * 60)) % 24;

        return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    /**
     * Values 0 to 9 get a leading zero, so 7 becomes "07"; 10 and over are returned unchanged.
     */
    private String twoDigitString(long number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }


    /**
     * The bars end at 1 rather than 0, so a later setStatusCode skips its counter reset; the
     * counter array keeps its values.
     */
    public void clearProgress(){
        pbVertical.setProgress(1);
        pbHorizontalFirst.setProgress(1);
        pbHorizontalSecond.setProgress(1);
        pbHorizontalThird.setProgress(1);
        pbHorizontalFourth.setProgress(1);


    }

    @Override
    protected void onDetachedFromWindow() {
        // The job timer holds the activity; it stops with the view.
        timer.cancel();
        super.onDetachedFromWindow();
    }


}
