/*
 * Converts accelerometer and gyroscope readings into axes that follow the screen's rotation and
 * forwards them to GL2JNILib. Accelerometer samples are remapped for the current display rotation,
 * scaled and sent at once. Gyroscope samples are remapped, adjusted for a few device models, and
 * then either widen the calibration bounds held in static GL2JNIActivity fields or are integrated
 * over time into rotationAngles. Integration relies on the owning activity's lastGyroTimestamp,
 * which must be zero before the first sample of a run so that this sample only sets the time base.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.Surface;

final class GL2JNIActivity$MySensorEventListener
  implements SensorEventListener
{
  /**
   * Sensor timestamps are in nanoseconds, so this factor turns a timestamp difference into
   * seconds.
   */
  private static final float NANOS_TO_SECONDS = 1.0E-009F;
  final GL2JNIActivity activity;
  /**
   * Running angles for the two remapped screen axes and the z axis, accumulated across gyroscope
   * events and kept within (-360, 360) by the modulo steps.
   */
  private float[] rotationAngles = { 0.0F, 0.0F, 0.0F };

  GL2JNIActivity$MySensorEventListener(GL2JNIActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Same model test as the sign flip inside onSensorChanged.
   */
  private static boolean IsGyroscopeInvertValues()
  {
    return (Build.MODEL.equals("SHW-M180K")) || (Build.MODEL.equals("SHW-M180S"));
  }

  /**
   * Same model test that onSensorChanged uses to decide whether to keep the two screen axes as
   * mapped or swap them.
   */
  private static boolean IsGyroscopeInvertXY()
  {
    return (Build.MODEL.equals("SHW-M180K")) || (Build.MODEL.equals("SHW-M180S")) || (Build.MODEL.indexOf("SGH-I847") != -1);
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public final void onSensorChanged(SensorEvent event)
  {
    float first = 0.0F;
    float second = 0.0F;
    // The z value is used unchanged for every rotation; only the first two axes are remapped.
    float third = event.values[2];
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
    {
      // Display rotation is read on each event, so the axis mapping follows the screen as it
      // turns.
      switch (GL2JNIActivity.mainActivity.display.getRotation())
      {
      case Surface.ROTATION_0:
        first = event.values[1];
        second = event.values[0];
        break;
      case Surface.ROTATION_90:
        first = event.values[0];
        second = -event.values[1];
        break;
      case Surface.ROTATION_180:
        first = -event.values[1];
        second = -event.values[0];
        break;
      case Surface.ROTATION_270:
        first = -event.values[0];
        second = event.values[1];
        break;
      default:
        break;
      }

      // converts m/s^2 to inverted g units
      float scale = -0.101936795F;
      GL2JNILib.accelerometerEvent(first * scale, second * scale, third * scale);
      return;
    }
    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
    {
      switch (GL2JNIActivity.mainActivity.display.getRotation())
      {
      case Surface.ROTATION_0:
        first = -event.values[0];
        second = event.values[1];
        break;
      case Surface.ROTATION_90:
        first = event.values[1];
        second = event.values[0];
        break;
      case Surface.ROTATION_180:
        first = event.values[0];
        second = -event.values[1];
        break;
      case Surface.ROTATION_270:
        first = -event.values[1];
        second = -event.values[0];
        break;
      default:
        break;
      }

      // On these models both screen axes have their sign flipped after the rotation mapping.
      if ((Build.MODEL.equals("SHW-M180K")) || (Build.MODEL.equals("SHW-M180S")))
      {
        first = -first;
        second = -second;
      }

      boolean invertXY = (Build.MODEL.equals("SHW-M180K")) || (Build.MODEL.equals("SHW-M180S")) || (Build.MODEL.indexOf("SGH-I847") != -1);
      // On models outside the list the first and second values are exchanged; on listed models
      // they stay as mapped.
      if (!invertXY)
      {
        float temp = second;
        second = first;
        first = temp;
      }

      // While calibrating, samples only widen the per-axis min/max bounds and are neither
      // integrated nor sent, and lastGyroTimestamp is not updated.
      if (GL2JNILib.isCalibratingGyro())
      {
        if (second < GL2JNIActivity.calibMinX)
          GL2JNIActivity.calibMinX = second;
        else if (second > GL2JNIActivity.calibMaxX)
          GL2JNIActivity.calibMaxX = second;
        if (first < GL2JNIActivity.calibMinY)
          GL2JNIActivity.calibMinY = first;
        else if (first > GL2JNIActivity.calibMaxY)
          GL2JNIActivity.calibMaxY = first;
        if (third < GL2JNIActivity.calibMinZ)
          GL2JNIActivity.calibMinZ = third;
        else if (third > GL2JNIActivity.calibMaxZ)
          GL2JNIActivity.calibMaxZ = third;
        return;
      }
      // A zero timestamp means there is no previous sample, so the first gyroscope event after a
      // reset only records its time.
      if (this.activity.lastGyroTimestamp != 0L)
      {
        // Example: timestamps 1000000000 and 1016000000 give 0.016 seconds, so a rate of 2 adds
        // 0.032 to that axis's angle.
        float deltaSeconds = NANOS_TO_SECONDS * (event.timestamp - this.activity.lastGyroTimestamp);
        boolean maxChanged;
        if (second < -GL2JNIActivity.gyroMaxMagnitude)
        {
          GL2JNIActivity.gyroMaxMagnitude = -second;
          maxChanged = true;
        }
        else if (second > GL2JNIActivity.gyroMaxMagnitude)
        {
          GL2JNIActivity.gyroMaxMagnitude = second;
          maxChanged = true;
        }
        else
        {
          maxChanged = false;
        }
        if (first < -GL2JNIActivity.gyroMaxMagnitude)
        {
          GL2JNIActivity.gyroMaxMagnitude = -first;
          maxChanged = true;
        }
        else if (first > GL2JNIActivity.gyroMaxMagnitude)
        {
          GL2JNIActivity.gyroMaxMagnitude = first;
          maxChanged = true;
        }
        if (third < -GL2JNIActivity.gyroMaxMagnitude)
        {
          GL2JNIActivity.gyroMaxMagnitude = -third;
          maxChanged = true;
        }
        else if (third > GL2JNIActivity.gyroMaxMagnitude)
        {
          GL2JNIActivity.gyroMaxMagnitude = third;
          maxChanged = true;
        }
        // gyroMaxMagnitude only ever grows; once it exceeds 20 the sensitivity becomes 10 divided
        // by it, e.g. a peak of 25 gives 0.4, so the scaled peak stays at 10.
        if ((maxChanged) && (GL2JNIActivity.gyroMaxMagnitude > 20.0F))
          GL2JNIActivity.gyroSensitivity = 10.0F / GL2JNIActivity.gyroMaxMagnitude;
        float[] angles = this.rotationAngles;
        angles[0] = (second * deltaSeconds + angles[0]);
        angles[1] = (first * deltaSeconds + angles[1]);
        angles[2] += third * deltaSeconds;
        // Java's remainder keeps the sign of the dividend, so angles stay in (-360, 360) rather
        // than wrapping to positive values.
        angles[0] %= 360.0F;
        angles[1] %= 360.0F;
        angles[2] %= 360.0F;
        GL2JNILib.gyroscopeEvent(this.rotationAngles[0] * GL2JNIActivity.gyroSensitivity, this.rotationAngles[1] * GL2JNIActivity.gyroSensitivity, this.rotationAngles[2] * GL2JNIActivity.gyroSensitivity);
      }
      // Updated after every non-calibration gyroscope event, including the first one, which sets
      // the base for the next delta.
      this.activity.lastGyroTimestamp = event.timestamp;
    }
  }
}
