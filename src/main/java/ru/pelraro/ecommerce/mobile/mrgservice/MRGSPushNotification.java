/*
 * Describes a local notification and converts it to and from a JSON string. The factory create
 * methods fill in defaults, and getJson writes six keys that create(String) reads back. The Date
 * itself is not written but is rebuilt from the stored timestamp, so a round trip keeps the two in
 * step.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSPushNotification
{
    private final static String KEY_MESSAGE = "message";
    private final static String KEY_SOUND = "sound";
    private final static String KEY_ID = "id";
    private final static String KEY_UNIX_TIME_STAMP = "unixTimeStamp";
    private final static String KEY_BADGE_NUMBER = "badgeNumber";
    private final static String KEY_ICON = "icon";

    @Nullable private String mMessage = null;
    @Nullable private String mSound = null;
    private int mId = 0;
    @Nullable private Date mDate = null;
    /**
     * Milliseconds since the epoch, as passed to and read from Date.
     */
    private long mUnixTimeStamp = 0;
    private int mBadgeNumber = 0;
    @Nullable private String mIcon = null;

    public void setMessage(String message) { this.mMessage = message; }
    @Nullable
    public String getMessage() { return this.mMessage; }

    public void setSound(String sound) { this.mSound = sound; }
    @Nullable
    public String getSound() { return this.mSound; }

    public void setId(int id) { this.mId = id; }
    public int getId() { return this.mId; }

    public void setDate(Date date) { this.mDate = date; }
    @Nullable
    public Date getDate() { return this.mDate; }

    public void setUnixTimeStamp(long unixTimeStamp) { this.mUnixTimeStamp = unixTimeStamp; }
    public long getUnixTimeStamp() { return  this.mUnixTimeStamp; }

    public void setBadgeNumber(int aBadgeNumber) { this.mBadgeNumber = aBadgeNumber; }
    public int getBadgeNumber() { return this.mBadgeNumber; }

    public void setIcon(String icon) { this.mIcon = icon; }
    @Nullable
    public String getIcon() { return this.mIcon; }

    /**
     * Keys written here must match those read by create(String); mDate is left out because it is
     * rebuilt from mUnixTimeStamp.
     */
    @Nullable
    public String getJson() {
        CustomMap map = new CustomMap();
        map.addObject(KEY_MESSAGE, this.mMessage);
        map.addObject(KEY_SOUND, this.mSound);
        map.addObject(KEY_ID, this.mId);
        map.addObject(KEY_UNIX_TIME_STAMP, this.mUnixTimeStamp);
        map.addObject(KEY_BADGE_NUMBER, this.mBadgeNumber);
        map.addObject(KEY_ICON, this.mIcon);
        return MRGSJson.stringWithMap(map);
    }

    /**
     * Defaults are sound "default", badge 1 and icon "ic_launcher"; the timestamp is taken from
     * the date so the two agree.
     */
    @NotNull
    private static MRGSPushNotification create(String message, int notifyId, @NotNull Date date)
    {
        MRGSPushNotification notification = new MRGSPushNotification();
        notification.mMessage = message;
        notification.mId = notifyId;
        notification.mDate = date;
        notification.mSound = "default";
        notification.mBadgeNumber = 1;
        notification.mUnixTimeStamp = date.getTime();
        notification.mIcon = "ic_launcher";
        return notification;
    }

    @NotNull
    public static MRGSPushNotification create(String message, int notifyId, long unixTimeStamp)
    {
        // The value is read as milliseconds; for example 1500 is 1.5 seconds after the epoch.
        Date date = new Date(unixTimeStamp);
        return MRGSPushNotification.create(message, notifyId, date);
    }

    @NotNull
    public static MRGSPushNotification create(String jsonInfo) {
        CustomMap map = MRGSJson.mapWithString(jsonInfo);
        MRGSPushNotification notification = new MRGSPushNotification();
        notification.mMessage = map.valueForKey(KEY_MESSAGE).toString();
        notification.mId = Integer.parseInt(map.valueForKey(KEY_ID).toString());
        notification.mSound = map.valueForKey(KEY_SOUND).toString();
        notification.mUnixTimeStamp = Long.parseLong(map.valueForKey(KEY_UNIX_TIME_STAMP).toString());
        notification.mDate = new Date(notification.mUnixTimeStamp);
        notification.mBadgeNumber = Integer.parseInt(map.valueForKey(KEY_BADGE_NUMBER).toString());
        notification.mIcon = map.valueForKey(KEY_ICON).toString();
        return notification;
    }
}
