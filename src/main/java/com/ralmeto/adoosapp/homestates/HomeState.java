package com.ralmeto.adoosapp.homestates;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.ralmeto.adoosapp.activities.AbstractHomeActivity;
import com.ralmeto.adoosapp.events.HomeStateChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Patron State, que contiene metodos preparados para no requerir ser redefinidos
 * dependiendo del estado en el que se encuentre
 *
 */
public abstract class HomeState {

	protected HomeState previousState;

	// loadNewView: si es true se carga la vista del nuevo estado, si no se vuelve desde el estado anterior
	public HomeState(AbstractHomeActivity homeActivity, HomeState previousState, boolean loadNewView)
	{
		this.previousState = previousState;
		if(previousState!=null)
			Log.i("Home State","Nuevo estado: "+this.getClass().getSimpleName()+"; estado anterior: "+previousState.getClass().getSimpleName());
		else
			Log.i("Home State","Nuevo estado: "+this.getClass().getSimpleName()+"; estado anterior: NULO");

		if (loadNewView)
		{
			// Called from the constructor, before subclass field initializers run. A subclass
			// field set in loadView must have no initializer, or the initializer would overwrite
			// it after super() returns.
			loadView(homeActivity);
		}
		else
		{
			// With loadNewView false, previousState must be non-null, or this throws
			// NullPointerException.
			previousState.goBack(homeActivity);
		}
		// Posted only after the view has loaded or the back step has finished, so subscribers see
		// the new layout.
		EventBus.getDefault().post(new HomeStateChangedEvent(this,previousState));
	}

	// Si es o contiene childs un RootState
	public abstract boolean isRootState();
	
	// Setea el contenido de acuerdo al status
	public abstract void loadView(AbstractHomeActivity homeActivity);

	// Configuración de los botones de la ActionBar de acuerdo al estado
	public abstract void deployToolbarConfiguration(AbstractHomeActivity homeActivity);

	// Handler del callback onResume()
	public void onResume(AbstractHomeActivity homeActivity) {}

	// Handler del callback onPostResume()
	public void onPostResume(AbstractHomeActivity homeActivity) {}

	// Track del estado correspondiente, habrá que mandar la llamada desde la Activity
	public void trackState(AbstractHomeActivity homeActivity) {}

	public HomeState getPreviousState()
	{
		return previousState;
	}
	
	// Configuración del arreglo de botones del menú de la ActionBar
	public void onCreateOptionsMenu(AbstractHomeActivity homeActivity)
	{

		homeActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	// A diferencia del onCreateOptionsMenu, permite de manera dinámica cambiar los botones del menú de la ActionBar
	public void onPrepareOptionsMenu(AbstractHomeActivity homeActivity,Menu menu)
	{
	}

	// Callback que se ejecuta al escribir en el SearchView
	public void onQueryChange(String queryText, AbstractHomeActivity homeActivity) {}
	
	// Navegación hacia atrás (siempre hacia la raíz)
	public boolean goBack(AbstractHomeActivity homeActivity) {
		// Se saca el fragment del back stack, salvo en un estado raíz sin argumentos o abierto desde un deeplink
		if(!isRootState()||(homeActivity.getArguments()!=null&&!homeActivity.getArguments().containsKey("fromDeeplink"))){
			((Fragment) homeActivity).getChildFragmentManager().popBackStack();
		}
		// Every back step that reaches here resets the presearch, facets, title and search views
		// to the listing look. Returning true marks back as handled.
		backToFullListing(homeActivity);
		if(previousState!=null)
			Log.i("Home State","Volviendo al estado anterior: "+previousState.getClass().getSimpleName());
		else
			Log.i("Home State","Volviendo al estado anterior: NULO");

		return true;
	}

	protected void backToFullListing(AbstractHomeActivity homeActivity){
		// Each view is checked for null so the reset also works before those layouts exist;
		// setTitle and setQuery always run.
		if(homeActivity.getPresearchLayout()!=null)
			homeActivity.getPresearchLayout().setVisibility(View.GONE);
		if(homeActivity.getFacetsLayout()!=null)
			homeActivity.getFacetsLayout().setVisibility(View.GONE);
		if(homeActivity.getSupportActionBar()!=null){
			homeActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			homeActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		homeActivity.setTitle("");
		
		if(homeActivity.getSearchView()!=null){
			homeActivity.getSearchView().setQuery("", false);
			homeActivity.getSearchView().clearFocus();
		}
		
		homeActivity.setQuery("");
	}
}
