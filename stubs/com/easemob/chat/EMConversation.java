// Stand-in for the Easemob IM SDK's EMConversation: the messages exchanged with one user, kept in
// memory on this device. Of those, the ones from loadedFrom on are "loaded" (what getAllMessages
// shows); loadMoreMsgFromDB pages in older ones, as the SDK does from its local store.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat
	}

	private String userName;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private int loadedFrom = 0;

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** Stores the message in this conversation, once. */
	public void addMessage(EMMessage message) {
		if (indexOf(message.getMsgId()) < 0) {
			messages.add(message);
		}
	}

	public boolean removeMessage(String msgId) {
		int index = indexOf(msgId);
		if (index < 0) {
			return false;
		}
		messages.remove(index);
		if (index < loadedFrom) {
			loadedFrom--;
		}
		return true;
	}

	/** The loaded messages, oldest first. */
	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages.subList(loadedFrom, messages.size()));
	}

	/** The loaded message at that position, as in getAllMessages. */
	public EMMessage getMessage(int position) {
		return messages.get(loadedFrom + position);
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Number of loaded messages. */
	public int getMsgCount() {
		return messages.size() - loadedFrom;
	}

	/** Number of all stored messages. */
	public int getAllMsgCount() {
		return messages.size();
	}

	/**
	 * Loads up to pageSize stored messages older than startMsgId (older than the newest when it is
	 * null) and returns them, oldest first.
	 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = startMsgId == null ? messages.size() : indexOf(startMsgId);
		if (end < 0) {
			return new ArrayList<EMMessage>();
		}
		int start = Math.max(0, end - pageSize);
		loadedFrom = Math.min(loadedFrom, start);
		return new ArrayList<EMMessage>(messages.subList(start, end));
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}

	/** After a login only the newest message is loaded, as when the SDK opens its store. */
	void unloadOlder() {
		loadedFrom = Math.max(0, messages.size() - 1);
	}

	private int indexOf(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}
}
