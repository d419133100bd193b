/*
 * Counts elapsed seconds on a background AsyncTask and stores them in the "save_adventure"
 * preferences, so a later start resumes from the stored count. startTimer loads or resets the
 * count and launches the loop, which sleeps a second, increments seconds and publishes progress.
 * Each progress callback runs secondTick on the main thread, which saves every tenth second and
 * refreshes the optional TextView each minute. stopTimer ends the loop through isPaused and an
 * interrupt, then writes the final count.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import unnamed.ScoreTextSetter;

public class TimerHelper {

    /**
     * Non-null only while a loop is running; startTimer returns early when it is set, so repeated
     * starts do not launch a second counting loop.
     */
    private TimerHelperTask timerTask;
    public long seconds;
    /**
     * Count seen at the previous tick, so secondTick can tell when a 10-second or 60-second
     * boundary was crossed.
     */
    private long lastTickSeconds;
    private static final int SAVE_EVERY_SECONDS = 10;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    public TextView timerText;
    boolean isPaused = false;

    public TimerHelper() {
        this.seconds = 0;
    }

    /**
     * Runs on the main thread through onProgressUpdate. A tick that passes a multiple of 10 saves,
     * and one that passes a whole minute refreshes the text, even when it runs late: for example,
     * 120 saves and refreshes the text, 75 does neither, and 80 only saves.
     */
    private void secondTick() {
        long current = seconds;
        long last = lastTickSeconds;
        lastTickSeconds = current;

        if (current / SAVE_EVERY_SECONDS != last / SAVE_EVERY_SECONDS) {
            saveTime();
        }

        if (current / 60 != last / 60 && timerText != null) {
            timerText.setText(fromSecondsToStringShort(current));
        }
    }

    private void saveTime() {
        if (editor == null) return;

        editor.putLong("timerRunSeconds", seconds);
        editor.putString("timerRunString", fromSecondsToString(seconds));
        editor.apply();
    }

    /**
     * Hours are not wrapped at 24: 3725 gives hours 1, remainder 125, minutes 2 and seconds 5,
     * while 90061 gives hours 25. Minutes and seconds below 10 are passed with the "0" prefix.
     */
    public static String fromSecondsToString(Long seconds) {
        int secondsInt = seconds.intValue();
        int hours = secondsInt / 3600;
        secondsInt = secondsInt - (hours * 3600);
        int minutes = secondsInt / 60;
        secondsInt = secondsInt - (minutes * 60);
        int newSeconds = secondsInt;

        String finalSeconds = newSeconds < 10 ? ScoreTextSetter.withPrefix("0", newSeconds) : ScoreTextSetter.withPrefix("", newSeconds);
        String finalMinutes = minutes < 10 ? ScoreTextSetter.withPrefix("0", minutes) : ScoreTextSetter.withPrefix("", minutes);

        return hours + ":" + finalMinutes + ":" + finalSeconds;
    }

    /**
     * Same split without the seconds, which are dropped rather than rounded: 3599 gives hours 0
     * and minutes 59.
     */
    public static String fromSecondsToStringShort(Long seconds) {
        int secondsInt = seconds.intValue();
        int hours = secondsInt / 3600;
        secondsInt = secondsInt - (hours * 3600);
        int minutes = secondsInt / 60;

        String finalMinutes = minutes < 10 ? ScoreTextSetter.withPrefix("0", minutes) : ScoreTextSetter.withPrefix("", minutes);

        return hours + ":" + finalMinutes;
    }

    public void startTimer(Context content) {
        startTimer(content, false, null);
    }

    public void startTimer(Context context, boolean restartTime, TextView tvTimer) {
        if (timerTask != null) return;

        this.timerText = tvTimer;
        isPaused = false;

        sharedpreferences = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // Resumes from the stored count, or 0 when nothing has been saved yet.
        seconds = sharedpreferences.getLong("timerRunSeconds", 0);

        if (restartTime) {
            Log.i("TIMER", "----- RESTARTED -----");
            this.seconds = 0;
            editor.putLong("timerRunSeconds", 0);
            editor.putString("timerRunString", "0:00:00");
            editor.apply();
        }

        // Seeding the last tick with the start value makes boundaries count from here: resuming at
        // 59, the first tick at 60 both saves and refreshes the text.
        lastTickSeconds = this.seconds;
        Log.i("TIMER", "----- STARTED -----");
        this.timerTask = new TimerHelperTask();
        this.timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void stopTimer() {
        // Set before cancelling so the loop condition fails even if the interrupt arrives outside
        // sleep.
        this.isPaused = true;

        if (timerTask != null) {
            Log.i("TIMER", "----- STOPPED -----");
            // cancel(true) interrupts the worker, so a pending sleep throws InterruptedException
            // and the loop exits; AsyncTask then calls onCancelled instead of onPostExecute.
            timerTask.cancel(true);
            timerTask = null;

            // Writes the final count, which need not fall on a 10-second boundary.
            saveTime();
        }

    }

    private class TimerHelperTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            try {
                while (!isPaused) {
                    Thread.sleep(1000);
                    ++TimerHelper.this.seconds;

                    // Hands the tick to onProgressUpdate on the main thread, where secondTick
                    // reads seconds and touches the TextView.
                    publishProgress();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "The task is completed!";
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            secondTick();
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
