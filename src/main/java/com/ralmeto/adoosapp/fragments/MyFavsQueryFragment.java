package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.events.MyFavsUpdateEvent;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.sync.RalmetoUrls;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * List of the user's favourite items. It reloads whenever any screen marks or unmarks a favourite.
 */
public class MyFavsQueryFragment extends ItemListQueryFragment {

    public MyFavsQueryFragment() {
        queryURL = RalmetoUrls.INSTANCE.getFavUrl(); //Fav Items
        loadMoreInitialPosts = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Subscribe to the EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        //Unregister from the eventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Se recibe este evento cuando un item es marcado como favorito o no favorito,
     * lo que quiere decir que hay que actualizar el listado. Se invoca como si se hubiera hecho slide
     * hacia abajo en el listado
     */
    @Subscribe
    public void onEvent(MyFavsUpdateEvent event) {
        Log.d("MyFavs", "Se marcó/desmarcó un item como favorito, se actualiza el listado.");
        // Reloads the whole list, since the event does not say which item changed.
        onRefresh();
    }

    /**
     * Opens the item detail activity
     */
    @Override
    public void openPost(RalmetoItem ralmetoItem) {
        Log.e("POSTID", ralmetoItem.getLongID());

        Intent intent = new Intent(getActivity(), DisplayAdActivity.class);
        intent.putExtra("postId", ralmetoItem.getLongID());
        // Passes the whole list item along with its ID.
        intent.putExtra("postPreload", ralmetoItem);

        startActivity(intent);
    }

    /**
     * Checa si la lista está vacía y muestra
     * un layout personalizado cuando no se hayan encontrado items
     */
    @Override
    protected void checkItemListIsEmpty() {
        // The empty view is a stub inflated once. Afterwards its content is found by the inflated
        // ID, because the stub itself is no longer in the hierarchy.
        if (postList.isEmpty()) {
            //Se infla el layout vacío si no había sido creado con anterioridad
            View inflatedViewRoot = rootView.findViewById(R.id.empty_inflated);
            if (inflatedViewRoot == null) {
                emptyView.inflate();
                // The first lookup returned null before inflation, so it is repeated now that the
                // layout exists.
                inflatedViewRoot = rootView.findViewById(R.id.empty_inflated); //Una vez inflado, se debe invocar de nuevo

                //Removiendo elementos que no se necesitan
                TextView emptyListMessage = ((TextView) inflatedViewRoot.findViewById(R.id.no_results_text));
                emptyListMessage.setText(R.string.M4BRKV);
                inflatedViewRoot.findViewById(R.id.search_header).setVisibility(View.GONE);
                inflatedViewRoot.findViewById(R.id.no_results_reset).setVisibility(View.GONE);
            } else {
                //Solo se hace visible el mensaje. El layout ya fue modificado previamente
                inflatedViewRoot.setVisibility(View.VISIBLE);
            }

            Log.e("Empty View", "VISIBLE");
        } else {
            //Ocultando el mensaje de que la consulta no arrojó resultados
            emptyView.setVisibility(View.GONE);
            Log.e("Empty View", "GONE");
        }
    }

    /**
     * Adds no listeners beyond the parent's.
     */
    @Override
    protected void setPostListListeners() {
        super.setPostListListeners();
    }
}
