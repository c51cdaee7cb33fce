// Stand-in for the outside sign-in SDK (no registry serves it): fills the code field from an incoming SMS
// with the first run of four or more digits in it.
package com.digits.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    private static final Pattern CODE = Pattern.compile("\\d{4,}");
    private final EditText editText;

    public SmsBroadcastReceiver(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            final Matcher matcher = CODE.matcher(message.getMessageBody());
            if (matcher.find()) {
                editText.setText(matcher.group());
                return;
            }
        }
    }
}
