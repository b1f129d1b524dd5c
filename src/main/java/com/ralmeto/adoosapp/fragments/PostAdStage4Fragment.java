/*
 * Drives one stage of a multi-step ad-posting flow run by PostAdActivity. It shows the first
 * photo, title and price, and collects a description (typed, pasted or dictated), a category with
 * its vertical attributes, and a location. onCreateView fills the views either from the item being
 * edited or from data gathered by earlier stages, then setListeners wires buttons that open
 * category, location and attribute pickers. Those pickers return through onActivityResult. The
 * host reads this stage through gatherData and loadData, which use the shared fields below.
 * Dictation needs RECORD_AUDIO, requested at runtime on API 23 and later, before a
 * SpeechRecognizer is started.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.LocationSelectActivity;
import com.ralmeto.adoosapp.activities.PostAdActivity;
import com.ralmeto.adoosapp.activities.PostAdCategorySelectionActivity;
import com.ralmeto.adoosapp.activities.VerticalSelectorActivity;
import com.ralmeto.adoosapp.activities.VerticalSelectorInputActivity;
import com.ralmeto.adoosapp.interfaces.PostAdFragmentState;
import com.ralmeto.adoosapp.listeners.PostAdSpeechRecognitionListener;
import com.ralmeto.adoosapp.models.ImageHolder;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.Taxonomy;
import com.ralmeto.adoosapp.models.VerticalAttribute;
import com.ralmeto.adoosapp.models.VerticalValue;
import com.ralmeto.adoosapp.utils.AddressUtils;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.ColorUtils;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.SecurePreferences;
import com.ralmeto.adoosapp.utils.TaxonomiesManager;
import com.ralmeto.adoosapp.views.FullHeightListView;
import com.ralmeto.adoosapp.views.MonitoringEditText;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import static android.os.Build.VERSION.SDK_INT;

/**
 * The host activity must be a PostAdActivity, which is also an AppCompatActivity, because both
 * casts are made without checks throughout the fragment.
 */
public class PostAdStage4Fragment extends Fragment implements PostAdFragmentState
{
	/**
	 * Request codes for the pickers; onActivityResult tells the three results apart by these
	 * values, so they must stay distinct.
	 */
	public final static int TAXONOMY_REQ_CODE=2;
	public final static int LOCATION_REQ_CODE=3;
	private static final int REQUEST_ATTRIBUTE= 2329;
	/**
	 * Passed as the complete-silence length extra, so dictation ends after 5000 ms, that is 5
	 * seconds, without speech.
	 */
	private static final int END_SILENCE_TIME_IN_MILLIS = 5000;
	/**
	 * Holds a JSON string, read either from the "geoGoogle" preference or from a callGeogoogle
	 * response; empty means not known yet.
	 */
	private String geogoogle;
	private String description;
	private Taxonomy taxonomySelected;
	/**
	 * Boxed and null until loadUserLocation copies the logged-in user's coordinates; gatherData
	 * writes them with putDouble.
	 */
	private Double latitude;
	private Double longitude;
	private String country;
	/**
	 * Both flags only ever turn true here: micUsed on any microphone tap, pastedText on any paste
	 * into the description.
	 */
	private boolean micUsed;
	private boolean pastedText;

	/**
	 * Created only when the chosen taxonomy has vertical attributes, and replaced each time a
	 * category is set.
	 */
	private VerticalsSelectorAdapter adapter;
	private View rootView;
	private boolean isEditionMode=false;
	/**
	 * Kept so the previous recognizer can be destroyed before a new start and in onDestroy.
	 */
	private SpeechRecognizer speechRecognizer;

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Lets this fragment take part in the host's options menu.
		setHasOptionsMenu(true);
	}
	 
	 @Override
	 @Nullable
	 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	 {
		 super.onCreateView(inflater, container, savedInstanceState);
		 // attachToRoot is false because the fragment manager adds the returned view to the
		 // container itself.
		 rootView=inflater.inflate(R.layout.fragment_postad_stage4, container, false);
		 // The fragment's own toolbar becomes the activity's support action bar; title and home
		 // are hidden so only the layout's custom views show.
		 Toolbar toolbar=(Toolbar) rootView.findViewById(R.id.toolbar);

		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// Copied once here; it decides both the labels below and whether the item or the collected
		// bundle fills the form.
		isEditionMode=((PostAdActivity)getActivity()).isEditionMode();
		 
		 //toolbar
		 ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(R.string.MDGZJX);
		 // Back is offered and cancel hidden; the toolbar's next button and the bottom button
		 // always get the same label.
		 toolbar.findViewById(R.id.btn_toolbar_prev).setVisibility(View.VISIBLE);
		 toolbar.findViewById(R.id.btn_toolbar_cancel).setVisibility(View.GONE);
		 if(isEditionMode)
		 {
			 ((TextView) toolbar.findViewById(R.id.btn_toolbar_next)).setText(R.string.M0CI50);
			 ((Button) rootView.findViewById(R.id.btn_next)).setText(R.string.M0CI50);
		 }
		 else
		 {
			 ((TextView) toolbar.findViewById(R.id.btn_toolbar_next)).setText(R.string.MWQOQF);
			 ((Button) rootView.findViewById(R.id.btn_next)).setText(R.string.MWQOQF);
		 }
		 toolbar.findViewById(R.id.btn_toolbar_next).setVisibility(View.VISIBLE);
		 rootView.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
		 
		 
		 //Description
		 ((MonitoringEditText)rootView.findViewById(R.id.item_description)).setListener(new MonitoringEditText.MonitoringEditTextListener() {
			 @Override
			 public void onCut() {}

			 @Override
			 public void onCopy() {}

			 @Override
			 public void onPaste() {pastedText=true;}

		 });
		 ((MonitoringEditText)rootView.findViewById(R.id.item_description)).addTextChangedListener(new TextWatcher() {
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // The watcher is added before any setText below, so restored or edited text also
				 // reaches description without the user typing.
				 description = s.toString();
			 }

			 @Override
			 public void afterTextChanged(Editable s) {}
		 });
		 
		 
		 //Recuperación de la primera imagen
		 List<ImageHolder> imageurls=PhotosPostAdManager.getInstance().getImages();
		 if(imageurls!=null && !imageurls.isEmpty())
			 imageurls.get(0).loadImageView((ImageView) rootView.findViewById(R.id.item_pic));
		 
		 if(isEditionMode)
		 {
			 String itemDescription=((PostAdActivity)getActivity()).getItemForEdition().getDescription();
			if (!TextUtils.isEmpty(itemDescription))
				 ((EditText)rootView.findViewById(R.id.item_description)).setText(itemDescription);
		 }
		 // Location runs before the category so the location views are set however the category
		 // branch ends.
		 loadUserLocation();
		 

		 if(isEditionMode)
		 {
			 Item item = ((PostAdActivity)getActivity()).getItemForEdition();
			 loadItemDataForEdition(item);
		 }
		 else
		 {
			 // Bundle built by earlier stages; a missing taxonomyID defaults to 1, which this code
			 // treats as no category chosen.
			 Bundle state4Stage=((PostAdActivity)getActivity()).getPostDataCollected();
			 
			 //si ya tengo una categoría seleccionada la muestro
			 int taxonomyID=state4Stage.getInt("taxonomyID", 1);
			 if(taxonomyID!=1)
			 {
				 Taxonomy taxonomy= TaxonomiesManager.INSTANCE.findTaxonomy(taxonomyID);
				 // setCategorySelected also assigns taxonomySelected and builds the attribute
				 // adapter when needed.
				 taxonomySelected=taxonomy;
				 setCategorySelected(taxonomy);
			 }
		 
			 //si ya tengo una descripción guardada la recupero
			 String title_temporary=((PostAdActivity)getActivity()).getPostDataCollected().getString("description", "");
			 if(!title_temporary.isEmpty() )
					 ((TextView)rootView.findViewById(R.id.item_description)).setText(title_temporary);
		 }
		 // Listeners are attached only after every view has been filled.
		 setListeners();
		 return rootView;
	 }

	/**
	 * setCategorySelected must run before loadVerticalAttributesForEdition, because it creates the
	 * adapter that method reads. Any exception, such as a non-numeric taxonomy string or no
	 * taxonomy found, is printed and leaves the category unset.
	 */
	private void loadItemDataForEdition(Item item) {
		//description
		String itemDescription=item.getDescription();
		if(!TextUtils.isEmpty(itemDescription))
			((TextView)rootView.findViewById(R.id.item_description)).setText(item.getDescription());
		//Categoría
		try
		{
			Integer taxonomyID=Integer.valueOf(item.getTaxonomy());
			Taxonomy taxonomy= TaxonomiesManager.INSTANCE.findTaxonomy(taxonomyID.intValue());
			setCategorySelected(taxonomy);
			if(taxonomy.hasVerticalAttributes())
				loadVerticalAttributesForEdition(item);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * For each attribute holder, the item's field with the holder's field name is read. A
	 * non-empty value becomes a VerticalValue carrying that raw value, with the other arguments
	 * empty or zero. The list is then redrawn.
	 */
	private void loadVerticalAttributesForEdition(Item item)
	{
		for (VerticalAttribute.Holder h: adapter.getList())
		{
			String value=item.getField(h.getField());
			Log.d("leadVerticals", ""+value);
			if(value!=null && !value.isEmpty())
				h.setSelectedValue(new VerticalValue("","",value,0));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The cached geoGoogle is used if present. Otherwise RalmetoLoginManager is asked to fetch and
	 * store it, and the callback refreshes the views. The code after the if always runs, so the
	 * views are set at once and set again when the callback arrives.
	 */
	private void loadUserLocation()
	 {
		 //si no tengo el geogoogle cargado lo intento nuevamente
		 SecurePreferences preferences=PreferencesManager.INSTANCE.read();
		 // A missing key yields the empty default, which triggers the fetch below.
		 geogoogle= preferences.getString("geoGoogle", "");
		 if(geogoogle.isEmpty())
		 {
			
			 RalmetoLoginManager.INSTANCE.saveUserCurrentPlace(new RalmetoLoginManager.OnGeogoogleRetrievedListener() {
				@Override
				public void onGeogoogleRetrieved() {
					// Both keys are read again because saveUserCurrentPlace has just stored them
					// in preferences.
					geogoogle=PreferencesManager.INSTANCE.read().getString("geoGoogle", "");
					country=PreferencesManager.INSTANCE.read().getString("currentCountry", "");
					
					// View changes are skipped once the activity is gone or finishing, and are
					// posted with runOnUiThread so they happen on the main thread whatever thread
					// calls back.
					if(getActivity()!=null && !getActivity().isFinishing())
					 getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() 
						{
							if(!TextUtils.isEmpty(geogoogle))
								getLocationDescriptionFromGeogoogle();
							else
								getLocationDescriptionFromCoordinates();
							
							((TextView)rootView.findViewById(R.id.location_name)).setText(R.string.MLRFHN);
							((TextView)rootView.findViewById(R.id.location_details)).setVisibility(View.GONE);
							((TextView)rootView.findViewById(R.id.location_name)).setTextColor(getWidgetChangedColor());
							((TextView)rootView.findViewById(R.id.location_details)).setTextColor(getWidgetChangedColor());
						}
					});
				}
			});
		 }
		
		 // Read on every call, whether or not a fetch was started above.
		 country=PreferencesManager.INSTANCE.read().getString("currentCountry", "");		 
			 
						if(!TextUtils.isEmpty(geogoogle))
							getLocationDescriptionFromGeogoogle();
						else
							getLocationDescriptionFromCoordinates();
						
						((TextView)rootView.findViewById(R.id.location_name)).setText(R.string.MLRFHN);
						((TextView)rootView.findViewById(R.id.location_details)).setVisibility(View.GONE);
			((TextView)rootView.findViewById(R.id.location_name)).setTextColor(ContextCompat.getColor(getActivity(),R.color.translucent_black0));
			((TextView)rootView.findViewById(R.id.location_details)).setTextColor(getWidgetChangedColor());
			// Coordinates come from the logged-in user, so getUser must return a user when this
			// stage is shown.
			latitude=RalmetoLoginManager.INSTANCE.getUser().getLatitude();
			longitude=RalmetoLoginManager.INSTANCE.getUser().getLongitude();
	
	}

	private void setListeners()
	 {
		 // When the collected data marks the ad as without images, the category row gets no click
		 // listener and cannot be changed here.
		 if(!((PostAdActivity)getActivity()).getPostDataCollected().getBoolean("isWithoutImages", false))
			 rootView.findViewById(R.id.category_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					startActivityForResult(new Intent(getActivity(),PostAdCategorySelectionActivity.class), TAXONOMY_REQ_CODE);
					getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			});
		 
		 rootView.findViewById(R.id.location_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// The chosen address returns under LOCATION_REQ_CODE and is handled in
					// onActivityResult.
					Intent i=new Intent(getActivity(),LocationSelectActivity.class);
				    startActivityForResult(i, LOCATION_REQ_CODE);
				    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			});
		 
		 // Both next buttons only ask the host to advance; this stage's data is read through
		 // gatherData.
		 rootView.findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() 
		 {
				@Override
				public void onClick(View v) 
				{
					((PostAdActivity)getActivity()).goToNextStage();
				}
			});
		 
		 rootView.findViewById(R.id.btn_toolbar_next).setOnClickListener(new OnClickListener() 
		 {
				@Override
				public void onClick(View v) 
				{
					((PostAdActivity)getActivity()).goToNextStage();
				}
			});
		 rootView.findViewById(R.id.btn_toolbar_prev).setOnClickListener(new OnClickListener() 
		 {
				@Override
				public void onClick(View v) 
				{
					((PostAdActivity)getActivity()).backToPreviousStage();
				}
			});

		 // Below API 23 the permission is granted at install, so recognition starts at once. On
		 // API 23 and later it starts only if RECORD_AUDIO is already held; otherwise the
		 // request's answer comes to onRequestPermissionsResult.
		 rootView.findViewById(R.id.btn_microphone).setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v)
			 {
				 // Set before the permission check, so a tap followed by a refused request still
				 // counts as use.
				 micUsed=true;
				 if(SDK_INT<23)
				 {
					 startSpeechRecognizer();
				 }
				 else
				 {
					 if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
					 {
						 startSpeechRecognizer();
					 }
					 else
					 {
						 requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_TO_RECORD_AUDIO);
					 }
				 }
			 }
		 });
	}
		
	@Override
	public boolean isMandatoryDataFulfilled() 
	{
		// This stage has no required input, so the host may always move past it.
		return true;
	}

	/**
	 * A category adds taxonomyID, and vertical attributes add a map from attribute id to the
	 * chosen value's value. Holders without a selection are left out: with two attributes and only
	 * one chosen, the map has one entry. HashMap is Serializable, so putSerializable accepts it.
	 */
	@Override
	public Bundle gatherData() 
	{
		Bundle stage=new Bundle();
		stage.putString("geoGoogle",geogoogle);
		stage.putString("country", country);
		stage.putDouble("latitude", latitude);
		stage.putDouble("longitude", longitude);
		stage.putString("description", description);
		stage.putBoolean("micused", micUsed);
		stage.putBoolean("pastedText", pastedText);

		if(taxonomySelected!=null)
		{
			stage.putInt("taxonomyID", taxonomySelected.getID());
			if(taxonomySelected.hasVerticalAttributes())
			{
				HashMap<String,String> verticalAttrMap=new HashMap<String, String>();
				for(VerticalAttribute.Holder attrHolder: adapter.getList())
				{
					if(attrHolder.getSelectedValue()!=null)
					   verticalAttrMap.put(attrHolder.getAttribute().getId(), attrHolder.getSelectedValue().getValue());
				}
				stage.putSerializable("verticalAttributes", verticalAttrMap);
			}
		}
		return stage;
	}

	@Override
	public void loadData() 
	{
		// Title, price and currency come from the bundle of earlier stages; price and currency are
		// joined by one space, so "100" and "EUR" show as "100 EUR".
		String itemTitle=((PostAdActivity)getActivity()).getPostDataCollected().getString("title");
		((TextView)rootView.findViewById(R.id.item_title)).setText(itemTitle);
		String itemPrice=((PostAdActivity)getActivity()).getPostDataCollected().getString("price");
		String itemCurrency=((PostAdActivity)getActivity()).getPostDataCollected().getString("currency");
		 ((TextView)rootView.findViewById(R.id.item_price)).setText(itemPrice+" "+itemCurrency);
	}
	
	/**
	 * Joins the non-empty parts in the order locality, admAreaLevel1, country, separated by ", ".
	 * For example, "Lyon", empty, "France" gives "Lyon, France"; all empty gives "". Country is
	 * the field, not a preference, so it must be set before the call.
	 */
	private String getLocationDescriptionFromGeogoogle()
	 {
		 //compongo la descripción con los campos que tengan valor
		 String locationDescription="";
		 SecurePreferences preferences=PreferencesManager.INSTANCE.read();
		
		 String locality=preferences.getString("locality","");
		 String admAreaLevel1=preferences.getString("admAreaLevel1","");
		 boolean localityHasValue=!TextUtils.isEmpty(locality);
		 boolean admLeve1HasValue=!TextUtils.isEmpty(admAreaLevel1);
		 boolean countryHasValue=!TextUtils.isEmpty(country);
		 if(localityHasValue && admLeve1HasValue && countryHasValue)
			 locationDescription=locality+", "+admAreaLevel1+", "+country;
		 else if(localityHasValue &&  countryHasValue)
			 locationDescription=locality+", "+ country;
		 else if(admLeve1HasValue &&  countryHasValue)
			 locationDescription=admAreaLevel1+", "+ country;
		 else if(localityHasValue && admLeve1HasValue)
			 locationDescription=locality+", "+ admAreaLevel1;
		 else if(countryHasValue)
			 locationDescription=country;
		 else if(admLeve1HasValue)
			 locationDescription=admAreaLevel1;
		 else if(localityHasValue)
			 locationDescription=locality;
		 return locationDescription;
	 }
	 
	 /**
	  * Reverse-geocodes the device's current location to one address and joins its locality, admin
	  * area and country name. It returns "" when there is no location, no address or an
	  * IOException.
	  */
	 private String getLocationDescriptionFromCoordinates()
	{
		 String locationDescription="";
		Location currentLocation= GeolocationManager.INSTANCE.getActualLocation();
		if(currentLocation!=null)
		 {
			double longitude=currentLocation.getLongitude();
			double latitude=currentLocation.getLatitude();
			Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
			try 
			{
				List<Address> otherAddresses = geocoder.getFromLocation(latitude, longitude, 1);
				if(otherAddresses!=null && otherAddresses.size()>0)
				{
					locationDescription=otherAddresses.get(0).getLocality()+", "+otherAddresses.get(0).getAdminArea()+", "+otherAddresses.get(0).getCountryName();
				}
				
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}
		 }
		return locationDescription;
	 }

	/**
	 * The fields change only inside the callback, so until callGeogoogle answers, gatherData still
	 * sends the previous location. An exception while starting the call is printed and leaves
	 * every field as it was.
	 */
	private void updateLocation(Address address,final boolean isMyLocation)
	{
		 try

		{
			 RalmetoLoginManager.OnGeogoogleResponseListener listener=new RalmetoLoginManager.OnGeogoogleResponseListener() {
				 @Override
				 public void onGeogoogleRetrieved(JSONObject json)
				 {
					 geogoogle=json.toString();
					 country=address.getCountryName();
					 latitude=address.getLatitude();
					 longitude=address.getLongitude();
					 setLocationText(address, isMyLocation);
				 }


			 };

			LatLng latLng=new LatLng(address.getLatitude(), address.getLongitude());
			RalmetoLoginManager.INSTANCE.callGeogoogle(latLng, listener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * For the device's own location a fixed string is shown and details are hidden. Otherwise
	 * AddressUtils splits the address into two lines, and the second is hidden when empty.
	 */
	private void setLocationText(Address address, boolean isMyLocation)
	{
		// el Address se recibe desde el selector de location
		TextView tvName=(TextView)rootView.findViewById(R.id.location_name);
		TextView tvDetails=(TextView)rootView.findViewById(R.id.location_details);
		
		if(isMyLocation)
		{
			tvName.setText(R.string.MLRFHN);
			tvDetails.setVisibility(View.GONE);
		}
		else
		{
			String firstText= AddressUtils.getFirstText(address);
			String secondText= AddressUtils.getSecondText(address);
			tvName.setText(firstText);
			tvDetails.setText(secondText);
			tvDetails.setVisibility(secondText.isEmpty()?View.GONE:View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker leaves the current category, location and
		// attributes unchanged.
		if(resultCode==Activity.RESULT_OK)
		{
			if(requestCode==TAXONOMY_REQ_CODE)
			{
				Taxonomy taxonomy=(Taxonomy)data.getSerializableExtra("taxonomySelected");
			    setCategorySelected(taxonomy);
				int color = getWidgetChangedColor();
				((TextView)rootView.findViewById(R.id.category_name)).setTextColor(color);
			}
			else if(requestCode==LOCATION_REQ_CODE)
			{
				// The picker returns the Address as Gson JSON; is_my_location defaults to false
				// when absent.
				String locationJson=data.getStringExtra("location_select_result");
				boolean isActualLocation=data.getBooleanExtra("is_my_location", false);
				Gson gson=new Gson();
				Address address=gson.fromJson(locationJson, Address.class);
				updateLocation(address, isActualLocation);
				// The color changes at once, while the text changes only when the callback from
				// updateLocation arrives.
				int color = getWidgetChangedColor();
				((TextView)rootView.findViewById(R.id.location_name)).setTextColor(color);
				((TextView)rootView.findViewById(R.id.location_details)).setTextColor(color);

			}
			else if(requestCode==REQUEST_ATTRIBUTE)
			{
				// The value goes to the holder recorded by openSelector, because the result itself
				// does not say which attribute it belongs to.
				VerticalValue vv= (VerticalValue) data.getSerializableExtra("vertical_value_result");
				this.adapter.getSelectedAttribute().setSelectedValue(vv);
				this.adapter.notifyDataSetChanged();
			}

		}
	}

	private int getWidgetChangedColor() {
		return ContextCompat.getColor(getContext(),R.color.widget_changed_text);
	}

	/**
	 * The name is looked up again by ID through TaxonomiesManager. Each call builds a new adapter
	 * from the taxonomy's holders, dropping the previous one. A null taxonomy only clears
	 * taxonomySelected and leaves the views as they are.
	 */
	private void setCategorySelected(Taxonomy taxonomy){
			this.taxonomySelected=taxonomy;
			if(taxonomySelected!=null)
			{
				TextView widgetCategoryText=((TextView)rootView.findViewById(R.id.category_name));
				widgetCategoryText.setText(TaxonomiesManager.INSTANCE.findTaxonomy(taxonomy.getID().intValue()).getName());
				int color = getWidgetChangedColor();
				widgetCategoryText.setTextColor(color);
				FullHeightListView listView = ((FullHeightListView) rootView.findViewById(R.id.verticals_listview));
				listView.setDividerHeight(1);
			if (taxonomy.hasVerticalAttributes()) {

				listView.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.divider6).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.divider7).setVisibility(View.VISIBLE);
				adapter = new VerticalsSelectorAdapter(getActivity(), taxonomy.getVerticalAttributeHolders());
				listView.setAdapter(adapter);

			}
			else
			{
				listView.setVisibility(View.GONE);
				rootView.findViewById(R.id.divider6).setVisibility(View.GONE);
				rootView.findViewById(R.id.divider7).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Request code used with requestPermissions for RECORD_AUDIO.
	 */
	static final int PERMISSION_TO_RECORD_AUDIO = 4;
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if( requestCode == PERMISSION_TO_RECORD_AUDIO) {
			// grantResults can be empty when the request is interrupted; in that case, or when
			// refused, nothing starts.
			if(grantResults.length > 0)
			{
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
					startSpeechRecognizer();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The recognizer is released and cleared before the fragment is torn down.
		if (speechRecognizer != null) {
			speechRecognizer.destroy();
			speechRecognizer = null;
		}
		super.onDestroy();
	}

	/**
	 * A new recognizer is created on every start; the previous one is destroyed first. Partial
	 * results are requested and PostAdSpeechRecognitionListener receives them together with this
	 * fragment.
	 */
	private void startSpeechRecognizer()
	{
		if (speechRecognizer != null) {
			speechRecognizer.destroy();
		}
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
		speechRecognizer.setRecognitionListener(new PostAdSpeechRecognitionListener(PostAdStage4Fragment.this));
		// Asks for free-form dictation in the UI locale, with partial results and the 5000 ms
		// end-of-silence length.
		Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
		String lang = getCurrentLocaleString();
		Log.d(getClass().getSimpleName(), "Recognizer language: " + lang);
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, END_SILENCE_TIME_IN_MILLIS);
		speechRecognizer.startListening(speechRecognizerIntent);
	}
	public String getCurrentLocaleString()
	{
		// From API 24 the first locale in the configuration's list is used, otherwise the single
		// locale field; toString gives a form such as "es_ES".
		return SDK_INT>= Build.VERSION_CODES.N? getResources().getConfiguration().getLocales().get(0).toString():getResources().getConfiguration().locale.toString();
	}

	/**
	 * Takes a color resource id, resolves it and tints the microphone icon with it.
	 */
	public void setMicrophoneButtonColor(int colorResource)
	{
		((ImageView)rootView.findViewById(R.id.icon_microphone)).setColorFilter(ContextCompat.getColor(getContext(),colorResource));
	}

	 /**
	  * Each row shows an attribute's locale text and, once chosen, the selected value's locale
	  * text in the widget-changed color. Tapping a row remembers its holder and opens a picker.
	  */
	 private class VerticalsSelectorAdapter extends BaseAdapter
	 {

		 private final List<VerticalAttribute.Holder> list;
		 private final Context context;
		 private VerticalAttribute.Holder selectedAttribute;

		 private VerticalsSelectorAdapter(Context context,List<VerticalAttribute.Holder> list)
		 {
			 super();
			 this.context = context;
			 this.list = list;
		 }

		 @Override
		 public int getCount()
		 {
			 return list.size();
		 }

		 @Override
		 public VerticalAttribute.Holder getItem(int position)
		 {
			 return list.get(position);
		 }

		 @Override
		 public long getItemId(int position)
		 {
			 // Positions double as ids, as rows come straight from the list.
			 return position;
		 }

		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent)
		 {
			 // A recycled row is reused; a new one is inflated without a parent.
			 if (convertView == null)
			 {
				 LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 convertView = vi.inflate(R.layout.vertical_attr_selector_row, null);
			 }
			 ((TextView)convertView.findViewById(R.id.row_textview)).setText(list.get(position).getAttribute().getLocale());
			 VerticalValue vv=list.get(position).getSelectedValue();
			 if(vv!=null)
			 {
				 TextView tv=((TextView)convertView.findViewById(R.id.row_textview_subtitle));
				 tv.setText(vv.getLocale());
				 tv.setTextColor(ColorUtils.getColor(getContext(), R.color.widget_changed_text));
			 }
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					openSelector(getItem(position));
				}
			});
			 return convertView;
		 }

		 /**
		  * The holder is recorded first so onActivityResult knows where to store the value.
		  * Numeric and free-text attributes open the input activity under the "attribute" key;
		  * others open the selector under "vertical attribute". As an inner class, this calls the
		  * fragment's startActivityForResult, so results reach the fragment.
		  */
		 private void openSelector(VerticalAttribute.Holder holder)
		 {
			 setSelectedAttribute(holder);

			 if(holder.getAttribute().getType().equals("numeric") ||
				holder.getAttribute().getType().equals("free-text"))
			 {
				 Intent intent=new Intent(this.context,VerticalSelectorInputActivity.class);
				 intent.putExtra("attribute", holder.getAttribute());
				 intent.putExtra("selector_filter", false);
				 startActivityForResult(intent, REQUEST_ATTRIBUTE);
			 }
			 else
			 {
				 Intent intent=new Intent(this.context,VerticalSelectorActivity.class);
				 intent.putExtra("vertical attribute", holder.getAttribute());
				 intent.putExtra("selector_filter", false);
				 startActivityForResult(intent, REQUEST_ATTRIBUTE);
			 }
		 }

		 private void setSelectedAttribute(VerticalAttribute.Holder attribute){
		 	this.selectedAttribute=attribute;
		 }

		 public VerticalAttribute.Holder getSelectedAttribute(){
		 	return selectedAttribute;
		 }

		 /**
		  * Returns the backing list itself, so changes to its holders show on the next redraw.
		  */
		 public List<VerticalAttribute.Holder> getList()
		 {
			 return list;
		 }
	 }
}
