package com.teltefen.org.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the OTP out of an incoming SMS and hands it to the members area as the broadcast
 * "SMSRECEIVED" with the extra "code".
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern OTP = Pattern.compile("\\b(\\d{4,6})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        for (Object pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
            Matcher m = OTP.matcher(sms.getMessageBody());
            if (m.find()) {
                context.sendBroadcast(new Intent("SMSRECEIVED").putExtra("code", m.group(1)));
                return;
            }
        }
    }
}
