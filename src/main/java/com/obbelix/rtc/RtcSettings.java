package com.obbelix.rtc;

/**
 * Audio settings of a call: codec, gain, DTX, noise suppression, gain control and echo control
 * for the headset and the speaker. The settings of the call that is connecting are the active
 * ones (getInstance), until the engine is destroyed.
 */
public class RtcSettings {
    /** Engine type whose audio plays on the media stream; any other plays on the call stream. */
    public static final int TYPE_MEDIA_STREAM = 3;

    private static volatile RtcSettings active;

    private int type = 0;
    private int codec = 103;
    private double gain = 1.0;
    private boolean dtxEnabled = false;
    private boolean nsEnabled = true;
    private int nsLevel = 3;
    private boolean agcEnabled = true;
    private RtcState headsetState = new RtcState(false, 2);
    private RtcState speakerState = new RtcState(false, 4);

    public static RtcSettings getInstance() {
        return active;
    }

    public static void setActive(RtcSettings settings) {
        active = settings;
    }

    public int getType() {
        return type;
    }

    public int getCodec() {
        return codec;
    }

    public double getGain() {
        return gain;
    }

    public boolean isDtxEnabled() {
        return dtxEnabled;
    }

    public boolean isNsEnabled() {
        return nsEnabled;
    }

    public int getNsLevel() {
        return nsLevel;
    }

    public boolean isAgcEnabled() {
        return agcEnabled;
    }

    public RtcState getHeadsetState() {
        return headsetState;
    }

    public RtcState getSpeakerState() {
        return speakerState;
    }

    @Override
    public String toString() {
        return "type=" + type + ",codec=" + codec + ",gain=" + gain + ",dtx=" + dtxEnabled
                + ",ns=" + nsEnabled + "/" + nsLevel + ",agc=" + agcEnabled
                + ",headset=" + headsetState + ",speaker=" + speakerState;
    }

    /**
     * Echo control of one audio route: on or off, and its AECM level.
     */
    public static class RtcState {
        private boolean enabled;
        private final int level;

        public RtcState(boolean enabled, int level) {
            this.enabled = enabled;
            this.level = level;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getLevel() {
            return level;
        }

        @Override
        public String toString() {
            return enabled + "/" + level;
        }
    }
}
