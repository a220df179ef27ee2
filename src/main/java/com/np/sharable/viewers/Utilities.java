package com.np.sharable.viewers;

public class Utilities {
    
    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public String milliSecondsToTimer(long milliseconds){
        // Example: 3,725,000 ms gives "1:2:05". Hours appear only when nonzero, and minutes are
        // not padded.
        String finalTimerString = "";
        String secondsString = "";
         
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }
         
        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){ 
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
         
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
         
        // return timer string
        return finalTimerString;
    }
    
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
         
        // calculating percentage
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        // Both durations are cut to whole seconds first. A total under one second makes the
        // divisor 0: with current also 0 the result is NaN, returned as 0, and otherwise it is
        // Infinity, returned as Integer.MAX_VALUE.
        percentage =(((double)currentSeconds / totalSeconds) * 100);
        
        // return percentage
        return percentage.intValue();
    }
    
    /** Function to change progress to timer
     * @param progress - 
     * @param totalDuration
     * return current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Example: progress 50 with 125,500 ms gives 125 s, then 62.5, truncated to 62 and
        // returned as 62,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) (((double)progress) / 100 * totalDuration);
         
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
        
}
