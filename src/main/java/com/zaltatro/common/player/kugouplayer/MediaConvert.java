/*
 * Drives file and PCM conversion through a PlayController with a fixed set of six audio effects.
 * The constructor loads the native library, creates the controller and the effects (all disabled),
 * and passes the controller's prepared, completion and error events on to this object's listeners.
 * A convert call picks an effect mode, registers the six effects with the controller the first
 * time, then starts conversion. If the library fails to load, the controller and the effect fields
 * stay null, and the controller-guarded methods do nothing.
 */
package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.common.player.kugouplayer.effect.AcappellaEffect;
import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;
import com.zaltatro.common.player.kugouplayer.effect.ElectricEffect;
import com.zaltatro.common.player.kugouplayer.effect.EnvironmentalReverb;
import com.zaltatro.common.player.kugouplayer.effect.Equalizer;
import com.zaltatro.common.player.kugouplayer.effect.ShiftEffect;
import com.zaltatro.common.player.kugouplayer.effect.Transposer;

public class MediaConvert
{
  public static abstract interface OnConvertErrorListener
  {
    public abstract void onError(MediaConvert mediaConvert, int what, int extra);
  }

  public static abstract interface OnConvertCompletionListener
  {
    public abstract void onCompletion(MediaConvert mediaConvert);
  }

  public static abstract interface OnConvertPreparedListener
  {
    public abstract void onPrepared(MediaConvert mediaConvert);
  }

  /**
   * Null when the native library failed to load or after release; each guarded method checks it
   * first.
   */
  public PlayController mPlayController = null;
  private OnConvertPreparedListener mOnConvertPreparedListener;
  private OnConvertCompletionListener mOnConvertCompletionListener;
  private OnConvertErrorListener mOnConvertErrorListener = null;

  public MediaConvert() {
    // The effects are created only when loadLibrary succeeds; otherwise they stay null.
    if (LibraryManager.loadLibrary()) {
      this.mPlayController = PlayController.create();

      this.mSoundTouch = new Transposer();
      this.mSoundTouch.setEnabled(false);
      this.mEq = new Equalizer();
      this.mEq.setEnabled(false);
      this.mReverb = new EnvironmentalReverb();
      this.mReverb.setEnabled(false);
      this.mElec = new ElectricEffect();
      this.mElec.setEnabled(false);
      this.mShift = new ShiftEffect();
      this.mShift.setEnabled(false);
      this.mAcappella = new  AcappellaEffect();
      this.mAcappella.setEnabled(false);
    }

    if (this.mPlayController != null) {
      this.mPlayController.setOnPreparedListener(new PlayController.OnPreparedListener()
      {
        public void onPrepared(PlayController playController)
        {
          // With no prepared listener set, conversion starts by itself once prepared. With a
          // listener set, the caller must call start.
          if (MediaConvert.this.mOnConvertPreparedListener != null) {
            MediaConvert.this.mOnConvertPreparedListener.onPrepared(MediaConvert.this);
          }else
            MediaConvert.this.start();
        }
      });
      this.mPlayController.setOnCompletionListener(new PlayController.OnCompletionListener()
      {
        public void onCompletion(PlayController playController)
        {
          if (MediaConvert.this.mOnConvertCompletionListener != null)
            MediaConvert.this.mOnConvertCompletionListener.onCompletion(MediaConvert.this);
        }
      });
      this.mPlayController.setOnErrorListener(new PlayController.OnErrorListener()
      {
        public void onError(PlayController playController, int what, int extra)
        {
          if (MediaConvert.this.mOnConvertErrorListener != null)
            MediaConvert.this.mOnConvertErrorListener.onError(MediaConvert.this, what, extra);
        }
      });
    }
  }

  public void startConvert(String inputfile, String outputfile)
  {
    if (this.mPlayController != null)
      this.mPlayController.startConvert(inputfile, outputfile);
  }

  public void startConvert(String inputfile, String outputfile, int convertType)
  {
    if (this.mPlayController != null)
      this.mPlayController.startConvert(inputfile, outputfile, convertType);
  }

  public void start()
  {
    if (this.mPlayController != null)
      this.mPlayController.start();
  }

  public void stop()
  {
    if (this.mPlayController != null)
      this.mPlayController.stop();
  }

  /**
   * Position and duration read 0 when there is no controller.
   */
  public long getCurrentPosition() {
    long position = 0;
    if (this.mPlayController != null) {
      position = this.mPlayController.getCurrentPosition();
    }
    return position;
  }

  public long getDuration()
  {
    long duration = 0;
    if (this.mPlayController != null) {
      duration = this.mPlayController.getDuration();
    }
    return duration;
  }

  public void setVolume(int AL, int AR)
  {
    if (this.mPlayController != null)
      this.mPlayController.setVolume(AL, AR);
  }
  /**
   * Guards addPlayEffects so that the six effects are registered with the controller only once per
   * instance.
   */
  boolean bAddEffect = false;

  public void startPCMConvert(PlayController.ConvertParam param)
  {
    if (this.mPlayController != null) {
      // This path clears every effect, so PCM conversion runs with all six effects disabled.
      setOriginEffect();
      if (!this.bAddEffect) {
        addPlayEffects();
        this.bAddEffect = true;
      }
      this.mPlayController.startConvert(param);
    }
  }

  public void setVolumeRate(float al, float ar)
  {
    if (this.mPlayController != null)
      this.mPlayController.setVolumeRate(al, ar);
  }

  /**
   * Forwards to the controller but returns false whether or not a controller exists.
   */
  public boolean addEffect(AudioEffect effect, int flag)
  {
    if (this.mPlayController != null) {
      this.mPlayController.addEffect(effect, flag);
    }
    return false;
  }

  public void setVoiceMoveStep(int move_step)
  {
    if (this.mPlayController != null)
      this.mPlayController.setVoiceMoveStep(move_step);
  }

  public void release()
  {
    if (this.mPlayController != null) {
      this.mPlayController.release();
      this.mPlayController = null;
    }
  }

  public void setOnConvertPreparedListener(OnConvertPreparedListener l)
  {
    this.mOnConvertPreparedListener = l;
  }

  public void setOnConvertCompletionListener(OnConvertCompletionListener l)
  {
    this.mOnConvertCompletionListener = l;
  }

  public void setOnConvertErrorListener(OnConvertErrorListener l)
  {
    this.mOnConvertErrorListener = l;
  }

  /**
   * Unlike the other controller calls, this has no null check, so it needs a loaded library and
   * must not follow release.
   */
  public float getVolumnParameters()
  {
    return this.mPlayController.getVolumnParameters();
  }

  private Transposer mSoundTouch;
  private Equalizer mEq;
  private EnvironmentalReverb mReverb;
  private ElectricEffect mElec;
  private ShiftEffect mShift;

  private AcappellaEffect mAcappella;

  public void startConvert(PlayController.ConvertParam param, int effect)
  {
    // The mode is applied before the controller null check, so this needs the effects created by a
    // successful library load.
    addEffectProcess(effect);
    if (!this.bAddEffect) {
      addPlayEffects();
      this.bAddEffect = true;
    }
    if (this.mPlayController != null)
      this.mPlayController.startConvert(param);
  }

  /**
   * Each known mode first disables all effects, then enables its own. Modes 0 and 8 leave
   * everything off. A value outside 0 to 11 changes nothing, so the previous mode's effects stay
   * on.
   */
  private void addEffectProcess(int mMode)
  {
    switch (mMode)
    {
    case 0:
      setOriginEffect();
      break;
    // Modes 1 to 4 each enable only the reverb, with a preset equal to the mode number.
    case 1:
      setOriginEffect();
      this.mReverb.reverbPreset(1);
      this.mReverb.setEnabled(true);
      break;
    case 2:
      setOriginEffect();
      this.mReverb.reverbPreset(2);
      this.mReverb.setEnabled(true);
      break;
    case 3:
      setOriginEffect();
      this.mReverb.reverbPreset(3);
      this.mReverb.setEnabled(true);
      break;
    case 4:
      setOriginEffect();
      this.mReverb.setEnabled(true);
      this.mReverb.reverbPreset(4);
      break;
    // Modes 5, 6 and 7 share this equalizer setting and reverb preset 5. They differ only in the
    // extra effect: acappella, shift or electric.
    case 5:
      setOriginEffect();
      this.mEq.setGainAndFc(new double[] { 2.0D, -2.0D, 1.0D, 1.0D, 1.5D, 180.0D, 280.0D, 800.0D, 3300.0D, 6000.0D });

      this.mEq.setEnabled(true);
      this.mAcappella.setEnabled(true);
      this.mReverb.setEnabled(true);
      this.mReverb.reverbPreset(5);
      break;
    case 6:
      setOriginEffect();
      this.mEq.setGainAndFc(new double[] { 2.0D, -2.0D, 1.0D, 1.0D, 1.5D, 180.0D, 280.0D, 800.0D, 3300.0D, 6000.0D });

      this.mEq.setEnabled(true);
      this.mShift.setEnabled(true);
      this.mReverb.setEnabled(true);
      this.mReverb.reverbPreset(5);
      break;
    case 7:
      setOriginEffect();
      this.mEq.setGainAndFc(new double[] { 2.0D, -2.0D, 1.0D, 1.0D, 1.5D, 180.0D, 280.0D, 800.0D, 3300.0D, 6000.0D });

      this.mEq.setEnabled(true);
      this.mElec.setEnabled(true);
      this.mReverb.setEnabled(true);
      this.mReverb.reverbPreset(5);
      break;
    case 8:
      setOriginEffect();
      break;
    // Mode 9 enables only the equalizer, with its own setting.
    case 9:
      setOriginEffect();
      this.mEq.setGainAndFc(new double[] { -10.0D, -10.0D, 12.0D, -2.0D, -1.0D, 150.0D, 180.0D, 747.0D, 3500.0D, 6000.0D });

      this.mEq.setEnabled(true);
      break;
    // Modes 10 and 11 shift pitch 12 semitones down and up, with nothing else enabled.
    case 10:
      setOriginEffect();
      this.mSoundTouch.setPitchSemiTones(-12);
      this.mSoundTouch.setEnabled(true);
      break;
    case 11:
      setOriginEffect();
      this.mSoundTouch.setPitchSemiTones(12);
      this.mSoundTouch.setEnabled(true);
    }
  }

  /**
   * Adds all six effects with flag 0. Later mode changes only alter the settings and enabled flags
   * of these same objects.
   */
  void addPlayEffects()
  {
    this.mPlayController.addEffect(this.mEq, 0);
    this.mPlayController.addEffect(this.mReverb, 0);
    this.mPlayController.addEffect(this.mSoundTouch, 0);
    this.mPlayController.addEffect(this.mElec, 0);
    this.mPlayController.addEffect(this.mAcappella, 0);
    this.mPlayController.addEffect(this.mShift, 0);
  }

  /**
   * Turns every effect off, so each mode starts with none enabled.
   */
  void setOriginEffect()
  {
    this.mSoundTouch.setEnabled(false);
    this.mEq.setEnabled(false);
    this.mReverb.setEnabled(false);
    this.mElec.setEnabled(false);
    this.mShift.setEnabled(false);
    this.mAcappella.setEnabled(false);
  }
}
