/*
 * Maps integer file-type codes to the helper objects that handle their downloads. The single
 * constant, Voice with code 1, holds one VoiceFileTypeHelper instance that every lookup returns.
 */
package com.ixriza.sdk.voice.msgvoice.download;

public enum VoiceFileType {
    Voice(1, new VoiceFileTypeHelper());

    private int mType;
    private AbstractFileTypeHelper mHelper;

    VoiceFileType(int type, AbstractFileTypeHelper helper) {
        this.mType = type;
        this.mHelper = helper;
    }

    public int getType() {
        return mType;
    }

    public AbstractFileTypeHelper getHelper() {
        return mHelper;
    }

    /**
     * Linear search over the constants; an unmatched code such as 2 leaves voiceFileType null and
     * returns null, so callers must check the result.
     */
    public static AbstractFileTypeHelper getFileTypeHelper(int type) {
        AbstractFileTypeHelper helper = null;
        VoiceFileType voiceFileType = null;
        for (VoiceFileType fileType : VoiceFileType.values()) {
            if (fileType.getType() == type) {
                voiceFileType = fileType;
                break;
            }
        }
        if (voiceFileType != null) {
            helper = voiceFileType.getHelper();
        }
        return helper;
    }
}
