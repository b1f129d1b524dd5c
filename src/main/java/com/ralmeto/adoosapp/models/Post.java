/*
 * Post is a map-backed listing record. setPostData supplies string properties; get treats a
 * missing key, or the literal text "null", as null; and getWithDefaultValue substitutes a default
 * in that case. A list of photo URLs is set separately and read by index. setPostData must run
 * before get or getDefaultPhotoUrl, because both read postData directly.
 */
package com.ralmeto.adoosapp.models;

import com.ralmeto.adoosapp.sync.RalmetoUrls;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class Post implements Serializable{
	


	private String PostBaseID;
	private List<String> photos;
	private final String NO_PIC_URL = "http://203.0.113.10/staticcache/web/icons/nophoto.jpg";
	private final String PHOTO_SIZE = "4";
	private final int PHOTO_NUMBER = 1;
	private HashMap<String, String> postData;

	public Post(String postBaseID){
		
		PostBaseID = postBaseID;
		
	}
	
	public void setPostData(HashMap<String, String> postdata){
		
		postData = postdata;
	}

	public String get(String property){
		// Example: {"price":"null"} gives null for "price", and {"price":"10"} gives "10".
		return (postData.containsKey(property) && !postData.get(property).equals("null")) ? postData.get(property) : null ;
	}

	public String getWithDefaultValue(String property, String defaultValue){
		
		return (get(property) != null) ? get(property) : defaultValue ;
		
		
	}
	
	public String postID(){
		
		return PostBaseID;
	}
	


	public String getDefaultPhotoUrl(){

		return postData.get("photoUrl");

	}


	public void setPhotoListUrls(List<String> photos){

		this.photos = photos;
	}


	public String getPhotoUrl(int photosPosition){
		// The index must fall within the list given to setPhotoListUrls; there is no bounds
		// handling here.
		return photos.get(photosPosition);
	}


	public Integer getPhotoCount(){


		return photos.size();



	}

	private String getPostPhotoDirectory(String photoSize){
		String photoDirectory;
		// Sizes "3", "4" and "5" map to the imgcx1 directory, and every other value, null
		// included, maps to imgc1.
		if(photoSize!=null && photoSize!="" && (photoSize.compareTo("3")==0 || photoSize.compareTo("4")==0 || photoSize.compareTo("5")==0)){
			photoDirectory = RalmetoUrls.INSTANCE.getPhotosBaseUrl() + "imgcx1/";
		}else{
			photoDirectory = RalmetoUrls.INSTANCE.getPhotosBaseUrl() + "imgc1/";
		}

		return photoDirectory;
	}

}
