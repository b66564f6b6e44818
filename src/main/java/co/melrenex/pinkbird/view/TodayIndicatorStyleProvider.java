/*
 * Lets a view ask whether a given calendar day falls inside a period.
 */
package co.melrenex.pinkbird.view;

import java.util.Calendar;

public interface TodayIndicatorStyleProvider {
    boolean isDuringPeriod(Calendar calendar);
}
