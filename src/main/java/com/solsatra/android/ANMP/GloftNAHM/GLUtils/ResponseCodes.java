package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

public final class ResponseCodes {
	
	public static final int CODE_CONTINUE = 100;
	public static final int CODE_OK = 200;
	public static final int CODE_ACCEPTED = 200;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_CUSTOM_ERROR = 600;
    public static final int CODE_CUSTOM_TIMEOUT = 64206;
    
    /**
     * InputConfigurer maps MODE_SINGLE to the alphanumeric filter and MODE_DOUBLE to digits-only
     * numeric input. MODE_DEFAULT has the same value as MODE_SINGLE.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_DEFAULT = 1;
    
}
