/*
 * Binds a list of Like records to RecyclerView rows and runs a multi-select mode over them. Each
 * bound row stores its position as a string tag. The long-click listener reads that tag back to
 * find its Like, flips the Like's checked flag and the row background, then calls setCount and
 * setActionMode to keep checkedCount and the support action mode in step. A plain click opens
 * CounterOfferActivity with the Like only while checkedCount is zero; otherwise it behaves like a
 * long click. checkedCount, mMode and isActionModeShowing are shared state, and
 * resetSelectionState clears the count, the flag and every checked mark together.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.CounterOfferActivity;
import com.ralmeto.adoosapp.activities.TrackedActivity;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.utils.ColorGenerator;
import com.ralmeto.adoosapp.utils.LetterAvatar;
import com.ralmeto.adoosapp.viewholders.LikeViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public final static String PREF_USE_COUNTEROFFER_ACTIVITY = "counterOfferActivity";

    private Context context;
    private List<Like> likes;
    private Animation animation1;
    private Animation animation2;
    /**
     * Number of Likes currently checked, kept from going below zero by setCount; its value decides
     * whether a click opens a counter offer or toggles selection.
     */
    private int checkedCount = 0;
    private ImageView ivFlip;
    /**
     * mMode holds the action mode started in setActionMode, and isActionModeShowing stops a second
     * one from being started while it is open.
     */
    private ActionMode mMode;
    private boolean isActionModeShowing;

    public LikesAdapter(Context context, List<Like> likes) {
        this.context = context;
        this.likes = likes;
        // These are the two halves of an icon flip; setAnimListeners swaps the image in ivFlip
        // when the first half ends and commits the toggle when the second ends.
        this.animation1 = AnimationUtils.loadAnimation(context, R.anim.to_middle_message_icon);
        this.animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle_message_icon);
        isActionModeShowing = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LikeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.like_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        Like like = likes.get(position);

        LikeViewHolder likeHolder = (LikeViewHolder) holder;

        likeHolder.getUserName().setText(like.getUser().getName());
        ImageLoader.getInstance().displayImage(like.getItem().getPhotoUrl(), likeHolder.getItemPicture());

        // The background is set both ways because a recycled row may still carry the grey of a
        // previously checked item.
        if(likes.get(position).isChecked()) {
            likeHolder.itemView.setBackgroundColor(Color.LTGRAY); // TODO set a style for this..
        } else {
            likeHolder.itemView.setBackgroundColor(Color.WHITE);
        }

        like.getUser().loadUserImage(likeHolder.getUserPicture());

        likeHolder.getLikeDate().setReferenceTime(like.getDate());

        // The position is stored as a string so the long-click listener, which only receives the
        // View, can recover the Like with Integer.parseInt; for example, row 3 gets the tag "3".
        likeHolder.itemView.setTag(position+"");

        // New listeners are attached on every bind and replace those of the row's previous item.
        likeHolder.itemView.setOnLongClickListener(getLongClickListener(likeHolder.getUserPicture()));
        likeHolder.itemView.setOnClickListener(getClickListener(likeHolder.getUserPicture(), like));

    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    private View.OnLongClickListener getLongClickListener(final ImageView photo) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View itemView) {
                // With a null or empty list the lookup is skipped, but the listener still returns
                // true and consumes the event.
                if(likes != null && !likes.isEmpty()){
                    Like like = likes.get(Integer.parseInt(itemView.getTag().toString()));
                    like.setChecked(!like.isChecked());
                    if(like.isChecked()) {
                        itemView.setBackgroundColor(Color.LTGRAY); // TODO set a style for this..
                    } else {
                        itemView.setBackgroundColor(Color.WHITE);
                    }

                    // The count is updated before the action mode so that setActionMode sees the
                    // new total; checking a first row takes checkedCount from 0 to 1 and starts
                    // the mode.
                    setCount(like);
                    setActionMode();
                }
                return true;
            }
        };
    }

    private View.OnClickListener getClickListener(final ImageView photo, final Like like) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a click opens the counter offer screen with the Like as
                // an extra; while any row is selected, a click toggles that row as a long press
                // would.
                if(checkedCount == 0){
                    Intent intent = new Intent(context, CounterOfferActivity.class);
                    intent.putExtra("like", like);
                    context.startActivity(intent);
                } else {
                    getLongClickListener(photo).onLongClick(v);
                }
            }
        };
    }

    private void setCount(Like like) {
        if(like.isChecked()) {
            checkedCount++;
        } else {
            // The zero check keeps the count from going negative.
            if(checkedCount != 0) checkedCount--;
        }
    }

    private void setActionMode() {

        if (checkedCount > 0) {
            if (!isActionModeShowing) {
                // The context must be a TrackedActivity or the cast throws; the adapter itself is
                // handed to LikeSelectionActionMode.
                mMode = ((TrackedActivity)context).startSupportActionMode(new LikeSelectionActionMode(context, LikesAdapter.this));
                isActionModeShowing = true;
            }
        } else {
            finishActionMode();
        }

        if (mMode != null) {
            // The title shows the current count, for example " 2 " in black after two rows are
            // checked, and is rewritten on every toggle, not only when the mode starts.
            mMode.setTitle(Html.fromHtml("<font color='#000000'> " + String.valueOf(checkedCount) + " </font>"));
        }

    }

    private void setAnimListeners(final Like like) {

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // Both animations share this listener, so it tells them apart by identity: the end
                // of the first half swaps the image, and the end of the second commits the toggle.
                if(animation == animation1){

                    // A checked Like flips back to the user's photo, with a letter avatar in the
                    // user's generated colour shown while it loads; an unchecked one flips to the
                    // checkmark.
                    if(like.isChecked()){
                        User user = like.getUser();
                        if(user != null && user.getName() != null){
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnLoading(new LetterAvatar(context, ColorGenerator.DEFAULT.getColor(user.getUserID()), user.getInitials(), 25))
                                    .build();

                            ImageLoader.getInstance().displayImage(user.getPhotoUrl(), ivFlip, options);
                        } else {
                            // Without a user or a user name, a "?" avatar in the primary colour is
                            // used and no photo URL is given.
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnLoading(new LetterAvatar(context, context.getResources().getColor(R.color.ralmeto_primary),"?", 25))
                                    .build();

                            ImageLoader.getInstance().displayImage(null, ivFlip, options);
                        }
                    } else {
                        ivFlip.setImageResource(R.drawable.checkmark100);
                    }

                    ivFlip.clearAnimation();
                    ivFlip.setAnimation(animation2);
                    ivFlip.startAnimation(animation2);


                } else {
                    // Here the toggle happens after the flip, and notifyDataSetChanged rebinds
                    // every row so each picks up its background.
                    like.setChecked(!like.isChecked());
                    setCount(like);
                    setActionMode();
                    notifyDataSetChanged();
                }

            }
        };

        animation1.setAnimationListener(listener);
        animation2.setAnimationListener(listener);
    }

    public void finishActionMode() {
        if(mMode != null) {
            mMode.finish();
            // The flag is cleared so that the next checked row starts a fresh mode.
            isActionModeShowing = false;
        }
    }

    public void resetSelectionState(){
        // The count, the flag and every Like's checked state are cleared together; mMode itself is
        // not touched here.
        checkedCount = 0;
        isActionModeShowing = false;
        for(Like like : likes){
            like.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public List<Like> getLikes() {
        return likes;
    }

    public void setLikes(List<Like> likes) {
        // notifyDataSetChanged rebinds all rows against the new list.
        this.likes = likes;
        notifyDataSetChanged();
    }
}
