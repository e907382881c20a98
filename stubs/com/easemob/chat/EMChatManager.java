// Stand-in for the Easemob IM SDK's EMChatManager. There is no IM server here: accounts,
// conversations and messages are kept in memory on this device. The first login of a user name
// makes its account with that password; a later login must give the same password. Each account
// has its own conversations. Sending a message stores it in the conversation with its receiver.
// receiveMessage(EMMessage) is what the SDK does when a message arrives: it stores the message in
// the conversation with its sender (a command message is not stored) and tells the listeners; a
// test calls it to deliver an incoming message. Read and delivery acks and offline messages come
// from the server, so here they never come. reset() is a test hook: the stand-in lives as long as
// the JVM, and a test starts from no account, conversation, login or listener.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	private Map<String, String> accounts = new HashMap<String, String>();
	private Map<String, Map<String, EMConversation>> userConversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;
	// listener -> the events it hears (null: all of them)
	private Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Test hook: forgets every account, conversation, login and listener. */
	public void reset() {
		accounts.clear();
		userConversations.clear();
		currentUser = null;
		listeners.clear();
	}

	/**
	 * Calls back at once on the caller's thread, before login returns. The Easemob SDK logs in
	 * over the network and calls back later from a thread of its own.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			callback.onError(101, "username or password is empty");
			return;
		}
		String known = accounts.get(username);
		if (known != null && !known.equals(password)) {
			callback.onError(202, "invalid password");
			return;
		}
		accounts.put(username, password);
		currentUser = username;
		for (EMConversation conversation : conversations().values()) {
			conversation.unloadOlder();
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The logged-in user name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.put(listener, null);
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public EMConversation getConversation(String username) {
		return getConversationByType(username, EMConversation.EMConversationType.Chat);
	}

	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		EMConversation conversation = conversations().get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations().put(username, conversation);
		}
		return conversation;
	}

	/** The logged-in user's conversations by user name. */
	public Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(conversations());
	}

	public boolean deleteConversation(String username) {
		return conversations().remove(username) != null;
	}

	/** No message is marked silent: nothing in the app marks one. */
	public boolean isSlientMessage(EMMessage message) {
		return false;
	}

	/** Sends the message to its receiver: it is stored in that conversation; without a login it fails. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (message.getFrom() == null) {
			message.setFrom(currentUser);
		}
		getConversation(message.getTo()).addMessage(message);
		// The outcome is settled and reported here at once on the caller's thread. The SDK sends
		// over the network and calls back later from its own thread.
		if (currentUser == null) {
			message.status = EMMessage.Status.FAIL;
			if (callback != null) {
				callback.onError(201, "not logged in");
			}
			return;
		}
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** A message from another user arrives (see the top of this file). */
	public void receiveMessage(EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		if (message.getType() == EMMessage.Type.CMD) {
			notifyEvent(EMNotifierEvent.Event.EventNewCMDMessage, message);
			return;
		}
		message.setUnread(true);
		getConversation(message.getFrom()).addMessage(message);
		notifyEvent(EMNotifierEvent.Event.EventNewMessage, message);
	}

	private void notifyEvent(EMNotifierEvent.Event event, Object data) {
		EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
		for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : new ArrayList<Map.Entry<EMEventListener, List<EMNotifierEvent.Event>>>(listeners.entrySet())) {
			if (entry.getValue() == null || entry.getValue().contains(event)) {
				entry.getKey().onEvent(notifierEvent);
			}
		}
	}

	private Map<String, EMConversation> conversations() {
		String user = currentUser == null ? "" : currentUser;
		Map<String, EMConversation> map = userConversations.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			userConversations.put(user, map);
		}
		return map;
	}
}
