/*
 * Reordering these constants or adding one changes those view type numbers.
 */
package com.daltetia.android.tools.chat;

/**
 * Who wrote a chat message: another user or the current user. The ordinals are the chat list's
 * view types, so they stay 0 and 1.
 */
public enum ChatUserType {
    OTHER,
    SELF
}
