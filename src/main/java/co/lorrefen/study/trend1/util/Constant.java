/*
 * Holds shared constants: a folder name, two file extensions, a splash delay in milliseconds and
 * an OTP waiting value.
 */
package co.lorrefen.study.trend1.util;

public class Constant {
    public static final String HIDDEN_FOLDER_NAME = "AlexV16";
    public static final String VIDEO_EXTENSION = ".doc";
    public static final String PDF_EXTENSION = ".mp3";
    /**
     * Three seconds, in milliseconds.
     */
    public static final int splashScreenWaitingTime = 3 * 1000;
    public static final int otpWaitingTime = 60;
}
