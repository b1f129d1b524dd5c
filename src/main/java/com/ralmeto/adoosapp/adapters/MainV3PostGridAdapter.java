/*
 * Binds RalmetoItem posts to RecyclerView cards. The constructor records half the screen width as
 * a fallback column width. onCreateViewHolder inflates the VIP layout for view type -2 and the
 * social layout for any other type. onBindViewHolder loads the photo, sets the image's minimum
 * height, optionally fills in user info, shows or hides the new-item tag and sends clicks to the
 * hosting fragment, which must be an ItemListQueryFragment. The fragment must be attached to an
 * activity when the adapter is built, and setSeeUser returns the adapter so it can be chained.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.res.Resources;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.ItemListQueryFragment;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.viewholders.AltPostViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

/**
 * Staggered grid adapter for RalmetoItem posts. Image height comes from the item's ratio, and
 * highlighted items keep their holders.
 */
public class MainV3PostGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<RalmetoItem> postList;
    protected RecyclerView postListContainer;
    /**
     * Overwritten on every bind, so it holds only the most recently bound holder.
     */
    protected RecyclerView.ViewHolder postViewHolder;
    protected Fragment currentFragment;
    protected Boolean seeUser = false;
    private int mViewWidth;

    public MainV3PostGridAdapter(Fragment currentFragment, List<RalmetoItem> postList,
                                 RecyclerView postListContainer) {
        this.currentFragment = currentFragment;
        this.postList = postList;
        this.postListContainer = postListContainer;
        setViewWidth();
    }

    private void setViewWidth(){
        // Column width is half of the screen width
        Display display = currentFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // On a screen 1080 pixels wide this gives 540, which is used when the image view has not
        // been measured yet.
        mViewWidth = size.x / 2;
    }

    public MainV3PostGridAdapter setSeeUser(Boolean seeUser) {
        this.seeUser = seeUser;
        return this;
    }

    public boolean isHeader(int i) {
        return i == 0;
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Log.i("GRID","onCreateViewHolder");

        final View itemView;
        if(viewType == -2){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.post_walla_gridview_vip, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.post_walla_gridview_social, parent, false);
        }

        return new AltPostViewHolder(itemView);

    }

    public void setHighlight(final RecyclerView.ViewHolder holder){
        holder.setIsRecyclable(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.i("GRID","onBindViewHolder");

        postViewHolder = viewHolder;

        final RalmetoItem item = postList.get(position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // postList is read again at click time, so a list changed since binding can make
                // the index invalid; that case is caught and the click is ignored.
                if(!postList.isEmpty()){
                    try{
                        ((ItemListQueryFragment)currentFragment).openPost(postList.get(position));
                    } catch (IndexOutOfBoundsException e){
                        Log.e("Items","Se muestran los resultados pero el adapter no termino de cargar la data. Se ignora el click y no se abre el post.");
                        e.printStackTrace();
                    }
                }
            }
        });

        DisplayImageOptions displayImageConfig = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(getPlaceholder())
                .build();

        ImageView postImage = ((AltPostViewHolder) viewHolder).getPicture();

        ImageLoader.getInstance().displayImage(item.getPhotoUrl(), postImage, displayImageConfig);

        // A measured view uses its own width, and an item with a ratio of exactly 1 gets a random
        // height between 100 and 200 dp instead.
        if(postImage.getWidth() > 0){
            if (item.getImageRatio() == 1) {
                postImage.setMinimumHeight(getRandomViewHeightInDP());
            } else {
                // Ratio is capped at 1.15
                postImage.setMinimumHeight(
                        (int) (postImage.getWidth() /
                                Math.min(1.15, item.getImageRatio())
                        )
                );
            }
        } else {
            // Before layout the view width is 0, so half the screen width is used instead: at 540
            // px, a ratio of 0.8 gives 675, while a ratio of 2 is capped to 1.15 and gives 469.
            postImage.setMinimumHeight(
                    (int) (mViewWidth /
                            Math.min(1.15, item.getImageRatio())
                    )
            );
        }

        if(item.isHighlight()){
            Log.i("GRID","sethighlightOBVH " + position);
            setHighlight(viewHolder);
        }

        if(seeUser && item.getUser() != null){
            View userLayout;
            // A ViewStub is replaced on its first inflate, so a reused holder no longer finds the
            // stub and falls back to looking up userinfo_layout.
            ViewStub userPicStub =(ViewStub) viewHolder.itemView.findViewById(R.id.userpic_stub);
            if( userPicStub != null) {
                userLayout = userPicStub.inflate();
            } else {
                userLayout =viewHolder.itemView.findViewById(R.id.userinfo_layout);
            }
            // If neither view is found, the bind stops here and the new-item tag below keeps
            // whatever state the holder last had.
            if(userLayout == null) return;

            ((TextView) userLayout.findViewById(R.id.post_user_name)).setText(
                    item.getUser().getName());
            item.getUser().loadUserImage((ImageView) userLayout.findViewById(
                    R.id.post_user_picture));
        }

        // The tag shows for new items unless the poster is the logged-in user, and items with no
        // user show it whenever they are new; both branches set visibility because holders are
        // recycled.
        if(item.isNewItem() && (item.getUser() == null ||
                !item.getUser().getUserID().equals(RalmetoLoginManager.INSTANCE.getUserLongID()))){
            viewHolder.itemView.findViewById(R.id.left_newitem_tag).setVisibility(View.VISIBLE);
        }
        else viewHolder.itemView.findViewById(R.id.left_newitem_tag).setVisibility(View.GONE);

    }

    private int getRandomViewHeightInDP(){
        // Both bounds are converted to pixels first, and nextInt(max - min + 1) makes max
        // inclusive; at 480 dpi, 100 and 200 dp become 300 and 600 px. A new Random is created on
        // each call.
        int min = convertDpToPixel(100);
        int max = convertDpToPixel(200);
        Random r = new Random();
        return min + r.nextInt(max - min + 1);
    }

    private int convertDpToPixel(int dp){
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixels-per-dp factor, taken from the system display metrics
        // rather than the fragment's resources.
        return Math.round((float)dp * ((float)metrics.densityDpi / 160f));
    }

    protected int getPlaceholder(){
        // Subclasses may override this to change the image shown while a photo loads.
        return R.drawable.placeholder_dark;
    }
}
