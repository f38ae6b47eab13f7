// Stand-in for the Agora RTC SDK's io.agora.rtc.Constants (not the real SDK).
package io.agora.rtc;

public class Constants {

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
