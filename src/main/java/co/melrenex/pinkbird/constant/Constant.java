/*
 * Declares four marker annotations with source retention, so they exist only in source code and
 * leave nothing in compiled classes.
 */
package co.melrenex.pinkbird.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constant {

  @Retention(RetentionPolicy.SOURCE)
  public @interface MensesFLowState {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface GuideStageState {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface OvulationState {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface PeriodState {
  }
}
