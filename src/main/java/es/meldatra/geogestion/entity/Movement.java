/*
 * Mutable, fully public record of motion state: gravity and linear-acceleration vectors, a scalar
 * acceleration, timestamps and two moving flags that start as Constants.IS_STOPPED.
 */
package es.meldatra.geogestion.entity;

import es.meldatra.geogestion.utils.Constants;

public class Movement {
    public double[] gravity = {0,0,0};
    public double[] linAcc = {0,0,0};

    public double lAcc = 0;
    public long ts = 0;

    public long startMovets = 0;
    public long stopMovets;

    //the significant movement in a continuous timeframe
    public boolean moving = Constants.IS_STOPPED;
    public boolean RealMovement = Constants.IS_STOPPED;

    /**
     * Sets moving and ts in one call, so the flag and the time of its change stay paired.
     */
    public void setStatus(boolean stat, long tms){
        moving = stat;
        ts = tms;
    }
}
