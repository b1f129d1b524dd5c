/*
 * MessageThread models one chat conversation built from a Layer Conversation by
 * createFromConversation. That method reads the "from", "to", "post" and "conversationID" entries
 * of the conversation metadata, plus its last message. The thread keeps a last-message preview
 * with a time in seconds, an unread count, and selection and blocked state, and it can pick the
 * other party relative to the logged user. deleteConvesation removes the thread in two places: the
 * app API, through a DELETE request keyed by messageId, and Layer, for all participants, keyed by
 * the conversation's own ID.
 */
package com.ralmeto.adoosapp.models;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.MessagesSelectionActionMode;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.messaging.Metadata;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class MessageThread{


	
	public static final String TAG = MessageThread.class.getSimpleName();
	
	/**
	 * Preview pair of the last message text and its send time in seconds.
	 */
	class LastMessage{
		
		String body;
		long date;
		
		public LastMessage (String body, long date){
			
			this.body = body;
			this.date = date;
			
		}
	}
	

	/**
	 * Holds the metadata "conversationID" value, which the API deletion URL uses. The
	 * conversationId field, by contrast, holds the Layer conversation's own ID.
	 */
	private String messageId;
	private boolean isChecked = false;
	private long dateLastResponse;
	private Boolean reply;
	private transient Conversation conversation;
	private String conversationId;
	private User from;
	private User to;
	private LastMessage lastMessage;
	private Message.RecipientStatus recipientStatus;
	private RalmetoItem post;
	private int unreadMessages;
	private Boolean blocked;

   public RalmetoItem getItem() {
        return post;
    }

	private List<MessageChatData> bodyArray;
    
	public MessageThread(){}

	public MessageThread(String conversationId, User user1, User user2, RalmetoItem post, String lastMessageBody, 
			long time, Conversation conversation){

			// The conversation must be non-null because its ID is read below, and the unread count
			// starts at 0.
			this.messageId = conversationId;
			this.from = user1;
			this.to = user2;
			this.post = post;
			this.lastMessage = new LastMessage(lastMessageBody,time);
            this.conversation = conversation;
			this.conversationId = conversation.getId().toString();
            unreadMessages = 0;
	}

    public void setUnreadMessagesCount(int number) {
        unreadMessages = number;
    }

    public int getUnreadMessagesCount() {
        return unreadMessages;
    }

	public User getOtherUser(User loggedUser) {
		// Both the string and numeric IDs of the logged user are checked. Example: with logged
		// user "42", a from of "42" returns to, a from of "7" returns from, and a null from
		// returns to.
		if (from !=null && !from.getUserID().equals(loggedUser.getUserID()) && !from.getUserID().equals(loggedUser.getUserNumericID())) {
			return from;
		} else {
			return to;
		}
	}

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

	public static MessageThread createFromConversation(Conversation conversation) {

		MessageThread newThread;
		
		// A null conversation gives a null thread. The metadata lookups and casts below run
		// outside the try, so only failures after them become the placeholder thread.
		if(conversation==null) return null;

        Metadata conversationMetadata = conversation.getMetadata();

        Metadata ft = (Metadata) conversationMetadata.get("from");
        Metadata tt = (Metadata) conversationMetadata.get("to");
        Metadata postt = (Metadata) conversationMetadata.get("post");
        String conversationId = (String) conversationMetadata.get("conversationID");

		// If the "from", "to" or "post" map is missing, the get calls throw inside this block, and
		// the catch builds the placeholder thread.
		try{

            Message myLastMessage = conversation.getLastMessage();

            User userFrom = new User((String) ft.get("id"),(String)ft.get("name"), (String)ft.get("photo"));
            User userTo = new User((String) tt.get("id"),(String)tt.get("name"), (String)tt.get("photo"));
            RalmetoItem item = new RalmetoItem((String)postt.get("id"),(String)postt.get("title"), (String)postt.get("photoUrl"),
                    (String)postt.get("price"), (String)postt.get("currency"));

            // A missing last message or metadata ID still produces a thread, but with a fixed
            // error preview and time 0.
            if (myLastMessage ==null || conversationId==null)
            {
                newThread = new MessageThread(conversationId, userFrom, userTo, item,
                        "Error: ConverId not found", 0, conversation);
            }else{

                // When the last message has no sent time, the current time in seconds is used so
                // the thread still gets a date.
                newThread = new MessageThread(conversationId, userFrom, userTo,
                        item, getLastMessageString(myLastMessage), myLastMessage.getSentAt() == null ? new Date().getTime()/1000 : myLastMessage.getSentAt().getTime()/1000, conversation);

            }

        }catch (Exception e){

			e.printStackTrace();

            // The placeholder users and item have empty IDs, but the thread still holds the real
            // conversation, so getConversation and the Layer lookup keep working on it.
            User userFrom = new User("", "ErrorFrom", "http://img.photohost.example/710bc6064d623baa1d4e4ca79d3c4884-1-3.jpg");
            User userTo= new User("", "ErrorTo", "http://img.photohost.example/710bc6064d623baa1d4e4ca79d3c4884-1-3.jpg");
            RalmetoItem item = new RalmetoItem("", "Error Title", "http://img.photohost.example/710bc6064d623baa1d4e4ca79d3c4884-1-3.jpg", "0", "Err");
            newThread = new MessageThread("", userFrom, userTo, item,
                    "", 0, conversation);
		}
		
		return newThread;
	}


    @NonNull
    private static String getLastMessageString(Message lastMessage) {
        String lastMessageString;

        // Only the first message part decides the preview, so a message with no parts throws here.
        switch (lastMessage.getMessageParts().get(0).getMimeType()) {

            case "json/gps":

                // Location messages get a fixed resource text instead of their JSON data.
                lastMessageString = RalmetoApplication.getContext().getString(R.string.MWTBH1);

                break;

            case "text/plain":

            default:

                // Any other MIME type, plain text included, is decoded from its raw bytes with the
                // platform default charset.
                lastMessageString = new String(lastMessage.getMessageParts().get(0).getData());
                break;
        }
        return lastMessageString;
    }


	
	public Conversation getConversation(){
		return conversation;
	}
	
	public String getConversationId(){
		return conversationId;
	}




	public User getUserFrom(){
			return from;

	}

	public User getUserTo(){
		return to;

	}


	
	public List<MessageChatData> getBodyArray(){
		return bodyArray;
	}
	
	public String getBodyLastMessage(){
		return lastMessage.body;
	}
	public long getDateLastResponse(){
		// Seconds are scaled to milliseconds.
		return lastMessage.date*1000;
	}
	
	public String getParsedDateLastResponse(){
		Date date = new Date(lastMessage.date*1000);
		// Formats the last message time as "dd MMM, yyyy" in the device time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
		sdf.setTimeZone(TimeZone.getDefault());
		String parsedDate = sdf.format(date);    
		return parsedDate;
	}
	
	
	public String getMessageId(){
		return messageId;
	}
	
	/**
	 * The value is boxed and can be null, so callers must check it before unboxing.
	 */
	public Boolean hasReply(){
		return reply;
	}
	
	public boolean isChecked(){
		return isChecked;
	}
	
	public void setIsChecked(boolean value){
		isChecked = value;
	}
	
	public Message.RecipientStatus getRecipientStatus(){
		return recipientStatus;
	}
	
	public void setRecipientStatus(Message.RecipientStatus rs){
		recipientStatus = rs;
	}



	public void deleteConvesation(){
		// The API request is made first, then the Layer deletion, and each uses a different ID:
		// messageId for the API, the conversation ID for Layer.
		requestMessageDeletionFromAPI();
		requestMessageDeletionFromLayer();
	}


	private void requestMessageDeletionFromLayer() {
		// The conversation is looked up again in the local Layer client by ID rather than deleted
		// directly, so an ID that Layer no longer knows is only logged. This requires
		// getConversation() to be non-null.
		Query<Conversation> query = Query.builder(Conversation.class)
				.predicate(new Predicate(Conversation.Property.ID, Predicate.Operator.EQUAL_TO, getConversation().getId().toString()))
				.build();

		List results = LayerClientWrapper.INSTANCE.getLayerClient().executeQuery(query, Query.ResultType.OBJECTS);

		if(results!=null && results.size()>0){
			Conversation conversation = (Conversation) results.get(0);
			Log.d("LayerChatAct", "Deleted: " + conversation.getId().toString());
			// ALL_PARTICIPANTS removes the conversation for every member, not only for this
			// device.
			conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
		}else{
			Log.e("LayerChatAct", "Conversation: " + getConversation().getId().toString() + " Not found");
		}
	}

	private void requestMessageDeletionFromAPI() {
		String messageId = getMessageId();

		// Sends a DELETE to the conversation URL built from messageId. Success and failure are
		// only logged, and nothing here retries or changes the thread.
		RalmetoJsonObjectRequest deletionRequest = new RalmetoJsonObjectRequest(Request.Method.DELETE, RalmetoUrls.INSTANCE.getConversationUrl(messageId),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						Log.d(MessagesSelectionActionMode.class.getSimpleName(), "Se borró el mensaje " + messageId);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				VolleyLog.d(MessagesSelectionActionMode.class.getSimpleName(), "Error: " + e.getMessage());
				Log.e(MessagesSelectionActionMode.class.getSimpleName(), "No se pudo borrar el mensaje " + messageId);
			}
		});

		HTTPRequester.INSTANCE.addToRequestQueue(deletionRequest);
	}



	





}
