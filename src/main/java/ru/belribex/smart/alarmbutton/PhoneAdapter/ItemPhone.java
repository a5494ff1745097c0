package ru.belribex.smart.alarmbutton.PhoneAdapter;

/**
 * One phone row. Numbers are kept as digits without '+', e.g. 79001112233.
 */
public class ItemPhone {
    public String phoneName;
    public String phoneNumber;
    /**
     * Drawable resource id of the phone type icon.
     */
    public int imgIcon;

    public ItemPhone(String phoneName, String phoneNumber) {
        this.phoneName = phoneName;
        this.phoneNumber = phoneNumber;
    }

    public ItemPhone(String phoneName, String phoneNumber, int imgIcon) {
        this.phoneName = phoneName;
        this.phoneNumber = phoneNumber;
        this.imgIcon = imgIcon;
    }

    /**
     * An 11-digit number shows as "+7 (900) 111-22-33"; anything else shows as stored.
     */
    public String getPhoneDisplay() {
        if (!phoneNumber.matches("\\d{11}")) return phoneNumber;
        return "+" + phoneNumber.charAt(0) + " (" + phoneNumber.substring(1, 4) + ") " + phoneNumber.substring(4, 7)
                + "-" + phoneNumber.substring(7, 9) + "-" + phoneNumber.substring(9);
    }
}
