/*
 * Fluent share request. The setters store the text, title and type, build returns the same object,
 * and share wraps an ACTION_SEND intent in a chooser and starts it.
 */
package com.torsator.cloud.helps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares through the system share sheet; type 1 is plain text.
 */
public class ShareBuilder {

    public static final int TYPE_TEXT = 1;

    private String text;
    private String title;
    private int type = TYPE_TEXT;

    public ShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public ShareBuilder build() {
        return this;
    }

    public void share(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // Only the text type fills the intent; any other type sends an intent with no MIME type
        // and no content.
        if (type == TYPE_TEXT) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent chooser = Intent.createChooser(send, title);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
