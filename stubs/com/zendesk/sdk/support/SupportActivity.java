// Stand-in for the Zendesk SDK's help screen (com.zendesk.sdk.support.SupportActivity): a plain
// screen that names the support identity set in ZendeskConfig. Needs a manifest entry.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * Shows only the words "Help and support" and an anonymous identity's name and e-mail, where the
 * SDK's SupportActivity opens its Help Center.
 */
public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Help and support");
        Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        if (identity instanceof AnonymousIdentity) {
            text.append("\n").append(((AnonymousIdentity) identity).getName())
                    .append("\n").append(((AnonymousIdentity) identity).getEmail());
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }

    public static class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }
}
