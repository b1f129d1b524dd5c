/*
 * Caches the views of one native advertisement row: title, body text, cover image, icon, a
 * call-to-action text and the root layout. Each is found by id at construction, so code that fills
 * the ad can reach every view through the getters.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    private TextView title, callToAction, textBody;
    private ImageView coverImage, icon;
    private RelativeLayout root;

    public NativeAdViewHolder(View v) {
        super(v);
        title = (TextView) v.findViewById(R.id.native_ad_title);
        coverImage = (ImageView) v.findViewById(R.id.native_ad_cover);
        icon = (ImageView) v.findViewById(R.id.native_ad_icon);
        // Held as a TextView and returned under that type by getCTAButton, so a Button in the
        // layout also works, since Button extends TextView.
        callToAction = (TextView) v.findViewById(R.id.btn_call_to_action);
        textBody = (TextView) v.findViewById(R.id.native_ad_text_body);
        root = (RelativeLayout) v.findViewById(R.id.native_ad_layout);
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getCTAButton() {
        return callToAction;
    }

    public TextView getTextBody() {
        return textBody;
    }
}
